/*
 * Acts as the HttpContext for every registered application and wires applications into the OSGi
 * HTTP service. When setHttp receives a service, each Application registers itself with this
 * object as context. The first application flagged for root registration also gets a servlet at
 * "/" that redirects to its alias. rootRegistered records that registration so unsetHttp can
 * remove "/" after unregistering the applications. getMimeType serves content types from a fixed
 * extension table, handleSecurity allows every request, and activate and deactivate only log.
 */
package com.ibm.servicestation.internal.web;

import com.ibm.servicestation.logging.Log;
import com.ibm.servicestation.web.IWebConstants;
import com.ibm.servicestation.web.utils.HttpHelper;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.ServiceReference;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.http.HttpContext;
import org.osgi.service.http.HttpService;

/**
 * Web application registrar service
 * 
 * 
 */
public class AppRegistrar implements HttpContext, IWebConstants {
	
	static final String COPYRIGHT = "Example Corp Confidential\n" +
            "Technical Support Appliance Version 2 Release 11 Modification 0\n" +
            "(C) Copyright Example Corp. 2011, 2022";
	
    private static final Log logger = Log.getLog(MethodHandles.lookup().lookupClass());
	
	/**
	 * Extension-to-MIME table filled once in the constructor and only read afterwards.
	 */
	private final Map<String, String> map = new HashMap<String, String>();

	/** Whether "/" is registered, so that unsetHttp unregisters it. */
	private boolean rootRegistered;
	
	public AppRegistrar() {
		map.put("html", "text/html");
		map.put("htm", "text/html");
		map.put("pdf", "application/pdf");
		map.put("zip", "application/zip");
		map.put("xml", "application/xml");
		map.put("gif", "image/gif");
		map.put("png", "image/png");
		map.put("svg", "image/svg+xml");
		map.put("jpeg", "image/jpeg");
		map.put("txt", "text/plain");
		map.put("css", "text/css");
	}
	
	protected synchronized void activate(final ComponentContext ctx) {
		if (logger.isDebugEnabled()) logger.debug("Activate");
	}
	
	protected synchronized void deactivate(final ComponentContext ctx) {
		if (logger.isDebugEnabled()) logger.debug("Deactivate");
	}
	
	/**
	 * Uses the text after the last dot and matches it case-sensitively: "report.PDF" finds no
	 * entry and, like a name with no dot, gets application/octet-stream. A null name throws inside
	 * the try and ends the same way.
	 */
	public String getMimeType(String name) {
		String type = null;
		try {
			int p = name.lastIndexOf('.');
			if (p >= 0) {
				type = map.get(name.substring(p+1));
			}
		} catch (Exception e) {
		}
		if (type == null) {
			type = "application/octet-stream";
		}
		return type;
	}
	
	public URL getResource(String name) {
		// Looked up through this class's class loader, relative to its package unless the name
		// starts with a slash.
		return getClass().getResource(name);
	}
	
	public boolean handleSecurity(HttpServletRequest req, HttpServletResponse res) throws IOException {
		return true;
	}
	
	protected synchronized void setHttp(final ServiceReference<HttpService> ref) {
		HttpService http = Activator.getContext().getService(ref);
		if (logger.isDebugEnabled()) logger.debug("Http service: " + ref);
		String rootAppAlias = null;
		for (Application app : Application.getApplications()) {
			app.register(http, this);
			// Only the first flagged application in iteration order becomes the redirect target;
			// later flagged ones are still registered under their own alias.
			if (rootAppAlias == null && app.isRegisterAsRoot()) {
			   rootAppAlias = app.getAlias();
			}
		}
		if (rootAppAlias != null) {
		   // On Linux the redirect is forced to https on the default port; elsewhere it keeps the
		   // request's scheme and port.
		   boolean isHttps = "linux".equals(Platform.getOS());
		   registerRootAliasServlet(http, new RootAliasServlet(rootAppAlias, isHttps));
		}
	}
	
	private void registerRootAliasServlet(final HttpService http, final HttpServlet servlet) {
	   if (logger.isDebugEnabled()) logger.debug("Registering root alias: " + servlet);
	   try {
         // The alias '/' must be redirected
         http.registerServlet("/", servlet, null, this);
         // Set only after registration succeeds, so after a failure unsetHttp does not try to
         // unregister "/".
         rootRegistered = true;
         if (logger.isDebugEnabled()) logger.debug("Root alias registered: " + servlet);
      } catch (Exception e) {
         logger.error("Root alias could not be registered", e);
      }
	}
	
	/**
	 * Redirects root uri (/) to the application uri.
	 * 
	 *
	 */
	private static class RootAliasServlet extends HttpServlet {
	   private static final long serialVersionUID = 1L;
      private final String appAlias;
	   private final boolean isHttps;
	   
	   public RootAliasServlet(final String appAlias, final boolean isHttps) {
	      // Stored with a leading slash, so alias "app" redirects to path "/app".
	      this.appAlias = '/' + appAlias;
	      this.isHttps = isHttps;
	   }

	   protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
	      String cp = req.getContextPath();
	      // Requests already under a non-empty context path get the default HttpServlet handling
	      // instead of a redirect.
	      if (cp != null && !"".equals(cp)) {
	         // Already has a context path, flow
	         super.doGet(req, resp);
	      } else {
	         // Redirect
	         URL url = null; 
	         if (isHttps) {
	            url = new URL("https", req.getServerName(), -1, appAlias);
	         } else {
	            url = new URL(req.getScheme(), req.getServerName(), req.getServerPort(), appAlias);
	         } 
	         HttpHelper.sendRedirect(resp, url);
	      }
	   }
	}
	
	protected synchronized void unsetHttp(final HttpService http) {
		for (Application app : Application.getApplications()) {
			app.unregister(http);
		}
		// The root alias is unregistered only if this instance registered it, and the flag is
		// reset so a later setHttp can register it again.
		if (rootRegistered) {
			http.unregister("/");
			rootRegistered = false;
		}
	}

}
