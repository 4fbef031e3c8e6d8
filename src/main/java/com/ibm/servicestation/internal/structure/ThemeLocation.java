/*
 * Resolves a resource path through the theme held by the web context instead of the application,
 * returning no URL when the context has no theme.
 */
package com.ibm.servicestation.internal.structure;

import com.ibm.servicestation.internal.web.Theme;
import com.ibm.servicestation.internal.web.WebContext;

import java.net.URL;

/**
 * Locate a resource within the context's theme.
 * 
 */
public class ThemeLocation extends ResourceLocation {

	static final String COPYRIGHT =
	"Contoso Confidential\n" +
	"Technical Support Appliance Version 2 Release 9 Modification 0\n" +
	"(C) Copyright Contoso Ltd. 2011, 2021";
	
	/**
	 * The pattern goes to ResourceLocation unchanged, unlike ControllerLocation, which appends
	 * "/{0}" for the controller name.
	 */
	public ThemeLocation(String pattern) {
		super(pattern);
	}

	/* (non-Javadoc)
	 * @see com.ibm.servicestation.internal.structure.ResourceLocation#getResourceUrl(com.ibm.servicestation.internal.web.WebContext, java.lang.String)
	 */
	@Override
	protected URL getResourceUrl(WebContext ctx, String path) {
		// The path is passed to the theme exactly as received; with no theme set, the method
		// returns null instead of failing.
		Theme theme = ctx.getTheme();
		if( theme != null ) {
			return theme.getResourceUrl(path);
		}
		return null;
	}
}
