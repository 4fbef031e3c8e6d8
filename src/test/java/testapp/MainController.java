/*
 * Test actions that write text bodies the integration tests compare exactly. Static counters
 * record index runs and listener cleanups across all requests in the JVM. Every response that
 * should carry a body sets setResponseRequired(true) first.
 */
package testapp;

import com.ibm.servicestation.web.IFormPart;
import com.ibm.servicestation.web.IWebContext;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Test actions; it has no _default, so a missing action is redirected to /v2.
 */
public class MainController {

   /**
    * Static, so the counters span every application and test in the framework; tests compare
    * differences, not absolute values.
    */
   private static final AtomicInteger indexRuns = new AtomicInteger();
   private static final AtomicInteger cleanups = new AtomicInteger();

   private static void text(IWebContext ctx, String s) {
      ctx.render().setResponseRequired(true).text(s);
   }

   public void _index(IWebContext ctx) {
      indexRuns.incrementAndGet();
      text(ctx, ctx.getControllerName() + "|" + ctx.getActionName() + "|" + ctx.getEntityId() + "|"
            + ctx.getAttribute("actionPath") + "|" + ctx.getAttribute("tsaProductVersion"));
   }

   public void _count(IWebContext ctx) {
      // Writes "indexRuns cleanups" joined by a single space, the form the tests split on.
      text(ctx, indexRuns + " " + cleanups);
   }

   public void _render(IWebContext ctx) throws Exception {
      String type = ctx.getParameter("type");
      if ("text".equals(type)) {
         ctx.render().setResponseRequired(true).status(201).contentType("text/csv").text("a,b");
      } else if ("bytes".equals(type)) {
         ctx.render().setResponseRequired(true).bytes(new byte[] { 1, 2, 3 });
      } else if ("file".equals(type)) {
         ctx.render().setResponseRequired(true).file(ctx.getParameter("path"));
      } else if ("url".equals(type)) {
         ctx.render().setResponseRequired(true).url(ctx.getParameter("url"));
      } else {
         // No setResponseRequired here, so the tests expect an empty body.
         ctx.render().text("not sent");
      }
   }

   public void _go(IWebContext ctx) {
      String to = ctx.getParameter("to");
      if ("action".equals(to)) {
         // Produces /t/users/edit/7?q=a+b.
         ctx.redirect().controller("users").action("edit").entityId("7").query(Collections.singletonMap("q", "a b"));
      } else if ("entity".equals(to)) {
         // Keeps controller main and action go, giving /t/main/go/9.
         ctx.redirect().entityId("9");
      } else if ("back".equals(to)) {
         ctx.redirect().back();
      } else {
         ctx.redirect().url("/elsewhere");
      }
   }

   public void _flash(IWebContext ctx) {
      // The flash must be set before the redirect to survive into the next request, where _show
      // reads it as the session attribute saved.flash.
      ctx.flash().info("saved");
      ctx.redirect().action("show");
   }

   public void _show(IWebContext ctx) {
      text(ctx, String.valueOf(ctx.getSessionAttribute("saved.flash")));
   }

   public void _fail(IWebContext ctx) {
      throw new IllegalStateException("boom");
   }

   public void _upload(IWebContext ctx) throws Exception {
      // Sorting makes the output order independent of the order the parts arrived in.
      String[] names = ctx.getPartNames();
      Arrays.sort(names);
      StringBuilder sb = new StringBuilder();
      for (String name : names) {
         IFormPart part = ctx.getPart(name);
         sb.append(name).append('=').append(part.getPartType()).append(':');
         if ("full".equals(name)) {
            // Writing to /dev/full fails, and the tests expect the resulting exception to produce
            // a 500.
            sb.append(part.writeTo(new File("/dev/full")));
         } else if (part.getPartType() == IFormPart.Type.FILE) {
            // Each file gets its own new temporary directory. writeTo(dir) returns the byte count
            // and stores the file under its sent file name, which is read back here.
            File dir = Files.createTempDirectory("upload").toFile();
            long n = part.writeTo(dir);
            sb.append(n).append(':').append(Files.readString(new File(dir, part.getFileName()).toPath()));
         } else {
            // Names starting with utf8 are decoded as UTF-8, and the rest through getValue's
            // default.
            sb.append(name.startsWith("utf8") ? part.getValue("UTF-8") : part.getValue());
         }
         sb.append(';');
      }
      text(ctx, sb.toString());
   }

   public void _bind(IWebContext ctx) {
      text(ctx, ctx.bind(ctx.getParameter("key"), "Ann"));
   }

   public void _listen(IWebContext ctx) {
      // The tests expect this listener to run once per request, adding 1 to cleanups.
      ctx.addListener(c -> cleanups.incrementAndGet());
      text(ctx, "listening");
   }

   public void _whoami(IWebContext ctx) {
      // Reads the principal set by basic sign-in, whose name is the user part of the credentials.
      text(ctx, ctx.getUserPrincipal().getName());
   }
}
