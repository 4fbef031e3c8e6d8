package com.ibm.servicestation.i18n;

/**
 * Keeps the i18n provider of the current thread: the web context of the request it serves.
 */
public final class I18n {

   private static final ThreadLocal<II18nProvider> provider = new ThreadLocal<II18nProvider>();

   private I18n() {
   }

   public static void setProvider(II18nProvider p) {
      provider.set(p);
   }
}
