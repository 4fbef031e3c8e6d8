/*
 * Chains Velocity introspectors. Each lookup (iterator, method, property getter or setter) asks
 * the registered uberspectors in the order they were added and returns the first non-null answer,
 * or null when none answers or none is registered. init and setRuntimeLogger are forwarded to the
 * members present at call time, so a member added afterwards misses them. The method, getter,
 * setter, init and logger calls also print a trace line to standard output, with print formatting
 * the template position.
 */
package com.ibm.servicestation.internal.velocity;

import java.util.Iterator;

import org.apache.velocity.runtime.RuntimeLogger;
import org.apache.velocity.util.introspection.Info;
import org.apache.velocity.util.introspection.Uberspect;
import org.apache.velocity.util.introspection.UberspectLoggable;
import org.apache.velocity.util.introspection.VelMethod;
import org.apache.velocity.util.introspection.VelPropertyGet;
import org.apache.velocity.util.introspection.VelPropertySet;

public class ChainedUberspector implements Uberspect, UberspectLoggable
{
	private static final String COPYRIGHT = 
			"Acme Confidential\n" +
			"Service Station Version 1 Release 1\n" +
			"(C) Copyright Acme Ltd. 2011";
	/**
	 * Holds introspectors in lookup order. It stays null until the first addUberspector call,
	 * which is why every loop first checks it.
	 */
	private Uberspect[] uberspectors;

	public ChainedUberspector()
	{
		
	}
	
	/**
	 * Appends by copying into an array one longer, so earlier members keep priority. Always
	 * returns true.
	 */
	public boolean addUberspector(Uberspect uberspector) {
		if (uberspectors == null) {
			uberspectors = new Uberspect[] {uberspector};
		} else {
			Uberspect[] ar = new Uberspect[uberspectors.length + 1];
			System.arraycopy(uberspectors, 0, ar, 0, uberspectors.length);
			ar[uberspectors.length] = uberspector;
			uberspectors = ar;
		}
		return true;
	}

	@Override
	public Iterator<?> getIterator(Object obj, Info info) throws Exception {

		Iterator<?> viter = null;
		if (uberspectors != null) {
			for (Uberspect uberspector : uberspectors) {
				viter = uberspector.getIterator(obj, info);
				if (viter != null)
					break;
			}
		}
		return viter;
	}

	@Override
	public VelMethod getMethod(Object obj, String method, Object[] args, Info info) throws Exception {

		System.out.format("**** UBER_METHOD ****: obj=%s id=%s args=%s info=%s%n", obj, method, args,
				print(info));

		VelMethod vmeth = null;
		if (uberspectors != null) {
			for (Uberspect uberspector : uberspectors) {
				vmeth = uberspector.getMethod(obj, method, args, info);
				if (vmeth != null)
					break;
			}
		}
		return vmeth;
	}

	@Override
	public VelPropertyGet getPropertyGet(Object obj, String identifier, Info info) throws Exception {
		
		System.out.format("**** UBER_GET ****: obj=%s id=%s info=%s%n", obj, identifier,
				print(info));
		
		VelPropertyGet vget = null;
		if (uberspectors != null) {
			for (Uberspect uberspector : uberspectors) {
				vget = uberspector.getPropertyGet(obj, identifier, info);
				if (vget != null)
					break;
			}
		}
		return vget;
	}

	@Override
	public VelPropertySet getPropertySet(Object obj, String identifier, Object arg, Info info) throws Exception {

		System.out.format("**** UBER_SET ****: obj=%s id=%s arg=%s info=%s%n", obj, identifier, arg,
				print(info));
		
		VelPropertySet vset = null;
		if (uberspectors != null) {
			for (Uberspect uberspector : uberspectors) {
				vset = uberspector.getPropertySet(obj, identifier, arg, info);
				if (vset != null)
					break;
			}
		}
		return vset;
	}

	@Override
	public void init() throws Exception {

		System.out.println("**** UBER_INIT ****");

		if (uberspectors != null) {
			for (Uberspect uberspector : uberspectors) {
				uberspector.init();
			}
		}
	}

	@Override
	public void setRuntimeLogger(RuntimeLogger logger) {

		System.out.println("**** UBER_SET_LOGGER ****: " + logger);
		
		if (uberspectors != null) {
			for (Uberspect uberspector : uberspectors) {
				if(uberspector instanceof UberspectLoggable) {
					((UberspectLoggable) uberspector).setRuntimeLogger(logger);
				}
			}
		}
	}
	
	/**
	 * Returns null for a null Info, which the %s in the trace formats prints as "null".
	 */
	public String print(Info info)
	{
		if ( info != null ) {
			return String.format("Info [template=%s,line=%s,column=%s]", info.getTemplateName(),
				info.getLine(), info.getColumn());
		} else {
			return null;	
		}
	}
	
}
