/*
 * Describes where to send the client next: to a controller/action/entity route, to a URL, or back,
 * with an optional POST flag and query parameters, built fluently as the class comment shows. The
 * type field records which kind applies, and whichever setter ran last sets it, so the order of
 * calls decides the outcome.
 */
package com.ibm.servicestation.web;

import java.io.Serializable;
import java.util.Map;

/**
 * 
 * <pre>
 * setURL("http://host.example");
 * 
 * setActionName("someAction");
 * 
 * setControllerName("someController");
 * 
 * setEntityId("someEntity");
 * </pre>
 * 
 */
public final class Redirect implements Serializable, IWebConstants {

	public enum Type {
		ACTION, URL, BACK;
	}

	static final String COPYRIGHT = "Acme Confidential\n"
			+ "Technical Support Appliance Version 2 Release 11 Modification 0\n(C) Copyright Acme Corp. 2011, 2022";

	private static final long serialVersionUID = 10000L;

	private String controller;
	private String action;
	private String entityId;
	private String url;
	/**
	 * Defaults to ACTION, so a fresh Redirect names a route whose controller, action and entity
	 * are all null.
	 */
	private Type type = Type.ACTION;
	private boolean post;
	private Map<String, ?> params;

	public Redirect action(String aActionName) {
		setActionName(aActionName);
		return this;
	}

	public Redirect back() {
		type = Type.BACK;
		return this;
	}

	public Redirect controller(String aControllerName) {
		setControllerName(aControllerName);
		return this;
	}

	public Redirect entityId(String aEntityId) {
		setEntityId(aEntityId);
		return this;
	}

	public String getActionName() {
		return action;
	}

	public String getControllerName() {
		return controller;
	}

	public String getEntityId() {
		return entityId;
	}

	public Map<String, ?> getParams() {
		return params;
	}

	public Type getType() {
		return type;
	}

	public String getURL() {
		return url;
	}

	public boolean isPost() {
		return post;
	}

	public Redirect post() {
		setPost(true);
		return this;
	}

	public Redirect query(Map<String, ?> aParams) {
		setQuery(aParams);
		return this;
	}

	/**
	 * The route setters switch type back to ACTION without clearing url, so url(x).action(y) ends
	 * as an ACTION redirect while getURL still returns x.
	 */
	public void setActionName(String aActionName) {
		type = Type.ACTION;
		action = aActionName;
	}



	public void setControllerName(String aControllerName) {
		type = Type.ACTION;
		controller = aControllerName;
	}

	public void setEntityId(String aEntityId) {
		type = Type.ACTION;
		entityId = aEntityId;
	}

	public void setPost(boolean aPost) {
		post = aPost;
	}

	/**
	 * params is serialized with the redirect, so the map and its values must be serializable for
	 * that to succeed. Like post, setting it leaves type unchanged.
	 */
	public void setQuery(Map<String, ?> aParams) {
		params = aParams;
	}

	public void setURL(String aUrl) {
		type = Type.URL;
		url = aUrl;
	}

	public Redirect url(String aUrl) {
		setURL(aUrl);
		return this;
	}
}
