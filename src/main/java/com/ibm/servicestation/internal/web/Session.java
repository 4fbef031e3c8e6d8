package com.ibm.servicestation.internal.web;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Session {
	static final String COPYRIGHT = "Example Corp Confidential\nTechnical Support Appliance Version 2 Release 11 Modification 0\n(C) Copyright Example Corp. 2011, 2022";

	/** A session not looked up for this long (30 minutes) is removed. */
	private static final long TIMEOUT = 30 * 60 * 1000L;

	/**
	 * Lookup and creation share one lock, so an id maps to only one Session. Each lookup first
	 * removes the sessions idle for longer than TIMEOUT.
	 */
	public static Session getSession(String id, boolean create) {
		Session sess = null;

		synchronized (sessions) {
			long now = System.currentTimeMillis();
			sessions.values().removeIf(s -> now - s.lastAccess > TIMEOUT);
			sess = sessions.get(id);
			if (sess == null && create) {
				sess = new Session();
				sessions.put(id, sess);
			}
			// lastAccess is updated under the lock on every lookup that finds a session.
			if (sess != null)
				sess.lastAccess = now;
		}
		return sess;
	}

	private Session() {
	}

	public Object getAttribute(String name) {
		return this.map.get(name);
	}

	public void setAttribute(String name, Object value) {
		if (value == null) {
			this.map.remove(name);
		} else {
			this.map.put(name, value);
		}
	}

	private Map<String, Object> map = Collections.synchronizedMap(new HashMap<>());
	private long lastAccess;

	private static Map<String, Session> sessions = new HashMap<String, Session>();
}
