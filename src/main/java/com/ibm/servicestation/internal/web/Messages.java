/*
 * Holds localized message texts as public static fields that NLS.initializeMessages fills from the
 * "messages" properties file in this package when the class loads. Each field receives the value
 * of the key with the same name, and reloadMessages can refill them later.
 */
package com.ibm.servicestation.internal.web;

import org.eclipse.osgi.util.NLS;

/**
 * Messages
 *
 */
public class Messages extends NLS {

    static final String COPYRIGHT =
            "IBM Confidential\n" +
            "Technical Support Appliance Version 2 Release 11 Modification 0\n" +
            "(C) Copyright IBM Corp. 2011, 2022";

    public static String plugin_starting;
    public static String plugin_started;
    public static String plugin_stopping;
    public static String plugin_stopped;
    public static String plugin_stop_error;

    public static String no_service;
    public static String service_updated;
    public static String service_activate;
    public static String service_deactivate;

    public static String security_no_useradmin;
    public static String security_unknown_user;
    public static String security_invalid_password;

    public static String message_not_found;

    // The name of the properties file
    private static final String BUNDLE_NAME = "com.ibm.servicestation.internal.web.messages"; //$NON-NLS-1$


    /**
     * Running it again overwrites every field with the current values from the properties file.
     */
    public static void reloadMessages() {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }


    static {
        // Runs once when the class is first used, so the fields are filled before any code reads
        // them.
        Messages.reloadMessages();
    }
}
