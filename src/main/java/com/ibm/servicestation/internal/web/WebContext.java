/*
 * Wraps one servlet request and its response as the per-request context: it splits the path info
 * into a controller, action and entity id, exposes request attributes, parameters, headers,
 * session values and multipart parts, and binds localized messages. doPrepare reads the route
 * fields that doRoute sets, so routing has to run first. doRedirect and doRender act on the
 * Redirect or Render that a handler requested through redirect() or render(). Flashes created with
 * flash() are copied into the session when a redirect is sent, and that saved list is removed
 * after a response is rendered. close() notifies listeners and releases any uploaded parts.
 */
package com.ibm.servicestation.internal.web;

import com.ibm.servicestation.i18n.II18nProvider;
import com.ibm.servicestation.internal.structure.I18nPath;
import com.ibm.servicestation.internal.structure.I18nResourceContext;
import com.ibm.servicestation.logging.Log;
import com.ibm.servicestation.web.Flash;
import com.ibm.servicestation.web.IFormPart;
import com.ibm.servicestation.web.IWebContext;
import com.ibm.servicestation.web.IWebContextListener;
import com.ibm.servicestation.web.Redirect;
import com.ibm.servicestation.web.Render;
import com.ibm.servicestation.web.utils.HttpHelper;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.invoke.MethodHandles;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.eclipse.osgi.util.NLS;

public class WebContext implements IWebContext, II18nProvider {
	@SuppressWarnings("hiding")
	static final String COPYRIGHT =
		"Example Confidential\n" +  //$NON-NLS-1$
		"Technical Support Appliance Version 2 Release 11 Modification 0\n" + //$NON-NLS-1$
		"(C) Copyright Example Corp. 2011, 2022"; //$NON-NLS-1$

	/**
	 * Per-thread holder so code running on the request thread can reach its context without having
	 * it passed in; each thread starts with null and keeps whatever setCurrentThreadWebContext
	 * last stored, including null.
	 */
	private static final ThreadLocal<WebContext> global = new ThreadLocal<WebContext>() {
		@Override protected WebContext initialValue() {
			return null;
		}
	};
	public static final WebContext getCurrentThreadWebContext() {
		return global.get();
	}
	public static final void setCurrentThreadWebContext(WebContext ctx) {
		global.set(ctx);
	}
	
	private static final boolean HAS_SESSION_SUPPORT = true;

	private static final I18nPath I18N_PATH = new I18nPath();
	private static Log logger = Log.getLog(MethodHandles.lookup().lookupClass());

	// joins the parts with '/', stopping at the first null part
	private static String slash(String... parts) {
		// Example: slash("/app", "users", null, "7") yields "/app/users", because the loop breaks
		// at the null and never appends "7"; cnt keeps the separator off the first part.
		StringBuffer sb = new StringBuffer();
		int cnt = 0;
		for (String part : parts) {
			if (part == null) break;
			if (cnt++ > 0) sb.append('/');
			sb.append(part);
		}
		return sb.toString();
	}

	private static final String SAVED_FLASH = "saved.flash"; //$NON-NLS-1$

	private String actionName_;
	private final Application app_;
	private String controllerName_;
	private String entityId_;
	private List<Flash> flashes_; // current flash (if any)
	/**
	 * Created on the first addListener call and only read by close.
	 */
	private List<IWebContextListener> listeners;
	/**
	 * Built on the first part access by getMultiparts and released in close.
	 */
	private Multiparts parts_;
	/**
	 * Set by redirect(); while it is null, doRedirect sends nothing and returns false.
	 */
	private Redirect redirect_;
	/**
	 * Set by render(), or by doRender itself when no handler asked for one.
	 */
	private Render render_;
	private final HttpServletRequest req_;
	private final HttpServletResponse res_;
	private final ServletContext sctx_;

