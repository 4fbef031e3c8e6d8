/*
 * Velocity resource loader that serves template text from the current thread's web context or from
 * URLs. The name "yeild.content" maps to the context's yeildContent, names containing "://" are
 * opened as URLs, and all other names go to yeildStream. A lookup never throws
 * ResourceNotFoundException: errors are logged and an empty stream is returned, so a missing
 * template renders as no output. Every resource reports a modification time of 0 and reports
 * itself as modified.
 */
package com.ibm.servicestation.internal.velocity;

import com.ibm.servicestation.internal.web.Application;
import com.ibm.servicestation.internal.web.WebContext;
import com.ibm.servicestation.logging.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.commons.collections.ExtendedProperties;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.runtime.resource.Resource;
import org.apache.velocity.runtime.resource.loader.ResourceLoader;

public class VelocityResourceLoader extends ResourceLoader implements IVelocityConstants
{
	private static final String COPYRIGHT = 
			"Acme Confidential\n" +
			"Service Station Version 1 Release 1\n" +
			"(C) Copyright Acme Ltd. 2011";

	private static Log logger = Log.getLog(VelocityResourceLoader.class);
	/**
	 * One shared instance is enough, because read always returns -1 and the stream holds no state.
	 */
	private static final InputStream EMPTY_STREAM = new EmptyInputStream();

	public VelocityResourceLoader()
	{
		
	}
	
	/**
	 * Returns the Application that VelocityLiaison put on the engine under APPLICATION_ATTR when
	 * it created the engine.
	 */
	public Application getApplication() 
	{
		return (Application)rsvc.getApplicationAttribute(APPLICATION_ATTR);
	}

	@Override
	public void init(ExtendedProperties props) 
	{
		//This method may be called once per resource loader AFTER it is instantiated
		//but BEFORE it is used for the first time.
	}
	  
	@Override
	public long getLastModified(Resource res) 
	{
		return 0L;
	}

	@Override
	public boolean isSourceModified(Resource res) 
	{
		return true;
	}
	
	@Override
	public InputStream getResourceStream(String name) throws ResourceNotFoundException
	{
		if (logger.isDebugEnabled()) {
			logger.debug("L@@King for resource stream: " + name);
		}
		
		InputStream is = null;
		// Catching Throwable covers a missing web context (the IllegalStateException from
		// getWebContext), malformed URLs and I/O failures alike.
		try {
			if ("yeild.content".equals(name)) {
				is = getWebContext().yeildContent();
			} else if(name.contains("://")) {
				is = new URL(name).openStream();
			} else {
				is = getWebContext().yeildStream(name);
			}
		} catch (Throwable t) {
			logger.warn(t.getMessage(), t);
		}

		// A null stream returned by the web context also falls through to EMPTY_STREAM.
		if (is != null) {
			return is;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Resource not found: " + name);
		}

		return EMPTY_STREAM;
	}

	/**
	 * Throws when no web context is bound to the calling thread, so lookups work only on threads
	 * rendering for a request.
	 */
	private WebContext getWebContext()
	{
		WebContext ctx = WebContext.getCurrentThreadWebContext();
		if (ctx == null) 
			throw new IllegalStateException("Web context not found");
		
		return ctx;
	}
	
	public static class EmptyInputStream extends InputStream 
	{
		@Override
		public int read() throws IOException {
			return -1;
		}
	}
}
