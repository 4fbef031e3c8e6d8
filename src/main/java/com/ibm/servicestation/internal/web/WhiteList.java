/*
 * Decides whether a request path belongs to a fixed set of accepted routes, working as an
 * allow-list. isValidPathInfo returns true as soon as the path equals one literal string or fully
 * matches one of the precompiled patterns, and returns false otherwise. The patterns are static
 * final fields compiled once at class load and shared by every call, so the check keeps no
 * per-call state and needs no setup or call order. Literal checks cover routes with no variable
 * segment. Patterns cover routes that end in an identifier, number or address. A rejected path is
 * logged at debug level before false is returned.
 */
package com.ibm.servicestation.internal.web;

import com.ibm.servicestation.logging.Log;

import java.lang.invoke.MethodHandles;
import java.util.regex.Pattern;

/**
 * Every member is static, so callers use the class through isValidPathInfo and never need an
 * instance.
 */
public class WhiteList {
	static final String COPYRIGHT =
			"IBM Confidential"
					+ "\n"
					+ "Technical Support Appliance "
					+ "Version 2 Release 11 Modification 0"
					+ "\n"
					+ "(C) Copyright IBM Corp. 2011, 2022";
	/**
	 * Accepts a download path whose file name is exactly 32 uppercase hexadecimal characters, then
	 * an underscore, then 16 decimal digits, then the diagnostics log suffix. Lowercase hex
	 * digits, or a digit count other than 16, make matches() fail because the whole path must
	 * match.
	 */
	private static final Pattern DISCORUNS_DOWNLOAD_FILE_PATTERN = Pattern
			.compile("/discoruns/download/[0-9A-F]{32}_[0-9]{16}_diagnostics.log");

	/**
	 * Accepts an archive download ending in ica_ followed by ten digits and a csv or txt
	 * extension. Like every pattern here it is only used with matches(), so any extra prefix,
	 * suffix or query text makes it fail.
	 */
	private static final Pattern INVENTORY_CLEANUP_ARCHIVE_DOWNLOAD_PATTERN = Pattern
			.compile("/appliance/inventorycleanuparchive/download/ica_[0-9]{10}+.(csv|txt)");

	/**
	 * User-account identifiers must be two or more letters, digits or underscores. For example,
	 * /v2/useraccts/getInfo/ab passes, while a one-character name such as a, or a name containing
	 * a hyphen or dot, is rejected.
	 */
	private static final Pattern USER_DETAILS_PATTERN = Pattern
		.compile("/v2/useraccts/getInfo/[0-9A-Za-z_]{2,}");
	/**
	 * Uses the same identifier rule as the getInfo pattern above, applied to the getUserAcct
	 * route.
	 */
	private static final Pattern GET_USER_PATTERN = Pattern
		.compile("/v2/useraccts/getUserAcct/[0-9A-Za-z_]{2,}");
	/**
	 * Uses the same identifier rule again, so deleting an account needs a name of at least two
	 * word characters.
	 */
	private static final Pattern DELETE_USER_PATTERN = Pattern
		.compile("/v2/useraccts/deleteUserAcct/[0-9A-Za-z_]{2,}");

	/**
	 * Group identifiers follow the same rule as user identifiers: two or more letters, digits or
	 * underscores. The delete and get group patterns below repeat it.
	 */
	private static final Pattern GROUP_DETAILS_PATTERN = Pattern
		.compile("/v2/usergrps/getInfo/[0-9A-Za-z_]{2,}");
	private static final Pattern DELETE_GROUP_PATTERN = Pattern
		.compile("/v2/usergrps/deleteUserGrps/[0-9A-Za-z_]{2,}");
	private static final Pattern GET_GROUP_PATTERN = Pattern
		.compile("/v2/usergrps/getUserGrp/[0-9A-Za-z_]{2,}");

	/**
	 * Type names here are letters and underscores only, at least three long. So getType/abc
	 * matches, but getType/ab and getType/abc1 do not.
	 */
	private static final Pattern INV_SUM_DETAIL_PATTERN = Pattern
		.compile("/v2/inventorysummary/getType/[A-Za-z_]{3,}");

	/**
	 * Device identifiers must be exactly 32 uppercase hex characters. A 31-character or lowercase
	 * identifier fails the full match.
	 */
	private static final Pattern INV_SUM_DEVICE_DETAIL_PATTERN = Pattern
		.compile("/v2/inventorysummary/getInfo/[0-9A-F]{32}");

