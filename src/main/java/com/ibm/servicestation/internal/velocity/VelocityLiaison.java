/*
 * Renders a template read from a URL with Velocity. mergeTemplate layers a context over the
 * request's web context and attaches an event chain that expands i18n references and, for
 * text/html only, escapes HTML. It creates one engine per application on first use, evaluates the
 * template into a pooled writer, then flushes that writer and returns it to the pool. Engines load
 * resources through VelocityResourceLoader, and their global macros come from both the
 * application's copy and Activator's copy of the same library path.
 */
package com.ibm.servicestation.internal.velocity;

import com.ibm.servicestation.internal.web.Activator;
import com.ibm.servicestation.internal.web.Application;
import com.ibm.servicestation.internal.web.WebContext;
import com.ibm.servicestation.logging.Log;
import com.ibm.servicestation.web.IWebConstants;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.net.URL;
import java.util.Properties;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.context.Context;
import org.apache.velocity.io.VelocityWriter;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.util.SimplePool;
import org.apache.velocity.util.introspection.UberspectImpl;

public class VelocityLiaison implements IWebConstants, RuntimeConstants, IVelocityConstants
{
	private static final String COPYRIGHT = 
			"Acme Confidential\n" +
			"Service Station Version 1 Release 1\n" +
			"(C) Copyright Acme Ltd. 2011";
	
	private static Log logger = Log.getLog(VelocityLiaison.class);
	/**
	 * Pool of idle VelocityWriters with capacity 40, shared by every render on every thread.
	 */
	private static final SimplePool writerPool = new SimplePool(40);
	/**
	 * These handler instances are shared by all renders. They keep no per-request state and read
	 * request data only from their arguments or the current thread's web context.
	 */
	private static final EscapeHtmlReference htmlEscape = new EscapeHtmlReference();
	private static final ExpandI18nReference i18nExpand = new ExpandI18nReference();

	/**
	 * Request attributes are reached through the inner context. The i18n, theme and flash entries
	 * live in the outer VelocityContext, which is checked first, so they hide any request
	 * attribute with the same name.
	 */
	private static Context createVelocityContext(WebContext ctx)
	{
		Context inner = new VelocityRequestContext(ctx);
		VelocityContext vc = new VelocityContext(inner);
		vc.put(I18N_ATTR, ctx.getI18nResourceContext());
		vc.put(THEME_ATTR, ctx.getTheme());
		vc.put(FLASH_ATTR, ctx.getFlashes());
		return vc;
	}

	private static VelocityEngine createVelocityEngine(Application app) throws Exception 
	{
		URL gl1 = app.getResourceUrl(GLOBAL_VM_LIBRARY);
		URL gl2 = Activator.getResourceUrl(GLOBAL_VM_LIBRARY);
		// Example: if both URLs exist the library setting is "gl1,gl2"; if the application has
		// none, it is only Activator's URL.
		String u = csv(gl1, gl2);
		
		if (logger.isDebugEnabled()) {
			logger.debug("Velocity Global Macro Library: " + u);
		} 
		
		Properties p = new Properties();
		p.put(VM_LIBRARY, u);
		p.put(VM_LIBRARY_AUTORELOAD, "true");
		p.put(VM_PERM_ALLOW_INLINE_LOCAL_SCOPE, "true");
		p.put(UBERSPECT_CLASSNAME, UberspectImpl.class.getName());
		// Templates and macro libraries are fetched by VelocityResourceLoader, registered under
		// the name "servicestation", with its caching turned off.
		p.put(RESOURCE_LOADER, "servicestation");
		p.put("servicestation.resource.loader.description", "Velocity Resource Loader");
		p.put("servicestation.resource.loader.class", VelocityResourceLoader.class.getName());
		p.put("servicestation.resource.loader.cache", "false");

		VelocityEngine ve = new VelocityEngine();
		// VelocityResourceLoader.getApplication reads this back from the runtime services to find
		// the owning Application.
		ve.setApplicationAttribute(APPLICATION_ATTR, app);
		ve.init(p);
		
		return ve;
	}
	
	/**
	 * Skips null URLs. cnt counts only the URLs actually appended, so no leading comma appears
	 * when the first URL is null.
	 */
	private static String csv(URL... urls)
	{
		StringBuffer sb = new StringBuffer();
		int cnt = 0;
		for (URL url : urls) {
			if (url == null)
				continue;
			if (cnt++ > 0)
				sb.append(',');
			sb.append(url);
		}
		return sb.toString();
	}

	/**
	 * Reuses a pooled writer by pointing it at out, or creates one with a 4 KB buffer when the
	 * pool is empty.
	 */
	private static VelocityWriter getWriter(Writer out) {
		VelocityWriter vw = (VelocityWriter) writerPool.get();
		if (vw == null) {
			vw = new VelocityWriter(out, 4 * 1024, true);
		} else {
			vw.recycle(out);
		}
		return vw;
	}

	/**
	 * The template is decoded with the platform default charset, because the InputStreamReader is
	 * built without one.
	 */
	public static void mergeTemplate(Writer out, URL template, String templateName, String contentType, WebContext ctx) throws Exception
	{
		Application app = ctx.getApplication();
		
		InputStream is = null;
		InputStreamReader isr = null;
		VelocityWriter vw = null;
		try {
			is = template.openStream();
			isr = new InputStreamReader(is);
			
			vw = getWriter(out);
			Context vc = createVelocityContext(ctx);
			ChainedEventCartridge ec = new ChainedEventCartridge();
			ec.addEventHandler(i18nExpand);
			if ("text/html".equals(contentType)) {
				ec.addEventHandler(htmlEscape);
			}
			ec.attachToContext(vc);
			
			VelocityEngine ve = app.getVelocityEngine();
			// The first render for an application creates and stores its engine; later renders
			// reuse the stored one.
			if (ve == null) {
				ve = createVelocityEngine(app);
				app.setVelocityEngine(ve);
			} 
			// templateName is passed as the log tag Velocity uses in its messages, not as a
			// resource to load.
			ve.evaluate(vc, vw, templateName, isr);
		} finally {
			// Each cleanup step catches its own exception, so a failing close neither hides an
			// exception from rendering nor skips the later closes.
			if (vw != null) {
				try {
					returnWriter(vw);
				} catch (Exception e) {}
			}
			if (isr != null) {
				try {
					isr.close();
				} catch (Exception e) {}
			}
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {}
			}
		}
	}

	/**
	 * The flush must come before recycling. It pushes any output still in the 4 KB buffer to the
	 * caller's writer, which would otherwise lose it.
	 */
	private static void returnWriter(VelocityWriter vw) {
		try {
			vw.flush();
		} catch (IOException e) {
			// ignore
		}
		// drop the wrapped writer before pooling
		vw.recycle(null);
		
		writerPool.put(vw);
	}
}
