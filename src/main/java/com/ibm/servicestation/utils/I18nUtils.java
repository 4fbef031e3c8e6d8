package com.ibm.servicestation.utils;

import java.util.Locale;

/**
 * Locale helpers for the i18n properties files.
 */
public final class I18nUtils {

   private I18nUtils() {
   }

   /**
    * The default locale of the locale's language: en gives en_US, de de_DE, fr fr_FR and ja
    * ja_JP. Any other language is returned as given.
    */
   public static Locale getDefaultLocaleByLanguage(Locale locale) {
      switch (locale.getLanguage()) {
      case "en":
         return Locale.US;
      case "de":
         return Locale.GERMANY;
      case "fr":
         return Locale.FRANCE;
      case "ja":
         return Locale.JAPAN;
      default:
         return locale;
      }
   }

   /**
    * The properties file name of a base name in a locale: messages and en_US give
    * messages_en_US.properties.
    */
   public static String resolveNameProperties(String baseName, Locale locale) {
      String suffix = locale.toString();
      return baseName + (suffix.isEmpty() ? "" : "_" + suffix) + ".properties";
   }
}
