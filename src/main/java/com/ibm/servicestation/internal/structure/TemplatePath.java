/*
 * Template paths resolve against one application location, /app/views, which this subclass hands
 * to ResourcePath through its locations() override.
 */
package com.ibm.servicestation.internal.structure;

public class TemplatePath extends ResourcePath {

	static final String COPYRIGHT =
			"Sample Vendor Confidential\n" +
					"Technical Support Appliance Version 2 Release 5 Modification 0\n" +
					"(C) Copyright Sample Vendor Ltd. 2011, 2019";

	/**
	 * Built once, so every locations() call returns this same one-element array instance.
	 */
	private static final ResourceLocation[] LOCS = { new ApplicationLocation("/app/views") };

	@Override
	protected ResourceLocation[] locations() {
		return LOCS;
	}

}
