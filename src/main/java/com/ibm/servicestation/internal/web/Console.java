/*
 * Adds commands to the OSGi console through the CommandProvider interface: each public method
 * starting with an underscore is a command, named after the underscore. sapp and si18n choose an
 * application and then an item through getSelection, which takes a 1-based index argument or
 * otherwise prints a numbered list. activate and deactivate are component lifecycle callbacks that
 * set the alive flag read by checkAlive. getHelp returns the text listed by the console's help.
 */
package com.ibm.servicestation.internal.web;

import com.ibm.servicestation.internal.structure.ILocationConstants;
import com.ibm.servicestation.logging.Log;

import java.io.File;
import java.lang.invoke.MethodHandles;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Dictionary;
import java.util.List;

import org.eclipse.osgi.framework.console.CommandInterpreter;
import org.eclipse.osgi.framework.console.CommandProvider;
import org.eclipse.osgi.util.NLS;
import org.osgi.service.component.ComponentContext;

/**
 * Console - OSGi console commands for the web applications.
 *
 */
public class Console implements CommandProvider, ILocationConstants {

    static final String COPYRIGHT =
            "IBM Confidential\n" +
            "Technical Support Appliance Version 2 Release 11 Modification 0\n" +
            "(C) Copyright IBM Corp. 2011, 2022";

    private static Log logger = Log.getLog(MethodHandles.lookup().lookupClass());

    private static final String NL = System.getProperty("line.separator"); //$NON-NLS-1$

    /**
     * Returns def when s is null or not a number, so "abc" yields def.
     */
    private static int getInt(String s, int def) {
        int v = def;
        if (s != null) {
            try {
                v = Integer.parseInt(s);
            } catch (NumberFormatException e) {
                // ignore
            }
        }
        return v;
    }


    private boolean alive;


    /**
     * Prints the activator's resource paths under "/app/resources" to standard output instead of
     * the interpreter; getHelp does not list it.
     */
    public void _foo(CommandInterpreter ci) throws Exception {
        List<String> list = Activator.getResourcePaths("/app/resources");
        for (String s : list) {
            System.out.println(s);
        }
    }


    /**
     * The first argument picks an application and the second a resource under "/app/i18n/ui";
     * "sapp 1 2" prints the second resource of the first application, and a missing argument
     * prints the numbered choices.
     */
    public void _sapp(CommandInterpreter ci) throws Exception {
        Application app = (Application) Console.getSelection(ci, ci.nextArgument(),
                "applications", Application.getApplications());
        if (app == null) {
            return;
        }
        List<String> list = app.getResourcePaths("/app/i18n/ui"); //$NON-NLS-1$
        String res = (String) Console.getSelection(ci, ci.nextArgument(),
                "resources", list);
        if (res == null) {
            return;
        }
        ci.println(res);
    }


    public void _si18n(CommandInterpreter ci) throws Exception {
        Application app = (Application) Console.getSelection(ci, ci.nextArgument(),
                "applications", Application.getApplications());
        if (app == null) {
            return;
        }
        String name = "/app/i18n/ui/messages.properties"; //$NON-NLS-1$
        // getResource checks the application bundle before the master context, so the application
        // must already be registered.
        URL url = app.getResource(name);
        if (url == null) {
            ci.println(name + " not found.  Application is not I18N."); //$NON-NLS-1$
            return;
        }
        String localeId = ci.nextArgument();
        if (localeId == null) {
            ci.println("Supported locales: ja, de, fr"); //$NON-NLS-1$
            return;
        }
        // Locale id "de" gives "/messages_de.properties", an absolute path at the file-system
        // root.
        File f = new File("/messages_" + localeId + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
        try {
            ResourceBundleBuilder.build(f, url, localeId);
            ci.println("Resource file written to: " + f); //$NON-NLS-1$
        } catch (Exception e) {
            ci.printStackTrace(e);
        }
    }


    public void _senc(CommandInterpreter ci) throws Exception {
        ci.println(Charset.defaultCharset());
    }


    /**
     * Called by Declarative Services when the component starts; from then on checkAlive passes.
     */
    protected void activate(ComponentContext ctx) {
        alive = true;
        @SuppressWarnings("rawtypes")
        Dictionary props = ctx.getProperties();
        if (logger.isDebugEnabled()) {
            logger.debug(NLS.bind(Messages.service_activate, this, props));
        }
    }


    private void addCaption(StringBuffer s, String header) {
        s.append("---");
        s.append(header);
        s.append("---");
        s.append(NL);
    }


    /**
     * Formats one help line: a tab, the command, " - " and the description, for example "\tsenc -
     * Show default character encoding".
     */
    private void addCommand(StringBuffer s, String command, String description) {
        s.append('\t').append(command).append(" - ").append(description).append(NL);
    }


    private void addCommand(StringBuffer s, String command,
            String parameters, String description) {
        s.append('\t').append(command).append(' ').append(parameters).append(" - ")
                .append(description).append(NL);
    }


    /**
     * Throws IllegalStateException once deactivate has run or before activate.
     */
    protected final void checkAlive() {
        if ( !alive) {
            throw new IllegalStateException(NLS.bind(Messages.no_service,
                    getClass().getSimpleName()));
        }
    }


    protected void deactivate(ComponentContext ctx) {
        if (logger.isDebugEnabled()) {
            logger.debug(NLS.bind(Messages.service_deactivate, this));
        }
        alive = false;
    }


    public String getHelp() {
        StringBuffer s = new StringBuffer(1024);
        s.append(NL);
        addCaption(s, "Service Station Web "); //$NON-NLS-1$
        addCommand(s, "senc", "Show default character encoding"); //$NON-NLS-1$ //$NON-NLS-2$
        addCommand(s, "sapp", "Show registered web applications"); //$NON-NLS-1$ //$NON-NLS-2$
        addCommand(s, "si18n", "<application> <locale id>", "Make I18N resource bundle"); //$NON-NLS-1$ //$NON-NLS-2$
        return s.toString();
    }


    /**
     * A null list stays null, which the array overload reports as "No" plus the caption.
     */
    private static Object getSelection(CommandInterpreter ci, String sel,
            String caption, List<?> objects) {
        Object[] ar = null;
        if (objects != null) {
            ar = objects.toArray();
        }
        return Console.getSelection(ci, sel, caption, ar);
    }


    private static Object getSelection(CommandInterpreter ci, String sel,
            String caption, Object[] ar) {
        if (caption == null) {
            caption = "objects"; //$NON-NLS-1$
        }
        if (ar == null || ar.length == 0) {
            ci.println("No " + caption); //$NON-NLS-1$
            return null;
        }
        // Integer.MIN_VALUE marks a missing or non-numeric argument, so a literal "-2147483648" is
        // treated as no selection.
        int inx = Console.getInt(sel, Integer.MIN_VALUE);
        if (inx != Integer.MIN_VALUE) {
            // Selection was done from the first offering...
            // Adjust "human offset"
            if (--inx >= 0 && inx < ar.length) {
                return ar[inx];
            }
            ci.println("Choose number between 1 and " + ar.length); //$NON-NLS-1$
        }
        int i = 1;
        // No selection .. show the numbered objects
        for (Object o : ar) {
            ci.println(i++ + ". " + o); //$NON-NLS-1$
        }
        return null;
    }
}