	private static final Pattern AUTH_STATUS_DETAIL_PATTERN = Pattern
		.compile("/v2/authenticationstatus/getInfo/"
		+ "(\\b25[0-5]|\\b2[0-4][0-9]|\\b[01]?[0-9][0-9]?)"
		+ "(\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)){3}");

	/**
	 * Unknown-device identifiers use the same rule of exactly 32 uppercase hex characters as
	 * inventory device details.
	 */
	private static final Pattern UNKNOWN_DEVICES_DETAIL_PATTERN = Pattern
		.compile("/v2/unknowndevices/getInfo/[0-9A-F]{32}");

	private static final Pattern ENABLE_INVENTORY_COLLECTION_PATTERN = Pattern
		.compile("/v2/discoverysettings/ajaxEnableInventoryCollection"
			+ "//[0-9A-Za-z%]");
	private static final Pattern DISABLE_INVENTORY_COLLECTION_PATTERN = Pattern
		.compile("/v2/discoverysettings/ajaxDisableInventoryCollection"
			+ "//[0-9A-Za-z%]");

	/**
	 * Scope-set identifiers are 32 uppercase hex characters. The same rule is used by the general,
	 * HMC and VMware delete and discover patterns below.
	 */
	private static final Pattern AJAX_TOGGLE_SCOPES_PATTERN = Pattern
		.compile("/v2/scopesets/ajaxToggle/[0-9A-F]{32}");

	/**
	 * Bundle numbers are one or two digits, so 0 through 99 are accepted and
	 * /v2/osgi/getBundle/100 is rejected.
	 */
	private static final Pattern OSGI_GET_BUNDLE_PATTERN = Pattern
		.compile("/v2/osgi/getBundle/[0-9]{1,2}");

	/**
	 * Stop, start, update and uninstall keep the same one-or-two-digit bundle limit as getBundle.
	 */
	private static final Pattern OSGI_STOP_PATTERN = Pattern
		.compile("/v2/osgi/ajaxStop/[0-9]{1,2}");
	private static final Pattern OSGI_START_PATTERN = Pattern
		.compile("/v2/osgi/ajaxStart/[0-9]{1,2}");
	private static final Pattern OSGI_UPDATE_PATTERN = Pattern
		.compile("/v2/osgi/ajaxUpdate/[0-9]{1,2}");
	private static final Pattern OSGI_UNINSTALL_PATTERN = Pattern
		.compile("/v2/osgi/ajaxUninstall/[0-9]{1,2}");

	/**
	 * The port must be exactly four digits because {4} fixes the length. So 8443 matches, while
	 * 443 or 80 do not.
	 */
	private static final Pattern ENABLE_FIREWALL_PORT_PATTERN = Pattern
		.compile("/v2/firewall/ajaxEnableFirewallPort/[0-9]{4}");
	private static final Pattern DISABLE_FIREWALL_PORT_PATTERN = Pattern
		.compile("/v2/firewall/ajaxDisableFirewallPort/[0-9]{4}");

	private static final Pattern GET_NETWORK_INTERFACE_PATTERN = Pattern
		.compile("/v2/netif/getNetworkData/[eth0, eth1]{4}");

	/**
	 * VMware scope-set discovery requires the 32 uppercase hex identifier, as its delete pattern
	 * does.
	 */
	private static final Pattern VMWARE_DISCOVER_RUN_PATTERN = Pattern
		.compile("/v2/scopesetsvmware/ajaxDiscoverScopeSet/[0-9A-F]{32}");
	private static final Pattern VMWARE_DELETE_PATTERN = Pattern
			.compile("/v2/scopesetsvmware/ajaxDelete/[0-9A-F]{32}");

	/**
	 * The job identifier must be exactly 13 decimal digits. A shorter or longer number is
	 * rejected.
	 */
	private static final Pattern STOP_JOB_PATTERN = Pattern
			.compile("/v2/main/ajaxStopJob/[0-9]{13}");

	/**
	 * HMC scope-set delete and discover follow the same 32 uppercase hex identifier rule as the
	 * general and VMware scope sets.
	 */
	private static final Pattern HMC_DELETE_PATTERN = Pattern
			.compile("/v2/scopesetshmc/ajaxDelete/[0-9A-F]{32}");
	private static final Pattern HMC_DISCOVER_RUN_PATTERN = Pattern
			.compile("/v2/scopesetshmc/ajaxDiscoverScopeSet/[0-9A-F]{32}");

