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

/**
 * SOAP request for the server version information.
 */
public final class AboutRequest extends SoapResponseParser {

	/** Endpoint URL of the about service. */
	private String aboutUrl;

	/** Constructor to bring the location of the SOAP server. */
	public AboutRequest(final String getAboutUrl) {
		// A slash is added only when missing, so "base" and "base/" both give "base/_About".
		this.aboutUrl = new StringBuilder(getAboutUrl)
				.append(getAboutUrl.endsWith("/")? "": "/").append("_About").toString();
	}

	/**
	 * Request the server version information.
	 * @return the name/value pairs of the response.
     * @throws IOException 
	 */
	public NameValuePair[] getAbout()
			throws XmlPullParserException, SoapClientException, IOException {

		final SoapObject parameters = new SoapObject("http://ws.service.example", "version");
		final SoapSerializationEnvelope soap = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soap.dotNet = false;
		soap.bodyOut = parameters;

		// No header list is sent with this call, so it does not need a session.
		final HttpTransportSE transport = new HttpTransportSE(aboutUrl, AbstractServiceClient.TIMEOUT_MILLIS);

		final String action = "";
		transport.call(action, soap);

		return readNameValuePairs(soap);
	}
}
