package com.ralnetix.service.soapclient.requests;

import a.b.a.i;
import a.b.a.k;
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

		final i parameters = new i("http://ws.service.example", "version");
		final k soap = new k(110);
		soap.q = false;
		soap.b = (Object) parameters;

		// No header list is sent with this call, so it does not need a session.
		final a.b.b.b transport = new a.b.b.b(aboutUrl, AbstractServiceClient.TIMEOUT_MILLIS);

		final String action = "";
		transport.a(action, soap);

		return readNameValuePairs(soap);
	}
}
