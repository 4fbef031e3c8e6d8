/*
 * Collects reference-insertion handlers in an array and runs them in the order they were added.
 * Each handler receives the value returned by the one before it, so an inserted template value
 * passes through every handler in turn until one returns null. Extending Velocity's EventCartridge
 * lets it attach to a context like any other cartridge.
 */
package com.ibm.servicestation.internal.velocity;

import org.apache.velocity.app.event.EventCartridge;
import org.apache.velocity.app.event.EventHandler;
import org.apache.velocity.app.event.ReferenceInsertionEventHandler;

public class ChainedEventCartridge extends EventCartridge
{
	private static final String COPYRIGHT =
		"Acme Confidential\n" +
		"Service Station Version 1 Release 1\n" +
		"(C) Copyright Acme Ltd. 2011";
	
	private ReferenceInsertionEventHandler[] riHandlers;
	
	/**
	 * Each call copies the array into one a slot longer and appends, so run order matches
	 * registration order. A handler added twice runs twice. The method always reports true.
	 */
	public boolean addEventHandler(ReferenceInsertionEventHandler ev)
	{
		if (riHandlers == null) {
			riHandlers = new ReferenceInsertionEventHandler[] {ev};
		} else {
			ReferenceInsertionEventHandler[] ar = new ReferenceInsertionEventHandler[riHandlers.length + 1];
			System.arraycopy(riHandlers, 0, ar, 0, riHandlers.length);
			ar[riHandlers.length] = ev;
			riHandlers = ar;
		}
		return true;
	}

	@Override
	public Object referenceInsert(String reference, Object value) {
		if (riHandlers != null) {
			for (ReferenceInsertionEventHandler handler : riHandlers) {
				value = handler.referenceInsert(reference, value);
				if ( value == null )
					break;
			}
		}
		return value;
	}

	@Override
	public boolean removeEventHandler(EventHandler ev) 
	{
		return false;
	}

}
