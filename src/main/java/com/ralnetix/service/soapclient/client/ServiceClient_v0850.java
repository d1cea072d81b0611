package com.ralnetix.service.soapclient.client;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralnetix.service.soapclient.ServiceClient;

import java.util.Arrays;
import java.util.List;

/**
 * Client for service API version 8.5; behaves as the 8.1 client.
 */
public class ServiceClient_v0850 extends ServiceClient_v0810 implements ServiceClient {

	/** API operation names listed for this version. */
	private static final List v0850Operations = Arrays.asList(
			"request_getResponseTemplateContents");

	private static Logger log = LoggerFactory.getLogger(ServiceClient_v0850.class);

	/**
	 * Only passes through, so every call behaves as in the 8.0 client, including getResponseTemplateContents
	 * throwing UnsupportedOperationException.
	 */
	public ServiceClient_v0850(final String orgName, final String apiServer, final Boolean secure) {
		super(orgName, apiServer, secure);
	}

	public ServiceClient_v0850(final String orgName, final String apiServer, final Boolean secure,
			final String ldapSourceId, final String userName, final String password) {
		super(orgName, apiServer, secure, ldapSourceId, userName, password);
	}

}
