/*
 * Renders a plain-text greeting built from the name parameter, or from the bound message "guest"
 * when the parameter is absent.
 */
package example.demo.controllers;

import com.ibm.servicestation.web.IWebContext;

/**
 * Serves /demo/main/{action}: /demo/main/index?name=Ann runs _index.
 */
public class MainController {

   public void _index(IWebContext ctx) {
      String name = ctx.getParameter("name", ctx.bind("guest"));
      ctx.render().setResponseRequired(true).contentType("text/plain").text(ctx.bind("greeting", name));
   }
}
