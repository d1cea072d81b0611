package com.ralnetix.service.soapclient.requests;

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
import java.util.List;

/**
 * SOAP requests of the customer service.
 */
public final class CustomerRequest extends SoapResponseParser {

  /** Headers sent with each request. */
	private List cookies;

  /** Endpoint URL of the customer service. */
	private String customerUrl;

  /** Constructor to bring the location of the SOAP server that is defined externally. */
	public CustomerRequest(final String clientName, final List cookieSource) {
		// A slash is added only when missing, so "base" and "base/" both give "base/_Customer".
		this.customerUrl = new StringBuilder(clientName)
				.append(clientName.endsWith("/")? "": "/").append("_Customer").toString();
		// Kept by reference, so headers added to the list after construction are sent as well.
		this.cookies = cookieSource;
	}

  /**
   * Request the geographic location of a customer.
   * @param customerUid is the customer identifier.
   * @return the name/value pairs of the response.
   * @throws IOException 
   */
	public NameValuePair[] getGeoLocation(final String customerUid)
	    throws XmlPullParserException, SoapClientException, IOException {

		final SoapObject parameters = new SoapObject("http://ws.service.example", "getGeoLocation");
		parameters.addProperty("customerId", customerUid);
		final SoapSerializationEnvelope soap = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soap.bodyOut = parameters;

		final HttpTransportSE transport = new HttpTransportSE(customerUrl, AbstractServiceClient.TIMEOUT_MILLIS);

		final String action = "";
		// The header list given at construction is sent with the request.
		transport.call(action, soap, cookies);

		return readNameValuePairs(soap);
	}
}
