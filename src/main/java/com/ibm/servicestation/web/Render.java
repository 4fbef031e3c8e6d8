/*
 * Describes the response a controller produces: a view chosen by controller and action names (type
 * NONE), or direct content from a file, URL, text, DOM document or byte array, with an HTTP status
 * and content type. Each content setter sets type to its own kind and the action setters reset it
 * to NONE. The last such call decides what getType reports, while values from earlier calls stay
 * stored. Status, content type and the response-required flag are independent of type.
 */
package com.ibm.servicestation.web;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;

/**
 * Render
 * 
 */
public final class Render implements IWebConstants {

	public enum Type {
		NONE, FILE, URL, TEXT, DOCUMENT, BYTES;
	}

	static final String COPYRIGHT = "Acme Confidential\n" + "Technical Support Appliance Version 2 Release 11 Modification 0\n(C) Copyright Acme Corp. 2011, 2022";

	// responseRequired : whether a response should be sent after rendering.
	private boolean responseRequired_ = false;
	private String action;
	private String controller;
	/**
	 * Starts at 200, so a render that never calls status reports success.
	 */
	private int status = HttpServletResponse.SC_OK;
	private String contentType;
	private File file;
	private URL url;
	private Document doc;
	private String text;
	private byte[] bytes;
	private Type type = Type.NONE;

	/**
	 * These are named values for setResponseRequired; NO_RESPONSE matches the field's false
	 * default.
	 */
	public static final boolean NO_RESPONSE = false;
	public static final boolean SEND_RESPONSE = true;

	public Render action(String aActionName) {
		setActionName(aActionName);
		return this;
	}

	public Render action(String aControllerName, String aActionName) {
		setActionName(aControllerName, aActionName);
		return this;
	}

	public Render bytes(byte[] someBytes) {
		setBytes(someBytes);
		return this;
	}

	public Render contentType(String aContentType) {
		setContentType(aContentType);
		return this;
	}

	public Render document(Document aDoc) {
		setDocument(aDoc);
		return this;
	}

	public Render file(File aFile) {
		setFile(aFile);
		return this;
	}

	/**
	 * Only wraps the name in a File, and no check that it exists happens here.
	 */
	public Render file(String aFileName) {
		setFile(new File(aFileName));
		return this;
	}

	public String getActionName() {
		return action;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public String getContentType() {
		return contentType;
	}

	public String getControllerName() {
		return controller;
	}

	public Document getDocument() {
		return doc;
	}

	public File getFile() {
		return file;
	}

	public boolean getResponseRequired() {
		return responseRequired_;
	}

	public int getStatus() {
		return status;
	}

	public int getStatusCode() {
		return status;
	}

	public String getText() {
		return text;
	}

	public Type getType() {
		return type;
	}

	public URL getURL() {
		return url;
	}

	public Render setResponseRequired(boolean responseRequired) {
		this.responseRequired_ = responseRequired;
		return this;
	}

	/**
	 * The one-argument form changes only action and keeps any controller set earlier, while the
	 * two-argument form replaces both.
	 */
	public void setActionName(String aActionName) {
		type = Type.NONE;
		action = aActionName;
	}

	public void setActionName(String aControllerName, String aActionName) {
		type = Type.NONE;
		controller = aControllerName;
		action = aActionName;
	}

	public void setBytes(byte[] value) {
		type = Type.BYTES;
		bytes = value;
	}

	public void setContentType(String aContentType) {
		contentType = aContentType;
	}

	public void setDocument(Document aDoc) {
		type = Type.DOCUMENT;
		doc = aDoc;
	}

	public void setFile(File aFile) {
		type = Type.FILE;
		file = aFile;
	}

	public void setStatusCode(int aStatusCode) {
		status = aStatusCode;
	}

	public void setText(String aText) {
		type = Type.TEXT;
		text = aText;
	}

	/**
	 * type is set before parsing, so a malformed string raises MalformedURLException with type
	 * already URL and url still holding its previous value, possibly null.
	 */
	public void setURL(String aUrl) throws MalformedURLException {
		type = Type.URL;
		url = new URL(aUrl);
	}

	public void setURL(URL aUrl) {
		type = Type.URL;
		url = aUrl;
	}

	public Render status(int aStatusCode) {
		setStatusCode(aStatusCode);
		return this;
	}

	public Render text(String aText) {
		setText(aText);
		return this;
	}

	/**
	 * Lists only action, contentType, file, responseRequired_, status, text, type and url, so
	 * controller, document and bytes do not appear.
	 */
	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append("Render [action=");
		s.append(action);
		s.append(", contentType=");
		s.append(contentType);
		s.append(", file=");
		s.append(file);
		s.append(", responseRequired_=");
		s.append(responseRequired_);
		s.append(", status=");
		s.append(status);
		s.append(", text=");
		s.append(text);
		s.append(", type=");
		s.append(type);
		s.append(", url=");
		s.append(url);
		s.append("]");
		return s.toString();
	}

	public Render url(String aUrl) throws MalformedURLException {
		setURL(aUrl);
		return this;
	}

	public Render url(URL aUrl) {
		setURL(aUrl);
		return this;
	}
}
