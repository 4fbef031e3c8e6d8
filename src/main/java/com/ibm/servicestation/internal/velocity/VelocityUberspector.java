/*
 * Uberspector chain preloaded with Velocity's default UberspectImpl, plus a built-in "empty"
 * property: $x.empty is true when a collection or iterable has no elements, and true for any other
 * object.
 */
package com.ibm.servicestation.internal.velocity;

import java.util.Collection;
import java.util.Iterator;

import org.apache.velocity.util.introspection.Info;
import org.apache.velocity.util.introspection.UberspectImpl;
import org.apache.velocity.util.introspection.VelPropertyGet;

public class VelocityUberspector extends ChainedUberspector
{
	private static final String COPYRIGHT = 
			"Acme Confidential\n" +
			"Service Station Version 1 Release 1\n" +
			"(C) Copyright Acme Ltd. 2011";
	
	public VelocityUberspector()
	{
		addUberspector(new UberspectImpl());
	}

	@Override
	public VelPropertyGet getPropertyGet(Object obj, String identifier, Info info) throws Exception {
		
		VelPropertyGet vget = super.getPropertyGet(obj, identifier, info);
		// The chained lookup still runs first, but for "empty" its result is replaced, so this
		// overrides any getter the object itself provides for that name.
		if ("empty".equals(identifier)) {
			vget = new VelPropertyGet(){
				public String getMethodName() {
					return "empty";
				}
				public Object invoke(Object o) throws Exception {
					// Examples: an empty list yields true and a one-element list false. A String
					// or null yields true, because b starts as true and neither branch applies.
					boolean b = true;
					if (o instanceof Collection<?>) {
						Collection<?> c = (Collection<?>) o;
						b = c.isEmpty();
					} else if (o instanceof Iterable<?>) {
						Iterable<?> iterable = (Iterable<?>) o;
						Iterator<?> iter = iterable.iterator();
						b = iter == null || !iter.hasNext();
					}
					
					System.out.println("----> Invoking ----> " + o + " : " + b);
					return b;
				}
				// Reported as not cacheable, so Velocity does not keep this getter in its
				// introspection cache.
				public boolean isCacheable() {
					return false;
				}
			};
		}
		return vget;
	}
	
	
}
