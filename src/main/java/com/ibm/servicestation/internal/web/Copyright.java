/*
 * Holds two constant notice texts, a short and a long form, for other code to reference.
 */
package com.ibm.servicestation.internal.web;

public class Copyright {
	public static final String IBM_COPYRIGHT_SHORT =
			"IBM Confidential\n"
			+ "Service Station Version 1 Release 1\n"
			+ "(C) Copyright IBM Corp. 2011";

	/**
	 * Standalone newline pieces insert blank lines between paragraphs.
	 */
	public static final String IBM_COPYRIGHT =
			"Licensed Materials - Property of IBM\n"
			+ "\n"
			+ "(C) Copyright IBM Corp. 2011. All Rights Reserved.\n"
			+ "\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
}
