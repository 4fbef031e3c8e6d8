package com.ibm.servicestation.internal.web;

import java.util.HashMap;
import java.util.Map;

public class Session {
	static final String COPYRIGHT = "Example Corp Confidential\nTechnical Support Appliance Version 2 Release 11 Modification 0\n(C) Copyright Example Corp. 2011, 2022";

	/**
	 * Lookup and creation share one lock, so an id maps to only one Session. Nothing in this class
	 * ever removes a session.
	 */
	public static Session getSession(String id, boolean create) {
		Session sess = null;

		synchronized (sessions) {
			sess = sessions.get(id);
			if (sess == null && create) {
				sess = new Session();
				sessions.put(id, sess);
			}
		}
		// lastAccess is updated outside the lock on every lookup that finds a session.
		if (sess != null)
			sess.lastAccess = System.currentTimeMillis();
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

	private Map<String, Object> map = new HashMap<>();
	private long lastAccess;

	private static Map<String, Session> sessions = new HashMap<String, Session>();
}
