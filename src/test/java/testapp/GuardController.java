/*
 * Test controller whose _prepare can end a request before the action: it renders and returns true
 * only when a stop parameter is present.
 */
package testapp;

import com.ibm.servicestation.web.IWebContext;

public class GuardController {

   public boolean _prepare(IWebContext ctx) {
      if (ctx.getParameter("stop") == null) {
         return false;
      }
      ctx.render().setResponseRequired(true).text("prepared");
      return true;
   }

   public void _default(IWebContext ctx) {
      ctx.render().setResponseRequired(true).text("default " + ctx.getActionName());
   }
}
