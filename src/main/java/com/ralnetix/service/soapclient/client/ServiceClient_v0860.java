package com.ralnetix.service.soapclient.client;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParserException;

import com.ralnetix.service.soapclient.ServiceClient;
import com.ralnetix.service.soapclient.exceptions.SoapClientException;
import com.ralnetix.service.soapclient.model.NameValuePair;
import com.ralnetix.service.soapclient.templates.ResponseTemplateService;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Client for service API version 8.6, which adds the response template contents call.
 */
public class ServiceClient_v0860 extends ServiceClient_v0850 implements ServiceClient {

	/** API operation names listed for this version. */
	private static final List v0860Operations = Arrays.asList(
			);

	private static Logger log = LoggerFactory.getLogger(ServiceClient_v0860.class);

	public ServiceClient_v0860(final String orgName, final String apiServer, final Boolean secure) {
		super(orgName, apiServer, secure);
	}

	public ServiceClient_v0860(final String orgName, final String apiServer, final Boolean secure,
			final String ldapSourceId, final String userName, final String password) {
		super(orgName, apiServer, secure, ldapSourceId, userName, password);
	}

	/**
	 * Request the response template contents for the two given values.
	 */
	@Override
	public Map getResponseTemplateContents(final String responseId, final String requestId) throws XmlPullParserException, SoapClientException, IOException {
		// Replaces the inherited version, which always throws. This is the first class in the
		// chain where getResponseTemplateContents sends a request.
		final ResponseTemplateService templateService = new ResponseTemplateService(this.baseUrl, this.getHeaders());
		final NameValuePair[] itemList = templateService.getResponseTemplateContents(responseId, requestId);
		final Map itemMap = toParamMap(itemList);
		// success and message are removed, and a failed call throws SoapClientException, as in the
		// other request methods.
		checkResponse(itemMap);
		return itemMap;
	}

}
