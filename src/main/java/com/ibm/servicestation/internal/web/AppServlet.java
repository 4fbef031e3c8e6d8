/*
 * Serves each GET and POST for one Application through a fixed pipeline. doRequest wraps the
 * request, response and servlet context in a WebContext and publishes it as the thread's current
 * context and as the I18n provider. It then calls route, prepare, action, and either redirect or
 * render. Each stage is a protected hook that forwards to the WebContext or the Application, so a
 * subclass can replace one stage and keep the order. Any Throwable from the pipeline becomes a
 * fixed HTML error page, and the context is closed on both paths.
 */
package com.ibm.servicestation.internal.web;

import com.ibm.servicestation.i18n.I18n;
import com.ibm.servicestation.logging.Log;
import com.ibm.servicestation.web.IWebConstants;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.invoke.MethodHandles;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The container shares one instance across request threads, so per-request state lives in the
 * WebContext; the only instance field is the final application reference.
 */
public class AppServlet extends HttpServlet implements IWebConstants
{
  static final String COPYRIGHT = "IBM Confidential\nTechnical Support Appliance Version 2 Release 11 Modification 0\n(C) Copyright IBM Corp. 2011, 2022";

  /**
   * The lookup through MethodHandles names the logger after the class holding this line, without a
   * class literal to keep in step.
   */
  private static Log logger = Log.getLog(MethodHandles.lookup().lookupClass());

  static final long serialVersionUID = 100000L; 

  /**
   * Set once by the constructor; every request's WebContext and the action stage use this same
   * instance.
   */
  private final Application app;

  public AppServlet(Application app)
  {
    super();
    this.app = app;
  }

  /**
   * Hands the prepared context to the application's doAction. A ClassNotFoundException ends this
   * stage quietly, and the request still goes on to redirect or render. Any other exception
   * reaches the handler in doRequest.
   */
  protected void action(WebContext ctx)
    throws Exception
  {
    if (logger.isTraceEnabled())
      logger.trace("In action");

    try
    {
      this.app.doAction(ctx);
    }
    catch (ClassNotFoundException e)
    { }
  }