	public WebContext(Application app, ServletContext sctx, HttpServletRequest req, HttpServletResponse res) {
		this.app_ = app;
		this.sctx_ = sctx;
		this.req_ = req;
		this.res_ = res;
	}

	@Override
	public void addListener(IWebContextListener listener) {
		// The assert only runs with assertions enabled; otherwise a null is added, and the
		// exception it raises in close is caught and logged.
		assert (listener != null);
		if (listeners == null) {
			listeners = new ArrayList<IWebContextListener>();
		}
		
		listeners.add(listener);
	}

	@Override
	public String bind(String message, Object... bindings) {
		I18nResourceContext rctx = getI18nResourceContext();
		String msg = (String) rctx.get(message);
		if (msg == null || msg.isEmpty()) {
			if (Locale.US.getLanguage().equals(getLocale().getLanguage())) {
				return NLS.bind(Messages.message_not_found, message);
			} else {
				return bind(Locale.US, message, bindings);
			}
		} else {
			return NLS.bind(msg, bindings);
		}
	}

	/**
	 * Drops the list stored by updateSavedFlash so later requests in the same session no longer
	 * find it.
	 */
	private void clearSavedFlash() {
		// Without a session there is no saved flash, and none may be created once the response
		// is committed.
		HttpSession hs = req_.getSession(false);
		if (hs != null) {
			hs.removeAttribute(SAVED_FLASH);
		}
	}

	/**
	 * Each listener runs in its own try block, so one that throws is logged at debug level and
	 * does not stop the others or the release of parts.
	 */
	public void close() {
		if (listeners != null) {
			for (IWebContextListener listener : listeners) {
				try {
					listener.contextCleanup(this);
				} catch (Throwable t) {
					logger.debug("Unexpected error from context listener: " + listener, t); //$NON-NLS-1$
				}
			}
		}
		if (parts_ != null) {
			parts_.close();
		}
	}

	/**
	 * Publishes the route and derived paths as request attributes. Example: servlet path "/app",
	 * controller "users", action "edit" gives controllerPath "/app/users", actionPath
	 * "/app/users/edit", resourcePath "/app/resources" and imagesPath "/app/resources/images". A
	 * null entity id removes that attribute through setAttribute.
	 */
	void doPrepare() {
		if (logger.isTraceEnabled()) logger.trace("In prepare"); //$NON-NLS-1$
		
		String controllerName = getControllerName();
		String actionName = getActionName();
		setAttribute("controllerName", controllerName); //$NON-NLS-1$
		setAttribute("actionName", actionName); //$NON-NLS-1$
		setAttribute("entityId", entityId_); //$NON-NLS-1$
		
		String servletPath = getServletPath();
		String controllerPath = servletPath + "/" + controllerName; //$NON-NLS-1$
		String actionPath = controllerPath + "/" + actionName; //$NON-NLS-1$
		setAttribute("servletPath", servletPath); //$NON-NLS-1$
		setAttribute("controllerPath", controllerPath); //$NON-NLS-1$
		setAttribute("actionPath", actionPath); //$NON-NLS-1$
		
		String resourcesPath = servletPath + "/resources"; //$NON-NLS-1$
		String imagesPath = resourcesPath + "/images"; //$NON-NLS-1$
		setAttribute("resourcePath", resourcesPath); //$NON-NLS-1$
		setAttribute("imagesPath", imagesPath); //$NON-NLS-1$
	}

