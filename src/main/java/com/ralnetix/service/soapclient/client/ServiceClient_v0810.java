/*
 * Provides the client for API version 8.1 with no behavior of its own. Both constructors pass
 * their arguments straight to the 8.0 client, so every call runs as it does there, including
 * getResponseTemplateContents throwing UnsupportedOperationException. Its operation list holds the
 * 8.0 names without the two item owner lookups.
 */
package com.ralnetix.service.soapclient.client;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralnetix.service.soapclient.ServiceClient;

import java.util.Arrays;
import java.util.List;

/**
 * Client for service API version 8.1; behaves as the 8.0 client.
 */
public class ServiceClient_v0810 extends ServiceClient_v0800 implements ServiceClient {

	/** API operation names listed for this version. */
	private static final List v0810Operations = Arrays.asList(
			"finance_updateServiceItemCosts",
			"purch_createVendor",
			"purch_findVendor",
			"purch_getVendors",
			"purch_getLeaseDurations",
			"request_getChangeCustomFieldDefinitions",
			"request_getIncidentCustomFieldDefinitions",
			"request_getProblemCustomFieldDefinitions",
			"request_getServiceRequestCustomFieldDefinitions", 
			"request_getAttachmentDetails",
			"request_getResponseTemplateContents");

	private static Logger log = LoggerFactory.getLogger(ServiceClient_v0810.class);

	public ServiceClient_v0810(final String orgName, final String apiServer, final Boolean secure) {
		super(orgName, apiServer, secure);
	}

	public ServiceClient_v0810(final String orgName, final String apiServer, final Boolean secure,
			final String ldapSourceId, final String userName, final String password) {
		// The parent stores ldapSourceId as the session token, so connect uses connectLdapSource
		// when it is non-empty and plain connect otherwise.
		super(orgName, apiServer, secure, ldapSourceId, userName, password);
	}

}
