/*
 * Gives IWebContextListener an empty contextCleanup, so subclasses override it only when they have
 * cleanup to do.
 */
package com.ibm.servicestation.web;

public abstract class WebContextListener implements IWebContextListener {

	static final String COPYRIGHT = "Acme Confidential\n"
			+ "Technical Support Appliance Version 2 Release 11 Modification 0\n(C) Copyright Acme Corp. 2011, 2022";

	@Override
	public void contextCleanup(IWebContext context) {
	}
}
