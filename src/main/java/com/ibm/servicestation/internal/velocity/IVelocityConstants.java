/*
 * Shared names for Velocity context attributes and the global macro library path, inherited by the
 * classes that implement this interface.
 */
package com.ibm.servicestation.internal.velocity;

public interface IVelocityConstants
{
	String COPYRIGHT =
			"Licensed Materials - Property of Acme\n" +
			"\n" +
			"(C) Copyright Acme Ltd. 2011. All Rights Reserved.\n" +
			"\n" +
			"US Government Users Restricted Rights - Use, duplication or\n" +
			"disclosure restricted by GSA ADP Schedule Contract with Acme Ltd.";
 
	/* Velocity context attributes */
	
	String I18N_ATTR = "i18n";
	
	String THEME_ATTR = "theme";
	
	String FLASH_ATTR = "flash";

	String WEB_CONTEXT_ATTR = "web.context";

	/**
	 * VelocityLiaison stores the Application on the engine under this key, and
	 * VelocityResourceLoader.getApplication reads it back with the same key.
	 */
	String APPLICATION_ATTR = "web.application";
	
	String GLOBAL_VM_LIBRARY = "/app/global_library.vtl";
	
}
