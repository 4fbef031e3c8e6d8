/*
 * Default handler that stores a session principal for the ajaxLogin entity, then always echoes the
 * action and entity id as text.
 */
package testapp;

import com.ibm.servicestation.security.UserPrincipal;
import com.ibm.servicestation.web.IWebContext;

/**
 * Serves /v2/...; /v2/admin/ajaxLogin?user=NAME signs the user in.
 */
public class V2Controller {

   public void _default(IWebContext ctx) {
      // The string comes first, so a null entity id just skips the sign-in.
      if ("ajaxLogin".equals(ctx.getEntityId())) {
         ctx.setSessionAttribute("userPrincipal", new UserPrincipal(ctx.getParameter("user")));
      }
      // Runs on every call, for example "v2 admin/ajaxLogin".
      ctx.render().setResponseRequired(true).text("v2 " + ctx.getActionName() + "/" + ctx.getEntityId());
   }
}
