/*
 * HTML-escapes values inserted into templates through HttpHelper, except for references whose text
 * ends with "_noencode}", which pass through untouched.
 */
package com.ibm.servicestation.internal.velocity;

import com.ibm.servicestation.web.utils.HttpHelper;

public class EscapeHtmlReference extends EscapeReference
{
	private static final String COPYRIGHT = 
			"Acme Confidential\n" +
			"Service Station Version 1 Release 1\n" +
			"(C) Copyright Acme Ltd. 2011";

	public EscapeHtmlReference()
	{
		
	}
	
	@Override
	public Object referenceInsert(String reference, Object value)
	{
		// Matches against the literal reference text. "${name_noencode}" is left unescaped, while
		// "$name_noencode" without braces does not end in "}" and is escaped.
		if (reference.endsWith("_noencode}")) 
			return value;
		
		 return super.referenceInsert(reference, value);
	}
	 
	@Override
	protected Object escape(Object value) 
	{
		// value is non-null here, because the base class returns null values before calling
		// escape.
		return HttpHelper.escape4Html(value.toString());
	}
}