  /**
   * GET and POST both go through doRequest, so the verb alone never selects a different controller
   * or action.
   */
  @Override
  public void doGet(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {
    doRequest(req, res);
  }

  public void doPost(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {
    doRequest(req, res);
  }

  protected void doRequest(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
  {
    // The guard keeps the string concatenation, including the application's toString, from running
    // unless tracing is on.
    if (logger.isTraceEnabled())
      logger.trace("In doRequest: " + this.app);

    // These attributes let views reach the application, request and response under the names
    // appctx, req and res.
    WebContext ctx = new WebContext(this.app, getServletContext(), req, res);
    ctx.setAttribute("appctx", this.app);
    ctx.setAttribute("req", req);
    ctx.setAttribute("res", res);

    // Both registrations come before route, so every later stage and any code on this thread that
    // asks for the current context or translated text sees this request.
    WebContext.setCurrentThreadWebContext(ctx);
    I18n.setProvider(ctx);

    try
    {
      route(ctx);

      if (logger.isTraceEnabled())
        logger.trace("Controller: >" + ctx.getControllerName() + "< Action: >" + ctx.getActionName() + "< Entity: >" + ctx.getEntityId() + "<");

      // Routing must yield both a controller and an action name. A null in either throws
      // ServletException, which the catch below turns into the error page before prepare or action
      // runs.
      if (ctx.getControllerName() == null)
        throw new ServletException("Missing controller name");

      if (ctx.getActionName() == null)
        throw new ServletException("Missing action name");

      prepare(ctx);
      action(ctx);

      // These headers are added before redirect or render write the response, which a large body
      // commits. The error page for a failure in route, prepare or action goes out without them.
      res.addHeader("X-Content-Type-Options", "nosniff");
      res.addHeader("X-XSS-Protection", "1");
      res.addHeader("Strict-Transport-Security", "max-age=31622400; includeSubDomains");

      // A true result means the context has already answered with a redirect, so render is
      // skipped. False means the page is rendered instead.
      if (!redirect(ctx))
        render(ctx);
    }
    catch (Throwable e)
    {
      e.printStackTrace();
      error(req, res, e);
      return;
    }
    finally
    {
      ctx.close();
    }
  }

  /**
   * Sends status 500 and a page whose text never depends on the error; the Throwable is only
   * logged. The page is built fully in a StringWriter and sent with a single print, so a failure
   * while building it sends nothing partial.
   */
  protected void error(HttpServletRequest req, HttpServletResponse res, Throwable error)
    throws IOException
  {
    if (logger.isWarnEnabled())
      logger.warn("In error", error);

    int sc = javax.servlet.http.HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
    String smsg = "Service Unavailable";

    // An IllegalStateException from setStatus is ignored so that the page body is still written.
    try
    {
      res.setStatus(sc);
    }
    catch (IllegalStateException e)
    { }

    // Only a ServletException gets its cause printed on its own; every error is already logged by
    // the warn call above.
    if ((error != null) && (error instanceof ServletException))
    {
      Throwable cause = ((ServletException)error).getCause();

      if (cause != null)
        cause.printStackTrace();
    }

    try
    {
      StringWriter sw = new StringWriter();
      // Autoflush pushes each println into the StringWriter only; nothing reaches the client until
      // the final print.
      PrintWriter pw = new PrintWriter(sw, true);

      pw.println("<html lang=\"en\"><head>");
      pw.println("    <meta charset=\"utf-8\">");
      pw.println("    <title>IBM Technical Support Appliance (TSA)</title>");
pw.println("  <style>@charset \"UTF-8\";");
pw.println("html,");
pw.println("body,");
pw.println("div,");
pw.println("span,");
pw.println("h1,");
pw.println("h2,");
pw.println("h3,");
pw.println("h4,");
pw.println("h5,");
pw.println("h6,");
pw.println("p,");
pw.println("a{");
pw.println("  padding: 0;");
pw.println("  border: 0;");
pw.println("  margin: 0;");
pw.println("  font: inherit;");
pw.println("  font-size: 100%;");
pw.println("  vertical-align: baseline;");
pw.println("}");
pw.println("* {");
pw.println("  box-sizing: border-box;");
pw.println("}");
pw.println("body {");
pw.println("  font-weight: 400;");
pw.println("  font-family: 'IBM Plex Sans', 'Helvetica Neue', Arial, sans-serif;");
pw.println("  -moz-osx-font-smoothing: grayscale;");
pw.println("  -webkit-font-smoothing: antialiased;");
pw.println("  text-rendering: optimizeLegibility;");
pw.println(" }");
pw.println("h1 {");
pw.println("  font-size: var(--cds-productive-heading-06-font-size, 2.625rem);");
pw.println("  font-weight: var(--cds-productive-heading-06-font-weight, 300);");
pw.println("  line-height: var(--cds-productive-heading-06-line-height, 1.199);");
pw.println("  letter-spacing: var(--cds-productive-heading-06-letter-spacing, 0);");
pw.println("}");
pw.println("p {");
pw.println("  font-size: var(--cds-body-long-02-font-size, 1rem);");
pw.println("  font-weight: var(--cds-body-long-02-font-weight, 400);");
pw.println("  line-height: var(--cds-body-long-02-line-height, 1.5);");
pw.println("  letter-spacing: var(--cds-body-long-02-letter-spacing, 0);");
pw.println("}");
pw.println("@font-face {");
pw.println("  font-display: auto;");
pw.println("  font-family: \"IBM Plex Sans\";");
pw.println("  font-style: normal;");
pw.println("  font-weight: 300;");
pw.println("  src: local(\"IBM Plex Sans Light\"), local(\"IBMPlexSans-Light\"), url(https://fonts.gstatic.com/s/ibmplexsans/v6/zYX9KVElMYYaJe8bpLHnCwDKjXr8AIFscg.woff) format('woff');");
pw.println("}");
pw.println(".bx--row {");
pw.println("  display: flex;");
pw.println("  flex-wrap: wrap;");
pw.println("  margin-right: -1rem;");
pw.println("  margin-left: -1rem;");
pw.println("}");
pw.println(".bx--col-lg-11 {");
pw.println("  width: 100%;");
pw.println("  padding-right: 1rem;");
pw.println("  padding-left: 1rem;");
pw.println("}");
pw.println("  .bx--col-lg-2 {");
pw.println("    display: block;");
pw.println("    max-width: 16.6666666667%;");
pw.println("    flex: 0 0 16.6666666667%;");
pw.println("  }");
pw.println("  .bx--col-lg-10 {");
pw.println("    display: block;");
pw.println("    max-width: 83.3333333333%;");
pw.println("    flex: 0 0 83.3333333333%;");
pw.println("  }");
pw.println(".bx--header {");
pw.println("  position: fixed;");
pw.println("  z-index: 8000;");
pw.println("  top: 0;");
pw.println("  right: 0;");
pw.println("  left: 0;");
pw.println("  display: flex;");
pw.println("  height: 3rem;");
pw.println("  align-items: center;");
pw.println("  border-bottom: 1px solid #393939;");
pw.println("  background-color: #161616;");
pw.println("}");
pw.println(".bx--header {");
pw.println("  position: static;");
pw.println("}");
pw.println(".bx--header-panel {");
pw.println("  position: relative;");
pw.println("  height: auto;");
pw.println("  margin-top: auto;");
pw.println("}");
pw.println(".bx--tsa-container {");
pw.println("  background-color: #f4f4f4;");
pw.println("  width: 1550px;");
pw.println("  margin: auto;");
pw.println("  box-shadow: 20px 20px 50px 15px grey;");
pw.println("}");
pw.println("</style></head>");
pw.println("  <body>");
pw.println("    <div id=\"root\">");
pw.println("        <div class=\"bx--tsa-container\">");
pw.println("            <header aria-label=\"Technical Support Appliance\" class=\"bx--header\">");
pw.println("               <span class=\"bx--header__name--prefix\" style=\"color: white;\">&nbsp;IBM&nbsp;[IBM Support Insights&nbsp;&nbsp;Technical Support Appliance] </span>");
pw.println("            </header>");
pw.println("            <div class=\"bx--grid\">");
pw.println("                <div class=\"bx--row\">");
pw.println("                    <div class=\"bx--col-lg-2\" style=\"padding: 0px;\">");
pw.println("                        <div class=\"bx--side-nav__overlay bx--side-nav__overlay-active\">");
pw.println("                        </div></div><div class=\"bx--col-lg-10\" style=\"padding-right: 0px;\">");
pw.println("                            <main class=\"bx--content\" style=\"padding: 0px;\">");
pw.println("                                <div class=\"bx--grid\" style=\"padding-right: 0px;\">");
pw.println("                                    <div class=\"bx--row\">");
pw.println("                                        <div class=\"bx--col-lg-11\">");
pw.println("                                        <div style=\"position: relative;\"></div>");
pw.println("                                        <br>");
      // smsg is the only variable part of the page. The rest is fixed markup with inline styles,
      // so the page needs no stylesheet from the application.
      pw.println("                                        <h1>" + smsg + "</h1>");
pw.println("                                        <br>");
pw.println("                                        <p>The Technical Support Appliance is currently unavailable, this could be caused by a recent restart where initialization has not yet completed. <br/>");
pw.println("                                            Please refresh the page and try again in a few minutes.</p><br><p>If this message persists please contact your local IBM Support team.</p>");
pw.println("                                        <br/>");
      pw.println("                                        </div></div></div></main></div></div></div></div></div>");
// The script tags load the client bundle from the resources path; the page's message is complete
// without them.
pw.println("  <script src=\"/appliance/resources/v3/static/js/bundle.js\"></script><script src=\"/appliance/resources/v3/static/js/0.chunk.js\"></script><script src=\"/appliance/resources/v3/static/js/main.chunk.js\"></script>");
pw.println("</body></html>");
      
      // Per the servlet API, setting the content type on a response that is already committed has
      // no effect.
      res.setContentType("text/html");
      res.getOutputStream().print(sw.toString());
    }
    catch (IOException e)
    {
      // An IOException while writing the page is logged and not rethrown, so the catch in
      // doRequest completes and the context is still closed.
      logger.warn("Error during error handling", e);
    }
  }

  /**
   * Runs only after route has produced both names, and before action.
   */
  protected void prepare(WebContext ctx)
  {
    ctx.doPrepare();
  }

  /**
   * doRequest calls this once, after action and after the security headers are added.
   */
  protected boolean redirect(WebContext ctx)
  	throws Exception
  {
    return ctx.doRedirect();
  }

  protected void render(WebContext ctx)
  	throws Exception
  {
    ctx.doRender();
  }

  /**
   * Fills the controller name, action name and entity id, which doRequest traces and checks right
   * after this call.
   */
  protected void route(WebContext ctx)
  {
    ctx.doRoute();
  }
}
