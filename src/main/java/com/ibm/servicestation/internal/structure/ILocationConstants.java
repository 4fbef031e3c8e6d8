/*
 * Shared path and name constants for locating application and theme resources; every application
 * folder is built from APP_PATH, so changing it moves all of them.
 */
package com.ibm.servicestation.internal.structure;

public interface ILocationConstants {
   
   static final String COPYRIGHT = "Example Corp Confidential\n" +
                                   "Technical Support Appliance Version 2 Release 11 Modification 0\n" +
                                   "(C) Copyright Example Corp. 2011, 2022";
   
   // Application folders
   static final String APP_PATH            = "/app";
   /**
    * Resolves to "/app/i18n/ui", the folder I18nPath searches for properties files.
    */
   static final String APP_I18N_PATH       = APP_PATH + "/i18n/ui";
   static final String APP_RESOURCES_PATH  = APP_PATH + "/resources";
   static final String APP_DOC_PATH        = APP_PATH + "/doc";
   
   // Generic I18n
   static final String I18N_MESSAGES_BASE  = "messages";
   
   // Theme path
   static final String THEME_I18N_PATH      = "/i18n";
   static final String THEME_RESOURCES_PATH = "/resources";
   
}
