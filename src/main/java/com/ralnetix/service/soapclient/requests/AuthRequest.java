package com.ralnetix.service.soapclient.requests;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import com.ralnetix.service.soapclient.AbstractServiceClient;
import com.ralnetix.service.soapclient.exceptions.SoapClientException;
import com.ralnetix.service.soapclient.model.NameValuePair;
import com.ralnetix.service.soapclient.parser.SoapResponseParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SOAP requests for authentication. The session cookies returned by a connect
 * call are added to the shared header list, which later requests send along.
 */
public final class AuthRequest extends SoapResponseParser {

	/** Shared request headers, extended with the session cookies. */
	private List headers;

	/** Endpoint URL of the authentication service. */
	private String authUrl;

	/**
	 * Constructor to bring the location of the SOAP server that is defined 
	 * externally.
	 */
	public AuthRequest(final String clientName, final List headerList) {
		// A slash is added only when missing, so "base" and "base/" both give
		// "base/_Authenticate".
		this.authUrl = new StringBuilder(clientName).append(clientName.endsWith("/") ? "" : "/")
				.append("_Authenticate").toString();
		// The list is kept by reference. storeCookies adds to it, so the caller's list gains the
		// cookie header.
		this.headers = headerList;
	}

	/**
	 * Build one cookie header from the set-cookie headers of the response and
	 * the wosid and woinst values of the response body, and add it to the shared
	 * header list.
	 * @param requestHeaders is the list of headers returned by the call.
	 * @param responsePacket is the envelope holding the response.
	 */
	private void storeCookies(final List<HeaderProperty> requestHeaders, final SoapSerializationEnvelope responsePacket) {
		// A null or empty body leaves the cookie header made only from the set-cookie values.
		final Map responseMap = readMap(responsePacket);
		// join all set-cookie values into a single cookie header
		final Map cookieMap = new HashMap();
		for (final HeaderProperty entry: requestHeaders) {
			// Headers without a name are skipped. The name match ignores case.
			if (entry.getKey() == null) {
				continue;
			} else if (entry.getKey().equalsIgnoreCase("set-cookie")) {
				final String cookieValue = entry.getValue();
				// Values are joined with "; ", so "a=1" and "b=2" give "a=1; b=2". Each value is
				// appended whole, attributes included.
				final String joinedCookies = (cookieMap.containsKey("cookie")) ?
						((HeaderProperty) cookieMap.get("cookie")).getValue() + "; " + cookieValue : cookieValue;
						cookieMap.put("cookie",  new HeaderProperty("cookie", joinedCookies));
			}
		}
		if (responseMap != null && responseMap.size() > 0) {
			final StringBuilder buffer = new StringBuilder();
			if (cookieMap.containsKey("cookie")) {
				buffer.append(((HeaderProperty) cookieMap.get("cookie")).getValue());
			}
			// add the session values from the body unless already present
			for (final Object obj: responseMap.keySet()) {
				// Keys and the wosid and woinst values must be Strings, or the casts throw
				// ClassCastException.
				final String key = (String) obj;
				// A body value is added only when "key=" is not already in the header, so a
				// set-cookie entry for the same key wins. For example, "x=1" plus body wosid 5
				// gives "x=1; wosid=5".
				if ((key.equalsIgnoreCase("wosid") || key.equalsIgnoreCase("woinst")) &&
						!buffer.toString().contains(key+"=")) {
					buffer.append(buffer.length() > 0 ? "; " : "").append(key).append("=").append((String) responseMap.get(key));
				}
			}
			cookieMap.put("cookie",  new HeaderProperty("cookie", buffer.toString()));
		}
		// Adds at most one cookie header. Nothing is removed from the list, so each connect on the
		// same list appends another cookie header.
		this.headers.addAll(cookieMap.values());
	}

	/**
	 * Request the list of LDAP sources.
	 * @return the name/value pairs of the response.
	 */
	public NameValuePair[] getLdapSources()
			throws XmlPullParserException, SoapClientException, IOException {
		final SoapObject parameters = new SoapObject("http://ws.service.example", "getLdapSources");
		final SoapSerializationEnvelope soap = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// No headers are sent, so this works without a prior connect.
		soap.bodyOut = parameters;

		final String action = "";
		final HttpTransportSE transport = new HttpTransportSE(authUrl, AbstractServiceClient.TIMEOUT_MILLIS);
		transport.call(action, soap);

		return readNameValuePairs(soap);
	}

	/**
	 * Connect with a user name and password, sending the shared headers, and
	 * store the returned session cookies.
	 * @param userName is the user's login name.
	 * @param password  is the user's authentication value.
	 * @return the name/value pairs of the response.
	 * @throws SoapClientException 
	 */
	public NameValuePair[] connect(final String userName, final String password)
			throws XmlPullParserException, SoapClientException, IOException {
		final SoapObject parameters = new SoapObject("http://ws.service.example", "connect");
		parameters.addProperty("username", userName);
		parameters.addProperty("password", password);

		final SoapSerializationEnvelope soap = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soap.bodyOut = parameters;

		final String action = "";
		final HttpTransportSE transport = new HttpTransportSE(authUrl, AbstractServiceClient.TIMEOUT_MILLIS);
		// The shared headers are sent with the connect. The headers returned by the call feed
		// storeCookies.
		final List responsePacket = transport.call(action, soap, this.headers);

		this.storeCookies(responsePacket, soap);
		return readNameValuePairs(soap);
	}

	/**
	 * Connect through an LDAP source with a user name and password, and store
	 * the returned session cookies.
	 * @param ldapSourceId is the LDAP source identifier.
	 * @param userName is the user's login name.
	 * @param password  is the user's authentication value.
	 * @return the name/value pairs of the response.
	 * @throws SoapClientException 
	 */
	public NameValuePair[] connectLdapSource(final String ldapSourceId, final String userName, final String password)
			throws XmlPullParserException, SoapClientException, IOException {
		final SoapObject parameters = new SoapObject("http://ws.service.example", "connect");
		parameters.addProperty("ldapSourceId", ldapSourceId);
		parameters.addProperty("username", userName);
		parameters.addProperty("password", password);

		final SoapSerializationEnvelope soap = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soap.bodyOut = parameters;

		final String action = "";
		final HttpTransportSE transport = new HttpTransportSE(authUrl, AbstractServiceClient.TIMEOUT_MILLIS);
		// Unlike connect, no headers are sent with the LDAP connect.
		final List responsePacket = transport.call(action, soap, null);

		this.storeCookies(responsePacket, soap);
		return readNameValuePairs(soap);
	}

	/**
	 * Disconnect the session, sending the shared headers.
	 * @return the name/value pairs of the response.
	 * @throws SoapClientException 
	 */
	public NameValuePair[] disconnect()
			throws XmlPullParserException, SoapClientException, IOException {
		final SoapObject parameters = new SoapObject("http://ws.service.example", "disconnect");

		final SoapSerializationEnvelope soap = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soap.bodyOut = parameters;

		final String action = "";
		final HttpTransportSE transport = new HttpTransportSE(authUrl, AbstractServiceClient.TIMEOUT_MILLIS);
		// The shared list, with any stored cookie header, is sent. The response headers are not
		// read.
		transport.call(action, soap, this.headers);

		return readNameValuePairs(soap);
	}
}
