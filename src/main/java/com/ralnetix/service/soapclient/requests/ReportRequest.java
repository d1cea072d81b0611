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
 * SOAP requests of the report service.
 */
public final class ReportRequest extends SoapResponseParser {

	/** Headers sent with each request. */
	private List cookies;

	/** Endpoint URL of the report service. */
	private String reportUrl;

	/** Constructor to bring the location of the SOAP server that is defined externally. */
	public ReportRequest(final String clientName, final List cookieSource) {
		// A slash is added only when missing, so "base" and "base/" both give "base/_Report".
		this.reportUrl = new StringBuilder(clientName)
				.append(clientName.endsWith("/") ? "" : "/").append("_Report").toString();
		// Kept by reference and shared by all report calls. Headers added to the list later are
		// sent as well.
		this.cookies = cookieSource;
	}

	/**
	 * Request the request counts by top request types.
	 * @return the name/value pairs of the response.
	 * @throws IOException 
	 * @throws SoapClientException 
	 */
	public NameValuePair[] getRequestsByTopTypes()
			throws XmlPullParserException, SoapClientException, IOException {

		// The four report calls differ only in operation name and reader. All of them post to the
		// same endpoint with the same headers.
		final SoapObject parameters = new SoapObject("http://ws.service.example", "requestsByTopTypes");
		final SoapSerializationEnvelope soap = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soap.bodyOut = parameters;

		final HttpTransportSE transport = new HttpTransportSE(reportUrl, AbstractServiceClient.TIMEOUT_MILLIS);

		final String action = "";
		transport.call(action, soap, cookies);

		return readNameValuePairs(soap);
	}

	/**
	 * Request the request counts by top organization units.
	 * @return the name/value pairs of the response.
	 * @throws IOException 
	 * @throws SoapClientException 
	 */
	public NameValuePair[] getRequestsByTopOrgUnits()
			throws XmlPullParserException, SoapClientException, IOException {

		final SoapObject parameters = new SoapObject("http://ws.service.example", "requestsByTopOrgUnits");
		final SoapSerializationEnvelope soap = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soap.bodyOut = parameters;

		final HttpTransportSE transport = new HttpTransportSE(reportUrl, AbstractServiceClient.TIMEOUT_MILLIS);

		final String action = "";
		transport.call(action, soap, cookies);

		return readNameValuePairs(soap);
	}

	/**
	 * Request the SLA achievement report.
	 * @return the name/value pairs of the response.
	 * @throws IOException 
	 * @throws SoapClientException 
	 */
	public NameValuePair[] getSlaAchievement()
			throws XmlPullParserException, SoapClientException, IOException {

		final SoapObject parameters = new SoapObject("http://ws.service.example", "slaAchievement");
		final SoapSerializationEnvelope soap = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soap.bodyOut = parameters;

		final HttpTransportSE transport = new HttpTransportSE(reportUrl, AbstractServiceClient.TIMEOUT_MILLIS);

		final String action = "";
		transport.call(action, soap, cookies);

		return readNameValuePairs(soap);
	}

	/**
	 * Request the request types report, read as rows.
	 * @return the name/value pairs of the response.
	 * @throws IOException 
	 * @throws SoapClientException 
	 */
	public NameValuePair[] getRequestTypes()
			throws XmlPullParserException, SoapClientException, IOException  {

		final SoapObject parameters = new SoapObject("http://ws.service.example", "requestTypes");
		final SoapSerializationEnvelope soap = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soap.bodyOut = parameters;

		final HttpTransportSE transport = new HttpTransportSE(reportUrl, AbstractServiceClient.TIMEOUT_MILLIS);

		final String action = "";
		transport.call(action, soap, cookies);

		// Unlike the other report calls, this reply is read with readNameValueRows rather than
		// readNameValuePairs.
		return readNameValueRows(soap);
	}
}
