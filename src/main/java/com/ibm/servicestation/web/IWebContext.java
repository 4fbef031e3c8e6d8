/*
 * Defines the per-request view a controller works through: parameters, headers, multipart parts,
 * request and session attributes, locale, message binding, and the Flash, Redirect and Render
 * objects that carry the outcome. It extends IWebConstants so the shared keys and defaults are in
 * scope. IWebContextListener instances register through addListener and receive this context in
 * contextCleanup.
 */
package com.ibm.servicestation.web;

import java.io.IOException;
import java.net.URL;
import java.security.Principal;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Web context
 * 
 */
public interface IWebContext extends IWebConstants {
	static final String COPYRIGHT = "Acme Confidential\n"
			+ "Technical Support Appliance Version 2 Release 11 Modification 0\n(C) Copyright Acme Corp. 2011, 2022";

	public void addListener(IWebContextListener listener);

	public String bind(String text, Object... args);

	public String bind(Locale locale, String text, Object... args);

	public Flash flash();

	public String getActionName();

	public Object getAttribute(String name);

	public Object getAttribute(String name, Object defaultValue);

	public String[] getAttributeNames();

	public String getCharacterEncoding();

	public String getControllerName();

	public String getEntityId();

	public String getHeader(String name);

	public String[] getHeaderNames();

	public Locale getLocale();

	public String getMimeType(String path);

	public String getParameter(String name);

	public String getParameter(String name, String defaultValue);

	public String[] getParameterNames();

	public String[] getParameters(String name);

	public IFormPart getPart(String name) throws IOException;

	public String[] getPartNames() throws IOException;

	/**
	 * getRequest and getSession expose the underlying servlet objects, which callers can reach
	 * past the narrower accessors around them.
	 */
	public HttpServletRequest getRequest();

	public String getRequestURI();

	public URL getRequestURL();

	public HttpSession getSession();

	public Object getSessionAttribute(String name);

	public Object getSessionAttribute(String name, Object defaultValue);

	public Principal getUserPrincipal();

	public boolean isMultipartContent();

	public Redirect redirect();

	public Redirect getRedirect();

	// Clears the pending redirect.
	public void clearRedirect();

	public Render render();

	public Object setAttribute(String name, Object value);

	public Object setSessionAttribute(String name, Object value);

	public void setEntityId(String entityId);

}
