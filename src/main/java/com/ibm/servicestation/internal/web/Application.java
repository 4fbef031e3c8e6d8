/*
 * Describes one web application declared in the platform extension registry and connects it to an
 * OSGi HttpService. getApplications builds a shared list of instances, one per configuration
 * element. register mounts an application servlet, a help servlet and static resources under the
 * alias, and passes this object as their HttpContext, so the HTTP service calls handleSecurity,
 * getResource and getMimeType for requests under those aliases. handleSecurity admits or redirects
 * each request according to the configured authentication method. doAction dispatches to a
 * controller class loaded from the bundle by reflection. register must run before getMimeType or
 * getResource, because both delegate to the master context it stores.
 */
package com.ibm.servicestation.internal.web;

import com.ibm.servicestation.internal.structure.ResourceLoader;
import com.ibm.servicestation.logging.Log;
import com.ibm.servicestation.product.IProductInfo;
import com.ibm.servicestation.security.UserPrincipal;
import com.ibm.servicestation.web.IWebConstants;
import com.ibm.servicestation.web.IWebContext;
import com.ibm.servicestation.web.utils.HttpHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.service.http.HttpContext;
import org.osgi.service.http.HttpService;
import org.osgi.service.http.NamespaceException;

/**
 * Application - yet another view of the web application.
 *
 */
public class Application extends ResourceLoader implements IWebConstants, HttpContext {

    static final String COPYRIGHT =
            "IBM Confidential\n" +
            "Technical Support Appliance Version 2 Release 11 Modification 0\n" +
            "(C) Copyright IBM Corp. 2011, 2022";

    private static final Log logger = Log.getLog(MethodHandles.lookup().lookupClass());

    /**
     * When true, the 401 page from forbidden adds a dump of the request and its attributes, and
     * HelpServlet error pages add escaped stack traces.
     */
    public static boolean SNOOP = false;


    /**
     * handleSecurity binds the server name to {0} and the port to {1}, then sends the result as
     * the basic-authentication realm.
     */
    private static final String REALM = "IBM:{0}:{1}";

    private static final String AUTHORIZATION_HEADER = "Authorization";
    /**
     * Used as loginPath when the extension gives none; FORM checks let this path through without a
     * session user.
     */
    private static final String DEFAULT_LOGIN_PATH = "/v2/admin/login";

    /**
     * Both redirect targets are prefixed with "/" plus the alias, so alias "app" gives
     * "/app/v3/#/admin/login".
     */
    private static final String DEFAULT_LOGIN_PATH_V3 = "/v3/#/admin/login";
    private static final String DEFAULT_LOGGED_USER_PATH = "/v3/#/main/index";

    /**
     * Filled on the first getApplications call and returned as the same list afterwards; nothing
     * in this class clears it.
     */
    private static List<Application> apps;

    /**
     * Patterns bound with the alias as {0}; alias "app" gives "/app/resources", "/app/help" and
     * "/app".
     */
    private static final String RESOURCES_ALIAS = "/{0}/resources";
    private static final String HELP_SERVLET_ALIAS = "/{0}/help";
    private static final String APP_SERVLET_ALIAS = "/{0}";

    private static final String FORM = "form";
    private static final String BASIC = "basic";
    private static final String NONE = "none";

    /**
     * Controller package (always ending in a dot) followed by the capitalized controller name;
     * "controllers." and "Admin" give "controllers.AdminController".
     */
    private static final String CONTROLLER_CLASS = "{0}{1}Controller";


    /**
     * Upper-cases only the first character and leaves the rest as is: "admin" becomes "Admin", ""
     * is returned unchanged, and null fails on length().
     */
    private static String capitalize(String name) {
        int sz = name.length();
        if (sz > 0) {
            String p = name.substring(0, 1);
            if (sz > 1) {
                String q = name.substring(1);
                return p.toUpperCase() + q;
            }
            return p.toUpperCase();
        }
        return name;
    }


