/*
 * Gathers string constants shared by the web layer: default theme, controller and action names,
 * create/show/edit/list/new action names, MIME types, attribute keys, CSRF settings and credential
 * markers. Interface fields are implicitly public static final. Redirect and Render implement this
 * interface and IWebContext extends it, so they use the names unqualified.
 */
package com.ibm.servicestation.web;

/**
 * Web constants
 * 
 */
public interface IWebConstants {
	static final String COPYRIGHT = "Acme Confidential\n"
			+ "Technical Support Appliance Version 2 Release 11 Modification 0\n(C) Copyright Acme Corp. 2011, 2022";

	public static final String DEFAULT_THEME = "default";
	public static final String DEFAULT_CONTROLLER = "main";
	public static final String DEFAULT_ACTION = "index";
	public static final String MULTI_ACTION = "default";
	/**
	 * ISO-8859-1 maps each byte to exactly one character, so decoding arbitrary bytes with it
	 * never fails.
	 */
	public static final String DEFAULT_ENCODING = "ISO-8859-1";
	public static final String CREATE_ACTION = "create";
	public static final String SHOW_ACTION = "show";
	public static final String EDIT_ACTION = "edit";
	public static final String LIST_ACTION = "list";
	public static final String NEW_ACTION = "new";
	public static final String MIME_APPLICATION_PDF = "application/pdf";
	public static final String MIME_APPLICATION_ZIP = "application/zip";
	public static final String MIME_APPLICATION_XML = "application/xml";
	public static final String MIME_APPLICATION_JSON = "application/json";
	public static final String MIME_IMAGE_GIF = "image/gif";
	public static final String MIME_IMAGE_PNG = "image/png";
	public static final String MIME_IMAGE_SVG = "image/svg+xml";
	public static final String MIME_IMAGE_JPEG = "image/jpeg";
	public static final String MIME_TEXT_HTML = "text/html";
	public static final String MIME_TEXT_PLAIN = "text/plain";
	public static final String MIME_TEXT_CSS = "text/css";
	public static final String MIME_TEXT_CSV = "text/csv";
	public static final String MIME_BYTES = "application/octet-stream";
	/**
	 * MIME_BYTES and MIME_UNKNOWN hold the same value, so a client cannot tell the two apart.
	 */
	public static final String MIME_UNKNOWN = "application/octet-stream";

	public static final String REQUEST = "req";
	public static final String RESPONSE = "res";
	public static final String APP_CONTEXT = "appctx";
	public static final String WEB_CONTEXT = "webctx";
	public static final String USER_PRINCIPAL = "userPrincipal";
    public static final String FAILED_ATTEMPTS = "failedAttempts";
    public static final String MAX_ATTEMPTS = "maxAttempts";
	public static final String USER_AUTHORIZATION = "userAuthorization";
	public static final String TSA_PRODUCT_VERSION_ATTR = "tsaProductVersion";
	public static final String NAVIGATOR = "navigator";
	public static final String THEME_NAME = "themeName";
	public static final String RESOURCE_PATH = "resourcePath";
	public static final String IMAGES_PATH = "imagesPath";
	public static final String SERVLET_PATH = "servletPath";
	public static final String CONTROLLER_PATH = "controllerPath";
	public static final String ACTION_PATH = "actionPath";
	public static final String CONTROLLER_NAME = "controllerName";
	public static final String ACTION_NAME = "actionName";
	public static final String ENTITY_ID = "entityId";
	public static final String READONLY_ATTR = "readonly";
  public static final String NO_CACHE_ATTR = "nocache";
	public static final String BODY_CLASS_ATTR = "bodyClass";
	// Cross-site request forgery protection
	public static final String HTTP_METHOD_POST = "POST";
	public static final String CSRF_TOKEN = "CSRFToken";
	public static final String SECURITY_ACTION = "admin/security";
	public static final String BASIC_LABELS_ACTION = "i18n/getI18nBasicLabels";
	public static final String CSRF_TOKEN_REQUIRED = "CSRFTokenRequired";
	/**
	 * Is a pipe-separated pair that also reads as a regular-expression alternation:
	 * "GET".matches(it) is true and "PUT".matches(it) is false.
	 */
	public static final String HTTP_METHODS_DEFAULT_ALLOWED = "GET|POST";
	public static final String HMC_CRT = "_HMCCrt_";
	public static final String VMWARE_CRT = "_VmwareCrt_";
	// Special for launch virtual machine/view by credential: group:_SCOPESET_xxx_SCOPESET_554255190:hmcCredential:_HMC_HMCCrt_496366
    public static final String CREDENTIAL_HMC_CRT = "_HMC_HMCCrt_";
    public static final String CREDENTIAL_VMWARE_CRT = "_VMWARE_VmwareCrt_";
    public static final String CREDENTIAL_CRT = "_SCOPESET_";
    /**
     * Is the first three characters of CREDENTIAL_CRT, so a prefix or contains test with it also
     * accepts any longer marker that starts with _SC.
     */
    public static final String CREDENTIAL_CRT_MATCH = "_SC";
    // HMC credential markers per operating system
    public static final String AIX_CRT = "_AIX" + HMC_CRT; 
    public static final String LINUX_CRT = "_LINUX" + HMC_CRT;
    public static final String VIOS_CRT = "_VIOS" + HMC_CRT;
    // VMWare
    public static final String VMWARE_LINUX_CRT = "_LINUX_VmwareCrt";
    /**
     * Evaluates to _WINDOWS_VmwareCrt_, which ends with VMWARE_CRT.
     */
    public static final String VMWARE_WINDOWS_CRT = "_WINDOWS" + VMWARE_CRT;
    // Matches XML tags so they can be removed
    public static final String REGEX_REMOVEALL_XML_TAGS = "<.*>.*";
}