	/**
	 * Returns true only when a redirect response was sent.
	 */
	boolean doRedirect() throws IOException {
		if (redirect_ == null) return false;
		switch (redirect_.getType()) {
		case ACTION:
			String cn = redirect_.getControllerName();
			String an = redirect_.getActionName();
			String ei = redirect_.getEntityId();
			// A missing action falls back to the current one only when an entity id is given,
			// because slash stops at the first null and would otherwise drop the id. Example: at
			// users/edit, a redirect with only entity "7" goes to "/app/users/edit/7", while one
			// with nothing set goes to "/app/users".
			if (cn == null) cn = getControllerName();
			if (ei != null && an == null) {
				an = getActionName();
			}
			sendRedirect(cn, an, ei, redirect_.getParams());
			break;
		case BACK:
			// The referer is followed only when it names this server; otherwise the user is sent
			// to the current controller's path.
			String path = getSameHostReferer();
			if (path == null) {
				sendRedirect(getControllerName(), null, null, null);
			} else {
				sendRedirect(path, null);
			}
			break;
		case URL:
			sendRedirect(redirect_.getURL(), null);
			break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * Without a requested Render, a default one is built for the current controller and action
	 * with status 200. Nothing is written unless the render asks for a response. The headers set
	 * there mark it as already expired and not cacheable, and the finally block clears the saved
	 * flash even when writing fails.
	 */
	void doRender() throws Exception {
		if (render_ == null) render();
		boolean responseRequired = render_.getResponseRequired();
		String contentType = render_.getContentType();
		int statusCode = render_.getStatusCode();
		
		if (responseRequired) {
			res_.setHeader("Expires", "Fri, Jun 12 1981 08:20:00 GMT"); //$NON-NLS-1$ //$NON-NLS-2$
			res_.setHeader("Pragma", "no-cache"); //$NON-NLS-1$ //$NON-NLS-2$
			res_.setHeader("Cache-Control", "no-cache"); //$NON-NLS-1$ //$NON-NLS-2$
			try {
				switch (render_.getType()) {
				case TEXT:
					sendContent(render_.getText(), statusCode, contentType);
					break;
				case FILE:
					sendContent(render_.getFile(), statusCode, contentType);
					break;
				case DOCUMENT:
					logger.error("unsupported document render");
					break;
				case BYTES:
					sendContent(render_.getBytes(), statusCode, contentType);
					break;
				case URL:
					sendContent(render_.getURL(), statusCode, contentType);
					break;
				default:
					break;
				}
			} finally {
				clearSavedFlash();
			}
		}
	}

	void doRoute() {
		if (logger.isTraceEnabled()) logger.trace("In route"); //$NON-NLS-1$
		// The leading '/' makes the first split element empty, so controller, action and id sit at
		// indexes 1 to 3. Example: "/users/edit/7" gives ["", "users", "edit", "7"]. Segments past
		// the fourth are ignored, and split drops trailing empty strings, so "/users/" yields only
		// the controller.
		String pi = req_.getPathInfo();
		String controllerName = null;
		String actionName = null;
		String entityId = null;
		if (pi != null && !"".equals(pi)) { //$NON-NLS-1$
			String[] parts = pi.split("/"); //$NON-NLS-1$
			if (parts.length > 1) controllerName = parts[1];
			if (parts.length > 2) actionName = parts[2];
			if (parts.length > 3) entityId = parts[3];
		}
		setRoute(controllerName, actionName, entityId);
	}

	@Override
	public Flash flash() {
		if (flashes_ == null) {
			flashes_ = new ArrayList<Flash>();
		}
		// Each call appends a new Flash; these reach the session only when sendRedirect runs
		// updateSavedFlash.
		Flash flash = new Flash() {};
		flashes_.add(flash);
		return flash;
	}

	@Override
	public String getActionName() {
		return actionName_;
	}

	public Application getApplication() {
		return app_;
	}

	@Override
	public Object getAttribute(String name) {
		return req_.getAttribute(name);
	}

	@Override
	public Object getAttribute(String name, Object def) {
		// A stored null and a missing attribute both return def.
		Object o = getAttribute(name);
		if (o != null) {
			return o;
		} else {
			return def;
		}
	}

	@Override
	public String[] getAttributeNames() {
		List<String> l = Collections.list(req_.getAttributeNames());
		return l.toArray(new String[l.size()]);
	}

	@Override
	public String getCharacterEncoding() {
		// A missing or unsupported request encoding falls back to the JVM default charset. The
		// sendContent variants both declare and, for text, encode with this name.
		String e = req_.getCharacterEncoding();
		if (e == null || !Charset.isSupported(e)) {
			e = Charset.defaultCharset().name();
		}
		return e;
	}

	@Override
	public String getControllerName() {
		return controllerName_;
	}

	@Override
	public String getEntityId() {
		return entityId_;
	}

	@Override
	public String getHeader(String name) {
		return req_.getHeader(name);
	}

	@Override
	public String[] getHeaderNames() {
		List<String> names = Collections.list(req_.getHeaderNames());
		return names.toArray(new String[names.size()]);
	}

	public I18nResourceContext getI18nResourceContext() {
		return getI18nResourceContext(getLocale());
	}

	public I18nResourceContext getI18nResourceContext(Locale locale) {
		// Messages come from the "messages" resources resolved for this context and the given
		// locale.
		return I18N_PATH.getResourceContext(this, "messages", locale); //$NON-NLS-1$
	}

	@Override
	public Locale getLocale() {
		// Any failure from the container is swallowed, and a null locale falls back to the JVM
		// default.
		Locale l = null;
		try {
			l = req_.getLocale();
		} catch (Throwable t) {
			// do nothing
		}
		if (l == null) l = Locale.getDefault();
		return l;
	}

	@Override
	public String getMimeType(String name) {
		return sctx_.getMimeType(name);
	}

	@Override
	public boolean isMultipartContent() {
		return Multiparts.isMultipartContent(req_);
	}

	/**
	 * The multipart body is parsed once, on the first part request, and the same Multiparts is
	 * reused until close.
	 */
	private Multiparts getMultiparts() throws IOException {
		if (parts_ == null) {
			parts_ = new Multiparts(Activator.getTempLocation(true));
			parts_.upload(req_, sctx_);
		}
		return parts_;
	}
	
	@Override
	public String getParameter(String name) {
		return req_.getParameter(name);
	}

	@Override
	public String getParameter(String name, String def) {
		String s = getParameter(name);
		if (s == null) {
			return def;
		} else {
			return s;
		}
	}

	@Override
	public String[] getParameterNames() {
		// Names come from the parameter map's keys, so a name repeated in the query appears once.
		Set<?> keys = req_.getParameterMap().keySet();
		return keys.toArray(new String[keys.size()]);
	}

	@Override
	public String[] getParameters(String name) {
		return req_.getParameterValues(name);
	}

	@Override
	public IFormPart getPart(String name) throws IOException {
		return getMultiparts().getPart(name);
	}

	@Override
	public String[] getPartNames() throws IOException {
		return getMultiparts().getPartNames();
	}

	public String getReferer() {
		return req_.getHeader("Referer"); //$NON-NLS-1$
	}

	// returns the referer only when it points back to this server
	private String getSameHostReferer() {
		String ref = getReferer();
		if (ref == null) return null;
		try {
			URL url = new URL(ref);
			String scheme = url.getProtocol();
			String host = url.getHost();
			// Only http or https referers whose host matches the server name, ignoring case, are
			// accepted; the port is not compared. A malformed referer yields null.
			if (("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) //$NON-NLS-1$ //$NON-NLS-2$
					&& host != null && host.equalsIgnoreCase(req_.getServerName())) {
				return ref;
			}
		} catch (MalformedURLException e) {
			// do nothing
		}
		return null;
	}

	@Override
	public HttpServletRequest getRequest() {
		return req_;
	}

	@Override
	public String getRequestURI() {
		return req_.getRequestURI();
	}

	@Override
	public URL getRequestURL() {
		URL url = null;
		try {
			String scheme = req_.getScheme();
			String host = req_.getServerName();
			int port = req_.getServerPort();
			String file = req_.getRequestURI();
			if ( (("http".equals(scheme) && port != 80) || //$NON-NLS-1$
						("https".equals(scheme) && port != 443))) { //$NON-NLS-1$
				url = new URL(scheme, host, port, file);
			} else {
				url = new URL(scheme, host, file);
			}
		} catch (MalformedURLException e) {
			// do nothing
		}
		return url;
	}

	@SuppressWarnings("unchecked")
	private List<Flash> getSavedFlash(boolean create) {
		List<Flash> list = null;
		// getSession() creates a session when none exists, unlike the getSession(false) in
		// clearSavedFlash. A new list is stored in the session before it is filled, and callers
		// then mutate it in place.
		HttpSession hs = getSession();
		if (hs != null) {
			list = (List<Flash>) hs.getAttribute(SAVED_FLASH);
			if (list == null && create) {
				list = new ArrayList<Flash>();
				hs.setAttribute(SAVED_FLASH, list);
			}
		}
		return list;
	}

	public String getServletPath() {
		return req_.getServletPath();
	}

	public Theme getTheme() {
		return Theme.getDefault();
	}

	@Override
	public HttpSession getSession() {
		return req_.getSession();
	}

	@Override
	public Object getSessionAttribute(String name) {
		return getSession().getAttribute(name);
	}

	@Override
	public Object getSessionAttribute(String name, Object def) {
		Object o = getSessionAttribute(name);
		if (o != null) {
			return o;
		} else {
			return def;
		}
	}

	private String getSessionId() {
		return getSession().getId();
	}

	@Override
	public Principal getUserPrincipal() {
		// Reads the request attribute "userPrincipal", not the container's principal; it is null
		// when unset, and a value of another type throws ClassCastException.
		return (Principal) getAttribute("userPrincipal"); //$NON-NLS-1$
	}

	@Override
	public Redirect redirect() {
		// Each call replaces any earlier redirect.
		redirect_ = new Redirect();
		return redirect_;
	}

	@Override
	public Redirect getRedirect() {
		return redirect_;
	}

	@Override
	public void clearRedirect() {
		redirect_ = null;
	}

	@Override
	public Render render() {
		// Each call replaces any earlier render and resets it to the current route with status
		// 200.
		render_ = new Render();
		render_.action(getControllerName(), getActionName());
		render_.setStatusCode(HttpServletResponse.SC_OK);
		return render_;
	}

	private URL sendRedirect(String path, Map<String, ?> params)
	  throws IOException {
		// Flashes are saved before the redirect is sent, so they are already in the session for
		// the next request. Non-empty params are added to the path by HttpHelper.createURI.
		updateSavedFlash();
		if (params != null && !params.isEmpty()) {
			path = HttpHelper.createURI(path, params);
		}
		
		return HttpHelper.sendRedirect(req_, res_, path);
	}

	private URL sendRedirect(String controller, String action, String entity,
			Map<String, ?> params) throws IOException {
		// Example: servlet "/app", controller "users", no action gives "/app/users".
		return sendRedirect(
				slash(getServletPath(), controller, action, entity), params);
	}

	private void sendContent(byte[] bytes, int code, String contentType)
	  throws IOException {
		// Status failures from an already committed response are ignored. No character encoding is
		// set for raw bytes.
		if (contentType == null) {
			contentType = "application/octet-stream"; //$NON-NLS-1$
		}
		
		try {
			res_.setStatus(code);
		} catch (IllegalStateException e) {
			// do nothing
		}
		
		res_.setContentType(contentType);
		res_.getOutputStream().write(bytes);
	}

	private void sendContent(File file, int code, String contentType)
	  throws IOException {
		if (contentType == null) {
			// The type is guessed from the file name through the servlet context and may still be
			// null.
			contentType = getMimeType(file.getName());
		}
		
		try {
			res_.setStatus(code);
		} catch (IllegalStateException e) {
			// do nothing
		}
		
		res_.setContentType(contentType);
		res_.setCharacterEncoding(getCharacterEncoding());
		HttpHelper.write(res_.getOutputStream(), file);
	}

	private void sendContent(String text, int code, String contentType)
	  throws IOException {
		// A null text is sent as an empty body, encoded with the same charset that the response
		// declares.
		if (text == null) text = "";
		
		if (contentType == null) {
			contentType = "text/plain"; //$NON-NLS-1$
		}

		try {
			res_.setStatus(code);
		} catch (IllegalStateException e) {
			// do nothing
		}

		String enc = getCharacterEncoding();
		res_.setContentType(contentType);
		res_.setCharacterEncoding(enc);
		res_.getOutputStream().write(text.getBytes(enc));
	}

	private void sendContent(URL url, int code, String contentType)
	  throws IOException {
		if (contentType == null) {
			// URL.getFile includes any query part, and that whole string is passed to the MIME
			// lookup.
			contentType = getMimeType(url.getFile());
		}

		try {
			res_.setStatus(code);
		} catch (IllegalStateException e) {
			// do nothing
		}

		res_.setContentType(contentType);
		res_.setCharacterEncoding(getCharacterEncoding());
		HttpHelper.write(res_.getOutputStream(), url);
	}

	@Override
	public Object setAttribute(String name, Object o) {
		// Returns the previous value. A null value removes the attribute, and a failure while
		// removing is logged as a warning rather than thrown.
		Object old = req_.getAttribute(name);
		if (o == null) {
			try {
				req_.removeAttribute(name);
			} catch (Exception e) {
				logger.warn(e.getMessage());
			}
		} else {
			req_.setAttribute(name, o);
		}
		return old;
	}

	private void setRoute(String controllerName, String actionName,
			String entityId) {
		// An empty or missing controller becomes "main" and an empty or missing action becomes
		// "index"; the entity id is kept as given, even when null.
		if (controllerName == null || "".equals(controllerName)) { //$NON-NLS-1$
			controllerName = "main"; //$NON-NLS-1$
		}
		if (actionName == null || "".equals(actionName)) { //$NON-NLS-1$
			actionName = "index"; //$NON-NLS-1$
		}
		
		controllerName_ = controllerName;
		actionName_ = actionName;
		entityId_ = entityId;
	}

	@Override
	public Object setSessionAttribute(String name, Object o) {
		// getSession() creates a session if needed. This follows the same null-removes and
		// return-previous rules as setAttribute.
		HttpSession session = getSession();
		Object old = session.getAttribute(name);
		if (o == null) {
			try {
				session.removeAttribute(name);
			} catch (Exception e) {
				logger.warn(e.getMessage());
			}
		} else {
			session.setAttribute(name, o);
		}
		return old;
	}

	@Override
	public void setEntityId(String entityId) {
		entityId_ = entityId;
	}

	@Override
	public String toString() {
		// Dumps the request details through HttpHelper.snoop.
		StringWriter sw = new StringWriter();
		HttpHelper.snoop(sw, req_);
		return sw.toString();
	}

	private void updateSavedFlash() {
		// Appends to any list already in the session, so flashes from successive redirects add up
		// until a render clears them.
		if (flashes_ != null) {
			if (logger.isTraceEnabled()) logger.trace("Saving flash!"); //$NON-NLS-1$
			List<Flash> list = getSavedFlash(true);
			list.addAll(flashes_);
			if (logger.isTraceEnabled()) logger.trace("Flash saved!"); //$NON-NLS-1$
		}
	}

	@Override
	public String bind(Locale locale, String message, Object... bindings) {
		// Unlike bind(String, ...), there is no further locale fallback; a missing key gives the
		// not-found text.
		I18nResourceContext rctx = getI18nResourceContext(locale);
		String msg = (String) rctx.get(message);
		if (msg == null || msg.isEmpty()) {
			return NLS.bind(Messages.message_not_found, message);
		} else {
			return NLS.bind(msg, bindings);
		}
	}
}
