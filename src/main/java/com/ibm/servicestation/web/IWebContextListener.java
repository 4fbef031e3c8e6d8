/*
 * Callback contract that receives an IWebContext through contextCleanup, registered with
 * IWebContext.addListener.
 */
package com.ibm.servicestation.web;

/**
 * Web context event listener
 * 
 */
public interface IWebContextListener {
	static final String COPYRIGHT = "Acme Confidential\n"
			+ "Technical Support Appliance Version 2 Release 11 Modification 0\n(C) Copyright Acme Corp. 2011, 2022";

	public void contextCleanup(IWebContext context);
}