    /**
     * Each extension's contributing bundle is looked up by name and shared by all its
     * configuration elements, each becoming one Application. An InvalidRegistryObjectException
     * skips the rest of that extension only, with earlier entries kept. An
     * IllegalArgumentException from the constructor (missing alias) is not caught, so it leaves
     * the list non-null and partly filled.
     */
    public static List<Application> getApplications() {
        if (apps == null) {
            apps = new ArrayList<Application>();
            IExtension[] exts = Activator.getExtensions("application"); //$NON-NLS-1$ 
            if (exts != null) {
                for (IExtension x : exts) {
                    try {
                        IConfigurationElement[] elems = x.getConfigurationElements();
                        IContributor c = x.getContributor();
                        String bid = c.getName();
                        Bundle bundle = Platform.getBundle(bid);
                        for (IConfigurationElement e : elems) {
                            apps.add(new Application(bundle, e));
                        }
                    } catch (InvalidRegistryObjectException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return apps;
    }


    /**
     * Returns null when the request has no Authorization header; otherwise the raw header value is
     * handed to HttpAuthorization.
     */
    private static HttpAuthorization getAuthorization(HttpServletRequest req) {
        String s = req.getHeader(AUTHORIZATION_HEADER);
        if (s == null)
            return null;
        return new HttpAuthorization(s);
    }


    /** Returns <code>null</code> if the method is not found */
    private static Method getMethod(Class<?> c, String name, Class<?>[] types) {
        try {
            return c.getMethod(name, types);
        } catch (java.lang.NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * Publishes the login under the standard HttpContext attribute keys and also under
     * "userPrincipal" and "userAuthorization"; principal must be non-null because its name is
     * read.
     */
    private static void update(HttpServletRequest req,
            Principal principal, String authType, Object authorization) {
        req.setAttribute(HttpContext.AUTHENTICATION_TYPE, authType);
        req.setAttribute(HttpContext.REMOTE_USER, principal.getName());
        req.setAttribute(HttpContext.AUTHORIZATION, authorization);
        req.setAttribute("userPrincipal", principal); //$NON-NLS-1$ 
        req.setAttribute("userAuthorization", authorization); //$NON-NLS-1$ 
    }


    private String alias;
    private String controllerPackage;
    /**
     * Set by register; getMimeType and getResource delegate to it, so calling them earlier
     * dereferences null.
     */
    private HttpContext master;
    private String name;
    /**
     * Both servlets are created on the first register and reused if the application is registered
     * again.
     */
    private HttpServlet appServlet;
    private HttpServlet helpServlet;
    private String version;
    private String authMethod;
    private String loginPath;
    private String resourceAlias;
    /**
     * Parsed with Boolean.parseBoolean, so a missing attribute or any value other than "true" (any
     * case) gives false.
     */
    private boolean registerAsRoot;
    private String helpAlias;


    public Application(Bundle bundle, IConfigurationElement elem) {
        // Only the alias attribute is mandatory; every other attribute falls back to a default
        // below or stays null.
        super(bundle, "");
        alias = elem.getAttribute("alias"); //$NON-NLS-1$ 
        if (alias == null) {
            throw new IllegalArgumentException("Missing alias"); //$NON-NLS-1$
        }
        name = elem.getAttribute("name"); //$NON-NLS-1$ 
        version = elem.getAttribute("version"); //$NON-NLS-1$
        controllerPackage = elem.getAttribute("controllerPackage"); //$NON-NLS-1$
        registerAsRoot = Boolean.parseBoolean(elem.getAttribute("registerAsRoot"));
        // Normalized so CONTROLLER_CLASS can concatenate directly: "com.x.ctl" becomes
        // "com.x.ctl.", and a missing or empty value becomes "controllers.".
        if (controllerPackage == null || "".equals(controllerPackage)) { //$NON-NLS-1$
            controllerPackage = "controllers."; //$NON-NLS-1$
        } else {
            if (!controllerPackage.endsWith(".")) { //$NON-NLS-1$
                controllerPackage = controllerPackage + '.';
            }
        }
        // With no attribute every request passes handleSecurity; a value other than none, form or
        // basic leads to the 401 page there.
        authMethod = elem.getAttribute("authMethod"); //$NON-NLS-1$
        if (authMethod == null) {
            authMethod = NONE;
        }
        loginPath = elem.getAttribute("loginPath"); //$NON-NLS-1$
        if (loginPath == null) {
            loginPath = DEFAULT_LOGIN_PATH;
        }
        // Computed once here; resourceAlias is also the prefix isPublic compares against.
        resourceAlias = NLS.bind(RESOURCES_ALIAS, alias);
        helpAlias = NLS.bind(HELP_SERVLET_ALIAS, alias);
    }


    public boolean isRegisterAsRoot() {
        return registerAsRoot;
    }


    /**
     * The action method is "_" plus the action name and takes one IWebContext; "_default" is tried
     * next. When neither exists, the request is redirected to the v2 UI or answered with 404.
     * Exceptions thrown inside the controller reach the caller wrapped by Method.invoke.
     */
    void doAction(IWebContext ctx) throws Exception {
        String controllerName = capitalize(ctx.getControllerName());
        String methodName = "_" + ctx.getActionName(); //$NON-NLS-1$
        String className = NLS.bind(CONTROLLER_CLASS, controllerPackage,
                controllerName);
        Class<?> c = bundle.loadClass(className);
        Class<?>[] types = new Class<?>[] { IWebContext.class };
        Method action = null;
        try {
            // Action method specific..
            action = c.getMethod(methodName, types);
        } catch (final java.lang.NoSuchMethodException nsme1) {
            try {
                // Use default action
                methodName = "_default"; //$NON-NLS-1$
                action = c.getMethod(methodName, types);
            } catch (final java.lang.NoSuchMethodException nsme2) {
                logger.warn("The requested action is not implemented (" + ctx.getRequestURI() + ").");
                final String V2_URI_COMPONENT = "v2";
                // Redirect only when the URI lies under the alias, is not already under /alias/v2/
                // (so a missing v2 action cannot loop) and is at most 128 characters; alias "app"
                // and path info "/admin/users" give "/app/v2/admin/users".
                if (ctx.getRequestURI().startsWith("/" + alias + "/") && !ctx.getRequestURI().startsWith("/" + alias + "/" + V2_URI_COMPONENT + "/") &&
                        ctx.getRequestURI().length() <= 128) {
                    final String redirectionURL = "/" + alias + "/" + V2_URI_COMPONENT + ctx.getRequest().getPathInfo();
                    ctx.redirect().setURL(redirectionURL);
                    logger.warn("UI v2 will be attempted (redirectionURL: \"" + redirectionURL + "\").");
                } else {
                    // The servlet response is read from the context attribute "res"; the 404 body
                    // is the escaped text of the first NoSuchMethodException.
                    final HttpServletResponse res = (HttpServletResponse) ctx.getAttribute("res");
                    res.setStatus(HttpServletResponse.SC_NOT_FOUND);
                    ctx.render().status(HttpServletResponse.SC_NOT_FOUND).contentType("text/html").setResponseRequired(true).text(HttpHelper.escape4Html(nsme1.toString()));
                }
                return;
            }
        }
        // _prepare is optional and looked up with the same parameter type as the action.
        Method prepare = getMethod(c, "_prepare", types);
        // A new controller per request, which needs a public no-argument constructor.
        Object controller = c.newInstance();
        final String tsaVersion = getTSAVersion();
        // Stored before _prepare runs, so both _prepare and the action can read it.
        ctx.setAttribute("tsaProductVersion", tsaVersion);
        Object[] args = new Object[] { ctx };
        if (prepare != null) {
            Object r = prepare.invoke(controller, args);
            // Only Boolean.TRUE ends the request here; false, null or any other result lets the
            // action run.
            if (Boolean.TRUE.equals(r)) {
                return;
            }
        }
        action.invoke(controller, args);
    }


    /**
     * Status 401 is set first; an IllegalStateException from setStatus is ignored so the page is
     * still written. The page is built in a StringWriter and written in one piece, and an
     * IOException while writing is printed rather than rethrown.
     */
    private void forbidden(HttpServletRequest req, HttpServletResponse res,
            String msg) throws IOException {
        try {
            res.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        } catch (IllegalStateException e) {
            // ignore
        }
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw, true);
            pw.println("<html>"); //$NON-NLS-1$ 
            pw.println("<head>"); //$NON-NLS-1$ 
            pw.println("<title>401 Authorization Required</title>"); //$NON-NLS-1$ 
            pw.println("</head>"); //$NON-NLS-1$ 
            pw.println("<body bgcolor=red text=white>"); //$NON-NLS-1$ 
            pw.println("<h1>401 Authorization Required</h1>"); //$NON-NLS-1$ 
            pw.println("This server could not verify that you are authorized to access."); //$NON-NLS-1$ 
            pw.println("Either you supplied the wrong credentials(e.g., bad password), or your browser"); //$NON-NLS-1$ 
            pw.println("doesn't understand how to supply the credentials required."); //$NON-NLS-1$ 
            if (SNOOP) {
                pw.print("<h3>request:</h3>\n<pre>"); //$NON-NLS-1$ 
                HttpHelper.snoop(pw, req);
                pw.println("</pre></p>"); //$NON-NLS-1$ 
                pw.print("<h3>attributes:</h3>\n<pre>"); //$NON-NLS-1$ 
                Enumeration<String> e = req.getAttributeNames();
                if (e != null) {
                    while (e.hasMoreElements()) {
                        String name = e.nextElement();
                        Object value = req.getAttribute(name);
                        pw.println("ATTRIBUTE  : " + HttpHelper.escape4Html(name) + "=" + HttpHelper.escape4Html(String.valueOf(value))); //$NON-NLS-1$ 
                    }
                }
                pw.println("</pre></p>"); //$NON-NLS-1$ 
            } else {
                pw.println("<br><br><br><br><br><br><br><br>"); //$NON-NLS-1$ 
            }
            pw.println("<hr size=\"1\" noshade>"); //$NON-NLS-1$ 
            // The footer shows toString, for example "app [2.11.0]" when no name attribute was
            // given.
            pw.print("<small>" + this + "</small>"); //$NON-NLS-1$ 
            pw.println("</body>"); //$NON-NLS-1$ 
            pw.println("</html>"); //$NON-NLS-1$ 
            res.setContentType("text/html"); //$NON-NLS-1$ 
            res.getOutputStream().print(sw.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public String getAlias() {
        return alias;
    }


    @Override
    public String getMimeType(String name) {
        return master.getMimeType(name);
    }


    /**
     * Falls back to the mandatory alias when the extension gave no name.
     */
    public String getName() {
        if (name == null) {
            return alias;
        }
        return name;
    }


    /**
     * The plugin id of the bundle that declares the application extension.
     *
     * @return The id of the plugin
     */
    public String getPluginId() {
        return bundle.getSymbolicName();
    }


    /**
     * Looks up the resource in the application bundle first and asks the master context only when
     * that lookup returns null.
     */
    @Override
    public URL getResource(String name) {
        // Resources in the application bundle has precedence...
        URL url = getResourceUrl(name);
        if (url == null) {
            // ... over resources in the console
            url = master.getResource(name);
        }
        return url;
    }


    public String getVersion() {
        if (version == null) {
            // Default used when the extension gives no version attribute and setVersion has not
            // been called.
            return "2.11.0";
        }
        return version;
    }

    /**
     * Takes the first IProductInfo service reference, reads its product version and releases the
     * service again. getVersion is used when no service is registered or it reports null.
     */
    public String getTSAVersion() throws InvalidSyntaxException {

        String tsaVersion = null;

        final ServiceReference<?>[] refs = Activator.getContext().getServiceReferences(IProductInfo.class.getName(), null);
        if (refs != null && refs.length > 0 && refs[0] != null) {
            final IProductInfo pi = (IProductInfo) Activator.getContext().getService(refs[0]);
            tsaVersion = pi.getProductVersion();
            Activator.getContext().ungetService(refs[0]);
        }
        if (tsaVersion == null) {
            tsaVersion = getVersion();
        }
        return tsaVersion;
    }


    /**
     * Resources under the public alias pass first, then the authentication method decides.
     * Returning false tells the HTTP service the request is handled: a redirect, a 401 challenge
     * or the 401 page has already been sent.
     */
    public boolean handleSecurity(HttpServletRequest req, HttpServletResponse res) throws IOException {
        if (isPublic(req)) {
            return true;
        }

        if (NONE.equals(authMethod)) {
            return true;

        } else if (FORM.equals(authMethod)) {
            // getSession() creates a session when none exists, so an anonymous visitor gets one
            // before being redirected.
            HttpSession session = req.getSession();
            Principal user = (Principal) session.getAttribute("userPrincipal");
            if (user != null) {
                // Validate path info.
                final String pi = req.getPathInfo();
                // A logged-in user asking for the login page or an entry point is sent to the v3
                // main page; "/v2" matches the pattern, "/v2/admin" does not.
                if (loginPath.equals(pi) || pi == null || pi.matches("/|/v2|/v2/")) {
                    res.sendRedirect("/" + alias + DEFAULT_LOGGED_USER_PATH);
                    return false;
                }
                if (!WhiteList.isValidPathInfo(pi)) {
                    res.sendRedirect("/" + alias + DEFAULT_LOGGED_USER_PATH);
                    return false;
                }
                // Update attributes for authentication and authorization info
                Object auth = session.getAttribute("userAuthorization");
                // Authentication attributes are copied from the session onto each request.
                update(req, user, "FORM", auth);
                return true;
            }

            // Check if the user has requested to login
            String pi = (req.getPathInfo() != null) ? req.getPathInfo() : ""; //$NON-NLS-1$
            // If the user is trying to login
            if (loginPath.equals(pi) || "/v2/admin/ajaxLogin".equals(pi) || "/v3/".equals(pi) ||  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    (!pi.isEmpty() && (pi.contains("admin/security") || pi.contains("i18n/getI18nBasicLabels")))) {
                // Allow access...
                return true;
            }
            res.sendRedirect("/" + alias + DEFAULT_LOGIN_PATH_V3); //$NON-NLS-1$

        } else if (BASIC.equals(authMethod)) {
            HttpAuthorization htauth = getAuthorization(req);
            // This method only checks that the header is present; the principal is built from its
            // user name, and the authorization attribute is set to null.
            if (htauth != null) {
                // Update attributes for authentication and authorization info
                update(req, new UserPrincipal(htauth.getUsername()), "BASIC", null);
                return true;
            }
            String realm = NLS.bind(REALM, req.getServerName(), req.getServerPort());
            // A missing header gets a 401 challenge naming the realm built from host and port.
            HttpHelper.sendUnauthorizedResponse(req, res, realm);

        } else {
            forbidden(req, res, "Unknown authentication type"); //$NON-NLS-1$
        }
        return false;
    }


    /**
     * Compares the full request URI, which includes the alias, so alias "app" makes
     * "/app/resources/css/site.css" public.
     */
    private boolean isPublic(HttpServletRequest req) {
        final String path = req.getRequestURI();
        return path != null && path.startsWith(resourceAlias);
    }


    /**
     * Registers the app servlet, the help servlet and the resources in that order. When a step
     * fails, the earlier registrations are undone and false is returned, so a failed call leaves
     * none of the three aliases mounted.
     */
    public boolean register(HttpService http, HttpContext master) {
        this.master = master;
        if (logger.isDebugEnabled()) {
            logger.debug("Registering application: " + this);
        }
        System.out.println("Registering application: " + this);
        if (appServlet == null) {
            appServlet = new AppServlet(this);
        }
        if (helpServlet == null) {
            helpServlet = new HelpServlet(this);
        }
        // Register main application servlet
        final String appAlias = NLS.bind(APP_SERVLET_ALIAS, alias);
        try {
            http.registerServlet(appAlias, appServlet, null, this);
        } catch (Exception e) {
            logger.error("App servlet: " + appAlias + " not registered for: " //$NON-NLS-1$ //$NON-NLS-2$
                    + this, e);
            return false;
        }
        // Register help servlet
        final String helpAlias = NLS.bind(HELP_SERVLET_ALIAS, alias);
        try {
            http.registerServlet(helpAlias, helpServlet, null, this);
        } catch (Exception e) {
            logger.error("Help servlet: " + helpAlias + " not registered for: " //$NON-NLS-1$ //$NON-NLS-2$
                    + this, e);
            http.unregister(appAlias);
            return false;
        }
        // Register static files
        try {
            // Requests under the resource alias are served from "/app/resources", resolved through
            // this context's getResource.
            http.registerResources(resourceAlias, "/app/resources", this); //$NON-NLS-1$
        } catch (NamespaceException e) {
            logger.error("Resources: " + resourceAlias + " not registered for: " //$NON-NLS-1$ //$NON-NLS-2$
                    + this, e);
            http.unregister(helpAlias);
            http.unregister(appAlias);
            return false;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Application: " + this + " servlet: " + appAlias + " resources: " // $NON-NLS-1$ //$NON-NLS-2$
                    + resourceAlias + " registered!");
        }
        return true;
    }


    public void setName(String name) {
        this.name = name;
    }


    public void setVersion(String version) {
        this.version = version;
    }


    @Override
    public String toString() {
        return getName() + ' ' + '[' + getVersion() + ']';
    }


    public void unregister(HttpService http) {
        // Removes the same three aliases that register mounts, rebuilt from the alias.
        http.unregister(NLS.bind(APP_SERVLET_ALIAS, alias));
        http.unregister(NLS.bind(HELP_SERVLET_ALIAS, alias));
        http.unregister(NLS.bind(RESOURCES_ALIAS, alias));
    }
}
