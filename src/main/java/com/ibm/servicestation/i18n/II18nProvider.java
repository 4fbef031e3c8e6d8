package com.ibm.servicestation.i18n;

import java.util.Locale;

/**
 * Binds messages of the current request's locale, or of a given one.
 */
public interface II18nProvider {

   public String bind(String message, Object... bindings);

   public String bind(Locale locale, String message, Object... bindings);
}
