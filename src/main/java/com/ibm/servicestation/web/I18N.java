/*
 * Fills the public static String fields from the com.ibm.servicestation.web.I18N resource bundle
 * through NLS, which matches bundle keys to field names, and keeps a default-locale ResourceBundle
 * alongside. The static initializer calls reloadMessages when the class loads, so the fields are
 * filled before first use.
 */
package com.ibm.servicestation.web;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public class I18N extends NLS {
  static final String COPYRIGHT = "Acme Confidential\n"
      + "Technical Support Appliance Version 2 Release 11 Modification 0\n"
      + "(C) Copyright Acme Corp. 2011, 2022";

  public static String imageStatusOk16;
  public static String imageStatusInfo16;
  public static String imageStatusWarn16;
  public static String imageStatusError16;
  public static String imageStatusUnknown16;
  public static String labelHelp;
  public static String tooltipPageHelp;

  private static final String BUNDLE_NAME = "com.ibm.servicestation.web.I18N";
  private static ResourceBundle bundle;
  static final long serialVersionUID = 10000L;

  static {
    reloadMessages();
  }

  public static ResourceBundle getBundle() {
    return bundle;
  }

  /**
   * Looks the bundle up for the given locale, while the cached field covers only the default
   * locale.
   */
  public static ResourceBundle getBundle(Locale locale) {
    return ResourceBundle.getBundle(BUNDLE_NAME, locale);
  }

  public static void reloadMessages() {
    NLS.initializeMessages(BUNDLE_NAME, I18N.class);
    bundle = ResourceBundle.getBundle(BUNDLE_NAME);
  }
}
