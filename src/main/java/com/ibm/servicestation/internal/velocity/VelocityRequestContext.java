/*
 * Velocity context that reads from a web context's attributes but never writes to them: lookups
 * and key listing go to the web context, while put and remove change nothing and return null.
 * VelocityLiaison uses it as the inner context beneath a VelocityContext, so values a template
 * sets are stored in that outer context.
 */
package com.ibm.servicestation.internal.velocity;

import com.ibm.servicestation.web.IWebContext;

import java.util.Collection;
import java.util.Iterator;

import org.apache.velocity.context.Context;

public class VelocityRequestContext implements Context
{
	private static final String COPYRIGHT = 
			"Acme Confidential\n" +
			"Service Station Version 1 Release 1\n" +
			"(C) Copyright Acme Ltd. 2011";
	
	private IWebContext ctx;
	
	public VelocityRequestContext(IWebContext ctx) {
		this.ctx = ctx;
	}

	@Override
	public boolean containsKey(Object key)
	{
		// An attribute whose value is null counts as absent.
		if (key instanceof String)
			return ctx.getAttribute((String) key) != null;
		
		return false;
	}

	@Override
	public Object get(String key) 
	{
		// A null key returns null without reaching the web context.
		if (key instanceof String) 
			return ctx.getAttribute(key);
		
		return null;
	}

	@Override
	public Object[] getKeys() {
		return ctx.getAttributeNames();
	}

	@Override
	public Object put(String key, Object value) 
	{
		return null;
	}

	@Override
	public Object remove(Object key) 
	{
		return null;
	}

	private Object convert(Object o)
	{
		if (o instanceof Collection<?>) {
			Collection<?> c = (Collection<?>) o;
			if (c.isEmpty()) 
				o = null;
		} else if (o instanceof Iterable<?>) {
			Iterable<?> iterable = (Iterable<?>) o;
			Iterator<?> iter = iterable.iterator();
			if (iter != null && iter.hasNext()) 
				o = iter;
		}
		return o;
	}

}