	/**
	 * General scope-set delete takes the 32 uppercase hex identifier in the path.
	 */
	private static final Pattern GENERAL_SCOPE_DELETE_PATTERN = Pattern
		.compile("/v2/scopesets/ajaxDelete/[0-9A-F]{32}");

	/**
	 * General scope-set discovery also takes the 32 uppercase hex identifier.
	 */
	private static final Pattern GENERAL_SCOPE_RUN_PATTERN = Pattern
		.compile("/v2/scopesets/ajaxDiscover/[0-9A-F]{32}");

	/**
	 * Gets the logger for the enclosing class through MethodHandles.lookup().lookupClass(), so the
	 * logger name follows this class without a hard-coded class literal.
	 */
	private static final Log logger =
			Log.getLog(MethodHandles.lookup().lookupClass());

	/**
	 * Returns true when pathInfo equals one accepted literal route or fully matches one accepted
	 * pattern. The checks run in sequence and stop at the first hit; every branch returns true, so
	 * their order changes only how many comparisons run, not the result. pathInfo must be
	 * non-null, because the first check calls equals on it and would throw NullPointerException.
	 * Comparisons are exact and case-sensitive: /v2/admin/Security, a trailing slash or an
	 * appended query string all fall through to false.
	 */
	public static boolean isValidPathInfo(String pathInfo) {

		// Literal routes are compared with String.equals, so only an exact character-for-character
		// match is accepted.
		if (pathInfo.equals("/v2/admin/security")) {
			return true;
		}
		if (pathInfo.equals("/v2/admin/ajaxDebug")) {
			return true;
		}
		if (pathInfo.equals("/v2/admin/ajaxLogout")) {
			return true;
		}
		// Pattern checks use matches(), which requires the regex to cover the entire path, unlike
		// find(). A valid address followed by /extra is therefore rejected.
		if (AUTH_STATUS_DETAIL_PATTERN.matcher(pathInfo).matches()) {
			return true;
		}
		if (pathInfo.equals("/v2/authenticationstatus/getList")) {
			return true;
		}
		if (pathInfo.equals("/v2/backup/getBackupInfo")) {
			return true;
		}
		if (pathInfo.equals("/v2/backup/ajaxBackup")) {
			return true;
		}
		if (pathInfo.equals("/v2/backup/ajaxBackupInfo")) {
			return true;
		}
		if (pathInfo.equals("/v2/backup/ajaxRestore")) {
			return true;
		}
		if (pathInfo.equals("/v2/backup/ajaxView")) {
			return true;
		}
		if (pathInfo.equals("/v2/certificates/getInfo")) {
			return true;
		}
		if (pathInfo.equals("/v2/certificates/ajaxGenerateCSR")) {
			return true;
		}
		if (pathInfo.equals("/v2/certificates/ajaxGenSelfSignCert")) {
			return true;
		}
		if (pathInfo.equals("/v2/certificates/ajaxImportMultiSignCert")) {
			return true;
		}
		if (pathInfo.equals("/v2/certificates/ajaxUploadCACert")) {
			return true;
		}
		if (pathInfo.equals("/v2/certificates/ajaxUploadServerCert")) {
			return true;
		}
		if (pathInfo.equals("/v2/clock/getClock")) {
			return true;
		}
		if (pathInfo.equals("/v2/clock/ajaxUpdate")) {
			return true;
		}
		if (pathInfo.equals("/v2/clock/ajaxReboot")) {
			return true;
		}
		if (pathInfo.equals("/v2/connectivity/getConnectivity")) {
			return true;
		}
		if (pathInfo.equals("/v2/connectivity/ajaxTestConnectivity")) {
			return true;
		}
		if (pathInfo.equals("/v2/connectivity/ajaxUpdateConnectivity")) {
			return true;
		}
		if (pathInfo.equals("/v2/connsettings/getSensorSettings")) {
			return true;
		}
		if (pathInfo.equals("/v2/connsettings/putSensorSettings")) {
			return true;
		}
		if (pathInfo.equals("/v2/connsettings/putLegacyProtocolsSettings")) {
			return true;
		}
		if (pathInfo.equals("/v2/console/getCmdOutput")) {
			return true;
		}
		if (pathInfo.equals("/v2/console/getHelp")) {
			return true;
		}
		// Credential routes are listed per family (general, HMC and VMware), and none of them
		// carries an identifier in the path.
		if (pathInfo.equals("/v2/credentials/deleteCredential")) {
			return true;
		}
		if (pathInfo.equals("/v2/credentials/getCredential")) {
			return true;
		}
		if (pathInfo.equals("/v2/credentials/getCredentials")) {
			return true;
		}
		if (pathInfo.equals("/v2/credentials/postCredential")) {
			return true;
		}
		if (pathInfo.equals("/v2/credentials/putCredential")) {
			return true;
		}
		if (pathInfo.equals("/v2/credentials/ajaxTestCredential")) {
			return true;
		}
		if (pathInfo.equals("/v2/credentials/ajaxMoveCredential")) {
			return true;
		}
		if (pathInfo.equals("/v2/credentialshmc/deleteCredential")) {
			return true;
		}
		if (pathInfo.equals("/v2/credentialshmc/postCredential")) {
			return true;
		}
		if (pathInfo.equals("/v2/credentialshmc/putCredential")) {
			return true;
		}
		if (pathInfo.equals("/v2/credentialshmc/ajaxTestCredential")) {
			return true;
		}
		if (pathInfo.equals("/v2/credentialsvmware/deleteCredential")) {
			return true;
		}
		if (pathInfo.equals("/v2/credentialsvmware/postLinuxCredential")) {
			return true;
		}
		if (pathInfo.equals("/v2/credentialsvmware/putLinuxCredential")) {
			return true;
		}
		if (pathInfo.equals("/v2/credentialsvmware/postWindowsCredential")) {
			return true;
		}
		if (pathInfo.equals("/v2/credentialsvmware/putWindowsCredential")) {
			return true;
		}
		if (pathInfo.equals("/v2/credentialsvmware/postVmwareCredential")) {
			return true;
		}
		if (pathInfo.equals("/v2/credentialsvmware/putVmwareCredential")) {
			return true;
		}
		if (pathInfo.equals("/v2/credentialsvmware/ajaxTestLinuxCredential")) {
			return true;
		}
		if (pathInfo.equals("/v2/credentialsvmware/ajaxTestVmwareCredential")) {
			return true;
		}
		if (pathInfo.equals("/v2/credentialsvmware/ajaxTestWindowsCredential")) {
			return true;
		}
		if (pathInfo.equals("/v2/datasnapshot/getJobInfo")) {
			return true;
		}
		if (pathInfo.equals("/v2/datasnapshot/ajaxIsCollectionJobRunning")) {
			return true;
		}
		if (pathInfo.equals("/v2/datasnapshot/ajaxRunCollection")) {
			return true;
		}
		if (pathInfo.equals("/v2/dbtools/ajaxRebuild")) {
			return true;
		}
		if (pathInfo.equals("/v2/dbtools/ajaxReorg")) {
			return true;
		}
		if (pathInfo.equals("/v2/dbtools/ajaxRunstats")) {
			return true;
		}
		// Discovery-run entries are listed and deleted through literal routes. The per-run
		// diagnostics file is fetched through the download pattern near the end of the method.
		if (pathInfo.equals("/v2/discoruns/getEntries")) {
			return true;
		}
		if (pathInfo.equals("/v2/discoruns/deleteEntry")) {
			return true;
		}
		if (pathInfo.equals("/v2/discovery/getJobInfo")) {
			return true;
		}
		if (pathInfo.equals("/v2/discovery/getUnassignedScopesets")) {
			return true;
		}
		if (pathInfo.equals("/v2/discovery/putJobSchedule")) {
			return true;
		}
		if (pathInfo.equals("/v2/discovery/ajaxDeleteJobSchedule")) {
			return true;
		}
		if (pathInfo.equals("/v2/discovery/ajaxToggleJobSchedule")) {
			return true;
		}
		if (pathInfo.equals("/v2/discovery/ajaxRunDiscoverySchedule")) {
			return true;
		}
		if (pathInfo.equals("/v2/discovery/ajaxRunFullDiscovery")) {
			return true;
		}
		if (pathInfo.equals("/v2/discoverysettings/getDiscoverySettingsInfo")) {
			return true;
		}
		if (DISABLE_INVENTORY_COLLECTION_PATTERN.matcher(pathInfo).matches()) {
			return true;
		}
		if (ENABLE_INVENTORY_COLLECTION_PATTERN.matcher(pathInfo).matches()) {
			return true;
		}
		if (pathInfo.equals("/v2/entityidsettings/getAppId")) {
			return true;
		}
		if (pathInfo.equals("/v2/entityidsettings/ajaxDeleteId")) {
			return true;
		}
		if (pathInfo.equals("/v2/entityidsettings/ajaxGenerateId")) {
			return true;
		}
		if (pathInfo.equals("/v2/firewall/getFirewallPorts")) {
			return true;
		}
		if (ENABLE_FIREWALL_PORT_PATTERN.matcher(pathInfo).matches()) {
			return true;
		}
		if (DISABLE_FIREWALL_PORT_PATTERN.matcher(pathInfo).matches()) {
			return true;
		}
		if (pathInfo.equals("/v2/i18n/getI18nBasicLabels")) {
			return true;
		}
		if (pathInfo.equals("/v2/i18n/getI18nLabels")) {
			return true;
		}
		if (pathInfo.equals("/v2/importhmcdynamiclist/ajaxValidateImportScopeSet")) {
			return true;
		}
		if (pathInfo.equals("/v2/importhmcdynamiclist/ajaxImportScopeSet")) {
			return true;
		}
		if (pathInfo.equals("/v2/importvmwaredynamiclist/ajaxValidateImportScopeSet")) {
			return true;
		}
		if (pathInfo.equals("/v2/importvmwaredynamiclist/ajaxImportScopeSet")) {
			return true;
		}
		if (pathInfo.equals("/v2/inventorycleanuparchive/getArchiveList")) {
			return true;
		}
		if (pathInfo.equals("/v2/inventorysettings/getJobInfo")) {
			return true;
		}
		if (pathInfo.equals("/v2/inventorysettings/getSettings")) {
			return true;
		}
		if (pathInfo.equals("/v2/inventorysettings/ajaxRunInventoryCleanUp")) {
			return true;
		}
		if (pathInfo.equals("/v2/inventorysettings/ajaxUpdate")) {
			return true;
		}
		if (pathInfo.equals("/v2/inventorysummary/getInventory")) {
			return true;
		}
		// The device-detail pattern and the type-detail pattern further down can never match the
		// same path, because their fixed prefixes differ at getInfo versus getType.
		if (INV_SUM_DEVICE_DETAIL_PATTERN.matcher(pathInfo).matches()) {
			return true;
		}
		if (pathInfo.equals("/v2/inventorysummary/ajaxDownloadSummary")) {
			return true;
		}
		if (INV_SUM_DETAIL_PATTERN.matcher(pathInfo).matches()) {
			return true;
		}
		if (pathInfo.equals("/v2/jvm/getJvmInfo")) {
			return true;
		}
		if (pathInfo.equals("/v2/license/getLicenseData")) {
			return true;
		}
		if (pathInfo.equals("/v2/license/ajaxAccept")) {
			return true;
		}
		if (pathInfo.equals("/v2/license/ajaxAcceptUpdate")) {
			return true;
		}
		if (pathInfo.equals("/v2/license/ajaxDelete")) {
			return true;
		}
		if (pathInfo.equals("/v2/logs/getLogEntry")) {
			return true;
		}
		if (pathInfo.equals("/v2/logs/getLogEntries")) {
			return true;
		}
		if (pathInfo.equals("/v2/logs/ajaxClear")) {
			return true;
		}
		if (pathInfo.equals("/v2/main/ajaxHeartbeat")) {
			return true;
		}
		if (pathInfo.equals("/v2/main/getLogEntry")) {
			return true;
		}
		if (pathInfo.equals("/v2/main/getSysSummary")) {
			return true;
		}
		// A stop-job request is accepted only with the 13-digit identifier. Plain
		// /v2/main/ajaxStopJob with no number is not listed and is rejected.
		if (STOP_JOB_PATTERN.matcher(pathInfo).matches()) {
			return true;
		}
		if (pathInfo.equals("/v2/netdns/getNetworkData")) {
			return true;
		}
		if (pathInfo.equals("/v2/netdns/putUpdateNetwork")) {
			return true;
		}
		if (pathInfo.equals("/v2/netglobal/putUpdateNetwork")) {
			return true;
		}
		if (pathInfo.equals("/v2/netglobal/getNetworkData")) {
			return true;
		}
		if (GET_NETWORK_INTERFACE_PATTERN.matcher(pathInfo).matches()) {
			return true;
		}
		if (pathInfo.equals("/v2/netif/getNetworkData")) {
			return true;
		}
		if (pathInfo.equals("/v2/netif/putUpdateNetwork")) {
			return true;
		}
		if (pathInfo.equals("/v2/netroute/getInterfaces")) {
			return true;
		}
		if (pathInfo.equals("/v2/netroute/getListNetworkData")) {
			return true;
		}
		if (pathInfo.equals("/v2/netroute/getNetworkRouteData")) {
			return true;
		}
		if (pathInfo.equals("/v2/netroute/putUpdateNetworkData")) {
			return true;
		}
		if (pathInfo.equals("/v2/netroute/ajaxCreateRoute")) {
			return true;
		}
		if (pathInfo.equals("/v2/netroute/ajaxDelete")) {
			return true;
		}
		if (pathInfo.equals("/v2/netroute/ajaxShowRoute")) {
			return true;
		}
		if (pathInfo.equals("/v2/nettools/getTools")) {
			return true;
		}
		if (pathInfo.equals("/v2/nettools/getToolOutput")) {
			return true;
		}
		if (pathInfo.equals("/v2/network/ajaxReboot")) {
			return true;
		}
		if (pathInfo.equals("/v2/network/getNetworkData")) {
			return true;
		}
		if (pathInfo.equals("/v2/network/putUpdateNetwork")) {
			return true;
		}
		// Bundle routes carry a one- or two-digit number; getList is the only bundle route
		// accepted without one.
		if (OSGI_GET_BUNDLE_PATTERN.matcher(pathInfo).matches()) {
			return true;
		}
		if (pathInfo.equals("/v2/osgi/getList")) {
			return true;
		}
		if (OSGI_START_PATTERN.matcher(pathInfo).matches()) {
			return true;
		}
		if (OSGI_STOP_PATTERN.matcher(pathInfo).matches()) {
			return true;
		}
		if (OSGI_UNINSTALL_PATTERN.matcher(pathInfo).matches()) {
			return true;
		}
		if (OSGI_UPDATE_PATTERN.matcher(pathInfo).matches()) {
			return true;
		}
		if (pathInfo.equals("/v2/password/getPasswordAge")) {
			return true;
		}
		if (pathInfo.equals("/v2/password/ajaxUpdate")) {
			return true;
		}
		if (pathInfo.equals("/v2/properties/ajaxEdit")) {
			return true;
		}
		if (pathInfo.equals("/v2/properties/ajaxUpdate")) {
			return true;
		}
		if (pathInfo.equals("/v2/registration/getRegistration")) {
			return true;
		}
		if (pathInfo.equals("/v2/registration/ajaxUpdateRegistration")) {
			return true;
		}
		if (pathInfo.equals("/v2/schedrestart/getJobInfo")) {
			return true;
		}
		if (pathInfo.equals("/v2/schedrestart/putJobSchedule")) {
			return true;
		}
		if (pathInfo.equals("/v2/scopes/getScopeElement")) {
			return true;
		}
		if (pathInfo.equals("/v2/scopes/ajaxCreateScope")) {
			return true;
		}
		if (pathInfo.equals("/v2/scopes/ajaxEditScopeElement")) {
			return true;
		}
		if (pathInfo.equals("/v2/scopes/ajaxDelete")) {
			return true;
		}
		if (pathInfo.equals("/v2/scopes/ajaxDiscover")) {
			return true;
		}
		if (pathInfo.equals("/v2/scopes/ajaxMoveScopes")) {
			return true;
		}
		if (pathInfo.equals("/v2/scopes/ajaxCreateDynamicScope")) {
			return true;
		}
		if (pathInfo.equals("/v2/scopesets/getScopeSet")) {
			return true;
		}
		if (pathInfo.equals("/v2/scopesets/getScopeSets")) {
			return true;
		}
		if (pathInfo.equals("/v2/scopesets/ajaxCreate")) {
			return true;
		}
		// Delete and discover for general, HMC and VMware scope sets all require the 32-hex
		// identifier in the path. Create, the HMC and VMware toggle routes, and credential tests
		// are literal routes with no identifier.
		if (GENERAL_SCOPE_DELETE_PATTERN.matcher(pathInfo).matches()) {
			return true;
		}
		if (GENERAL_SCOPE_RUN_PATTERN.matcher(pathInfo).matches()) {
			return true;
		}
		if (AJAX_TOGGLE_SCOPES_PATTERN.matcher(pathInfo).matches()) {
			return true;
		}
		if (pathInfo.equals("/v2/scopesetshmc/ajaxCreate")) {
			return true;
		}
		if (HMC_DELETE_PATTERN.matcher(pathInfo).matches()) {
			return true;
		}
		if (pathInfo.equals("/v2/scopesetshmc/ajaxToggle")) {
			return true;
		}
		if (HMC_DISCOVER_RUN_PATTERN.matcher(pathInfo).matches()) {
			return true;
		}
		if (pathInfo.equals("/v2/scopesetshmc/ajaxDiscoverScopeElement")) {
			return true;
		}
		if (pathInfo.equals("/v2/scopesetshmc/ajaxTestHmcCredential")) {
			return true;
		}
		if (pathInfo.equals("/v2/scopesetshmc/ajaxTestAixCredential")) {
			return true;
		}
		if (pathInfo.equals("/v2/scopesetshmc/ajaxTestLinuxCredential")) {
			return true;
		}
		if (pathInfo.equals("/v2/scopesetshmc/ajaxTestViosCredential")) {
			return true;
		}
		if (pathInfo.equals("/v2/scopesetshmc/ajaxMoveCredential")) {
			return true;
		}
		if (pathInfo.equals("/v2/scopesetsvmware/ajaxCreate")) {
			return true;
		}
		if (pathInfo.equals("/v2/scopesetsvmware/getScopeSet")) {
			return true;
		}
		if (pathInfo.equals("/v2/scopesetsvmware/getScopeSets")) {
			return true;
		}
		if (VMWARE_DELETE_PATTERN.matcher(pathInfo).matches()) {
			return true;
		}
		if (pathInfo.equals("/v2/scopesetsvmware/ajaxToggle")) {
			return true;
		}
		if (VMWARE_DISCOVER_RUN_PATTERN.matcher(pathInfo).matches()) {
			return true;
		}
		if (pathInfo.equals("/v2/scopesetsvmware/ajaxDiscoverScopeElement")) {
			return true;
		}
		if (pathInfo.equals("/v2/scopesetsvmware/ajaxTestLinuxCredential")) {
			return true;
		}
		if (pathInfo.equals("/v2/scopesetsvmware/ajaxTestVmwareCredential")) {
			return true;
		}
		if (pathInfo.equals("/v2/scopesetsvmware/ajaxTestWindowsCredential")) {
			return true;
		}
		if (pathInfo.equals("/v2/scopesetsvmware/ajaxMoveCredential")) {
			return true;
		}
		if (pathInfo.equals("/v2/scopesettings/ajaxImportScopeSet")) {
			return true;
		}
		if (pathInfo.equals("/v2/scopesettings/ajaxValidateImportScopeSet")) {
			return true;
		}
		if (pathInfo.equals("/v2/security/getInfo")) {
			return true;
		}
		if (pathInfo.equals("/v2/security/ajaxUpdatePwdAge")) {
			return true;
		}
		if (pathInfo.equals("/v2/security/ajaxUpdateTimeout")) {
			return true;
		}
		if (pathInfo.equals("/v2/sensors/getSensorsList")) {
			return true;
		}
		if (pathInfo.equals("/v2/setupwizard/getSetupWizard")) {
			return true;
		}
		if (pathInfo.equals("/v2/shutdown/ajaxPowerOff")) {
			return true;
		}
		if (pathInfo.equals("/v2/shutdown/ajaxRestart")) {
			return true;
		}
		if (pathInfo.equals("/v2/shutdown/ajaxResume")) {
			return true;
		}
		if (pathInfo.equals("/v2/shutdown/ajaxSuspend")) {
			return true;
		}
		if (pathInfo.equals("/v2/support/getTraceInfo")) {
			return true;
		}
		if (pathInfo.equals("/v2/support/ajaxUpdateTraceInfo")) {
			return true;
		}
		if (pathInfo.equals("/v2/sysfiles/getSysFiles")) {
			return true;
		}
		if (pathInfo.equals("/v2/sysfiles/ajaxUpdate")) {
			return true;
		}
		if (pathInfo.equals("/v2/timeouts/getTimeoutsList")) {
			return true;
		}
		if (pathInfo.equals("/v2/timeouts/putTimeout")) {
			return true;
		}
		if (pathInfo.equals("/v2/timeouts/ajaxResetDefaults")) {
			return true;
		}
		if (pathInfo.equals("/v2/transmission/getJobInfo")) {
			return true;
		}
		if (pathInfo.equals("/v2/transmission/putJobSchedule")) {
			return true;
		}
		if (pathInfo.equals("/v2/transmission/ajaxRunTransmission")) {
			return true;
		}
		if (UNKNOWN_DEVICES_DETAIL_PATTERN.matcher(pathInfo).matches()) {
			return true;
		}
		if (pathInfo.equals("/v2/unknowndevices/getList")) {
			return true;
		}
		if (pathInfo.equals("/v2/update/getUpdate")) {
			return true;
		}
		if (pathInfo.equals("/v2/update/ajaxPerform")) {
			return true;
		}
		if (pathInfo.equals("/v2/update/ajaxViewLicense")) {
			return true;
		}
		// User routes mix identifier-bearing patterns for info, get and delete with literal routes
		// for listing, posting and putting accounts.
		if (USER_DETAILS_PATTERN.matcher(pathInfo).matches()) {
			return true;
		}
		if (DELETE_USER_PATTERN.matcher(pathInfo).matches()) {
			return true;
		}
		if (GET_USER_PATTERN.matcher(pathInfo).matches()) {
			return true;
		}
		if (pathInfo.equals("/v2/useraccts/getUserAccts")) {
			return true;
		}
		if (pathInfo.equals("/v2/useraccts/getUserGrps")) {
			return true;
		}
		if (pathInfo.equals("/v2/useraccts/postUserAcct")) {
			return true;
		}
		if (pathInfo.equals("/v2/useraccts/putUserAcct")) {
			return true;
		}
		// Group routes mirror the user routes: patterns for delete, info and get, and literals for
		// list, post and put.
		if (DELETE_GROUP_PATTERN.matcher(pathInfo).matches()) {
			return true;
		}
		if (GROUP_DETAILS_PATTERN.matcher(pathInfo).matches()) {
			return true;
		}
		if (pathInfo.equals("/v2/usergrps/getUserGrps")) {
			return true;
		}
		if (GET_GROUP_PATTERN.matcher(pathInfo).matches()) {
			return true;
		}
		if (pathInfo.equals("/v2/usergrps/postUserGrps")) {
			return true;
		}
		if (pathInfo.equals("/v2/usergrps/putUserGrps")) {
			return true;
		}
		// Only the bare /v3/ path is accepted; a deeper path such as /v3/x does not pass this
		// exact comparison.
		if (pathInfo.equals("/v3/")) {
			return true;
		}
		// Download routes from here on have no /v2 prefix. Most are fixed file names, and the two
		// pattern checks admit generated file names.
		if (pathInfo.equals("/backup/download/backup.zip")) {
			return true;
		}
		if (pathInfo.equals("/certificates/download/tsacert.csr")) {
			return true;
		}
		// The diagnostics download needs the full hex, underscore and digit name described at its
		// pattern. Any other file name under /discoruns/download is rejected.
		if (DISCORUNS_DOWNLOAD_FILE_PATTERN.matcher(pathInfo).matches()) {
			return true;
		}
		if (INVENTORY_CLEANUP_ARCHIVE_DOWNLOAD_PATTERN.matcher(pathInfo).matches()) {
			return true;
		}
		if (pathInfo.equals("/inventorysummary/run/inventorySummary.txt")) {
			return true;
		}
		if (pathInfo.equals("/logs/download/download.zip")) {
			return true;
		}
		if (pathInfo.equals("/sensors/download/sensors.csv")) {
			return true;
		}
		// contentEquals with a String argument compares the same characters as equals, so this
		// check is also an exact match.
		if (pathInfo.contentEquals("/transmission/downloadLast/collection.tar.xz")) {
			return true;
		}
		// Reaching this point means no literal or pattern matched. The rejected path is logged at
		// debug level and false is returned.
		logger.debug("WhiteList.isValidPathInfo() - invalid path: "
				+ pathInfo);
		return false;
	}
}
