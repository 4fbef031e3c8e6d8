/*
 * Supplies ResourcePath with the locations for a layout: the application's /app/layouts folder,
 * then the theme's /layouts folder, leaving out the plain /app folder that LayoutIncludePath
 * lists.
 */
package com.ibm.servicestation.internal.structure;

/**
 * Locate a resource as a layout 
 * 
 */
public class LayoutPath extends ResourcePath {

	static final String COPYRIGHT =
	"Contoso Confidential\n" +
	"Technical Support Appliance Version 2 Release 9 Modification 0\n" +
	"(C) Copyright Contoso Ltd. 2011, 2021";

	/**
	 * One static array shared by all instances and handed out unchanged by locations().
	 */
	private static final ResourceLocation[] LOCS = {
		new ApplicationLocation("/app/layouts"),
		new ThemeLocation("/layouts")
	};

	/* (non-Javadoc)
	 * @see com.ibm.servicestation.internal.structure.ResourcePath#locations()
	 */
	@Override
	protected ResourceLocation[] locations() {
		return LOCS;
	}

}
