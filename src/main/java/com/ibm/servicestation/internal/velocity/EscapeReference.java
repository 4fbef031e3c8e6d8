/*
 * Base for reference-insertion handlers that rewrite inserted values through a subclass's escape
 * method. An optional regular expression limits which references get escaped.
 */
package com.ibm.servicestation.internal.velocity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.velocity.app.event.ReferenceInsertionEventHandler;

public abstract class EscapeReference implements ReferenceInsertionEventHandler
{
	private static final String COPYRIGHT = 
			"Acme Confidential\n" +
			"Service Station Version 1 Release 1\n" +
			"(C) Copyright Acme Ltd. 2011";
	
	/**
	 * When null (no-arg constructor), every non-null value is escaped. Otherwise only references
	 * the pattern matches in full are escaped, since Matcher.matches requires the whole string to
	 * match.
	 */
	private Pattern pattern;
	
	public EscapeReference()
	{
	}
	
	public EscapeReference(String regex) throws PatternSyntaxException {
		this(Pattern.compile(regex));
	}
	
	public EscapeReference(Pattern pattern)
	{
		this.pattern = pattern;
	}

	@Override
	public Object referenceInsert(String reference, Object value) {
		// Null values are returned without reaching escape, so subclasses may assume a non-null
		// argument.
		if (value == null)
			return value;
		
		if (pattern == null || match(reference)) {
			value = escape(value);
		}
		
		return value;
	}
	
	private boolean match(String reference) {
		Matcher m = pattern.matcher(reference);
		return m.matches();
	}

	protected abstract Object escape(Object value);

}
