/*
 * Replaces an inserted string value that contains an i18n reference with whatever the current
 * thread's web context binds for that key. All other values pass through unchanged.
 */
package com.ibm.servicestation.internal.velocity;

import com.ibm.servicestation.internal.web.WebContext;

import org.apache.velocity.app.event.ReferenceInsertionEventHandler;

public class ExpandI18nReference implements ReferenceInsertionEventHandler, IVelocityConstants
{
	private static final String COPYRIGHT = 
			"Acme Confidential\n" +
			"Service Station Version 1 Release 1\n" +
			"(C) Copyright Acme Ltd. 2011";

	private static final String PRE = "${" + I18N_ATTR + ".";
	private static final String POST = "}";

	public ExpandI18nReference()
	{
		
	}
	
	@Override
	public Object referenceInsert(String ref, Object value) 
	{
		// Any failure, including a missing web context on this thread, is swallowed and the
		// original value is returned.
		try {
			if (value instanceof String) {
				String s = (String) value;
				// Example: for "Hi ${i18n.greeting}!", p points at "${", q at the next "}", and
				// "greeting" goes to bind. The bound object replaces the whole string, including
				// "Hi " and "!". Only the first such reference is used.
				int p = s.indexOf(PRE);
				if (p > -1) {
					int q = s.indexOf(POST, p);
					if (q > -1) {
						WebContext ctx = WebContext.getCurrentThreadWebContext();
						value = ctx.bind(s.substring(p + PRE.length(), q));  
					}
				}
			}
		} catch (Throwable t) {
			//ignore
		}
		return value;
	}

}
