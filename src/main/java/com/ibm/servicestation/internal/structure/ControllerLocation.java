package com.ibm.servicestation.internal.structure;

import com.ibm.servicestation.internal.web.WebContext;

import java.net.URL;

import org.eclipse.osgi.util.NLS;

/**
 * Locate a resource based on the request path and the context's controller name
 * 
 */
public class ControllerLocation extends ApplicationLocation {

	static final String COPYRIGHT =
	"Contoso Confidential\n" +
	"Technical Support Appliance Version 2 Release 9 Modification 0\n" +
	"(C) Copyright Contoso Ltd. 2011, 2021";
	
	public ControllerLocation(String pattern) {
		super(pattern+"/{0}");
	}

	/* (non-Javadoc)
	 * @see com.ibm.servicestation.internal.structure.ApplicationLocation#getResourceUrl(com.ibm.servicestation.internal.web.WebContext, java.lang.String)
	 */
	@Override
	protected URL getResourceUrl(WebContext ctx, String path) {
		return super.getResourceUrl(ctx, NLS.bind(path, ctx.getControllerName()));
	}
}
