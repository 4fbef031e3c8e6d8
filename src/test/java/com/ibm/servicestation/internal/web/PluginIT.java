/*
 * Checks the plug-in bundle inside the shared framework. Stopping it must take the applications
 * off the HttpService and starting it must put them back. It registers the root redirect, and its
 * console commands run through a proxy CommandInterpreter that records their output.
 */
package com.ibm.servicestation.internal.web;

import static com.ibm.servicestation.internal.web.Equinox.awaitStatus;
import static com.ibm.servicestation.internal.web.Equinox.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;

import org.eclipse.osgi.framework.console.CommandInterpreter;
import org.eclipse.osgi.framework.console.CommandProvider;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.ServiceReference;

/**
 * The plug-in's life cycle, its registrations on the HttpService and its console commands.
 */
public class PluginIT {

   private static final String NL = System.lineSeparator();

   /**
    * Looks through every registered CommandProvider and matches the plug-in's console by class
    * name.
    */
   private static CommandProvider console() throws Exception {
      for (ServiceReference<CommandProvider> ref : Equinox.context().getServiceReferences(CommandProvider.class, null)) {
         CommandProvider p = Equinox.context().getService(ref);
         if (p.getClass().getName().equals(Console.class.getName())) {
            return p;
         }
      }
      throw new AssertionError("no console commands");
   }

   /** Runs a console command of the plug-in's CommandProvider and returns what it printed. */
   private static String run(String command, String... args) throws Exception {
      StringBuilder out = new StringBuilder();
      Iterator<String> it = Arrays.asList(args).iterator();
      // The proxy hands out the given arguments in order from nextArgument, then null. Any other
      // call appends its first argument, or nothing when it has none, and println also adds the
      // line separator.
      CommandInterpreter ci = (CommandInterpreter) Proxy.newProxyInstance(CommandInterpreter.class.getClassLoader(),
            new Class<?>[] { CommandInterpreter.class }, (proxy, method, a) -> {
               if (method.getName().equals("nextArgument")) {
                  return it.hasNext() ? it.next() : null;
               }
               out.append(a == null ? "" : a[0]).append(method.getName().equals("println") ? NL : "");
               return null;
            });
      CommandProvider console = console();
      // Calls the command method by reflection as "_" plus the command name, with the proxy as
      // interpreter.
      console.getClass().getMethod("_" + command, CommandInterpreter.class).invoke(console, ci);
      return out.toString();
   }

   @Test
   public void stopUnregistersTheApplicationsAndStartRegistersThemAgain() throws Exception {
      Bundle plugin = Equinox.plugin();
      assertEquals(Bundle.ACTIVE, plugin.getState());
      // The plug-in is restarted at the end and the test waits for 200 again, so later tests still
      // find /t registered.
      plugin.stop();
      assertEquals(Bundle.RESOLVED, plugin.getState());
      awaitStatus("/t/main/count", 404);
      plugin.start();
      assertEquals(Bundle.ACTIVE, plugin.getState());
      awaitStatus("/t/main/count", 200);
   }

   @Test
   public void registersEachApplicationAndTheRootRedirect() throws Exception {
      assertEquals(200, get("/t").statusCode());
      assertEquals(200, get("/t/help/guide.html").statusCode());
      assertEquals(200, get("/basic/resources/style.css").statusCode());
      // /basic itself requires authentication, while its resources are public.
      assertEquals(401, get("/basic").statusCode());
      // On Linux the root redirect is to https with no port.
      assertEquals(303, get("/").statusCode());
      assertEquals("https://127.0.0.1/t", get("/").headers().firstValue("Location").get());
   }

   @Test
   public void consoleCommandsShowEncodingApplicationsAndMakeBundles() throws Exception {
      assertEquals(Charset.defaultCharset() + NL, run("senc"));
      // sapp with no argument lists the applications numbered from 1, each with its version.
      String apps = "1. Test [3.0]" + NL + "2. form [2.11.0]" + NL + "3. basic [2.11.0]" + NL + "4. other [2.11.0]" + NL;
      assertEquals(apps, run("sapp"));
      // 5 is outside 1 to 4, so the range message comes first and then the list.
      assertEquals("Choose number between 1 and 4" + NL + apps, run("sapp", "5"));
      String files = run("sapp", "1");
      assertTrue(files, files.contains(". app/i18n/ui/messages_de_DE.properties" + NL));
      // Each file line reads "N. path". Line index 1 is "2. ...", and dropping its first 3
      // characters leaves the path that sapp 1 2 prints. The 3-character cut holds only for
      // one-digit numbers.
      assertEquals(files.split(NL)[1].substring(3) + NL, run("sapp", "1", "2"));
      assertEquals("Supported locales: ja, de, fr" + NL, run("si18n", "1"));
      // si18n writes the bundle at the file system root; the finally block deletes it even if an
      // assertion fails.
      File f = new File("/messages_ja.properties");
      try {
         assertEquals("Resource file written to: " + f + NL, run("si18n", "1", "ja"));
         assertTrue(Files.readString(f.toPath()).contains("hello = \\u691c\\u7d22\\u7d50\\u679c \\u691c\\u7d22\\u7d50"));
      } finally {
         f.delete();
      }
      // Here a command name with no output prints nothing, not an error.
      assertEquals("", run("foo"));
      assertTrue(console().getHelp().contains("\tsi18n <application> <locale id> - Make I18N resource bundle"));
   }
}
