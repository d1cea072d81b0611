/*
 * A SOAP 1.1 client for the getResponseTemplateContents operation. It posts one operation per call
 * to the same "_Request" URL form that RequestService builds, and passes the filled envelope to
 * the inherited readNameValuePairs. The endpoint and headers are fixed at construction and reused
 * for every call.
 */
package com.ralnetix.service.soapclient.templates;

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

public final class ResponseTemplateService extends SoapResponseParser {

    private String endpoint;
    private List headers;

    public ResponseTemplateService(String endpoint, List headers) {
        this.endpoint = new StringBuilder(endpoint).append(endpoint.endsWith("/") ? "" : "/").append("_Request").toString();
        this.headers = headers;
    }

    public NameValuePair[] getResponseTemplateContents(String responseId, String requestId) throws XmlPullParserException, SoapClientException, IOException {
        SoapObject request = new SoapObject("http://ws.service.ralnetix.com", "getResponseTemplateContents");
        // responseId is added before requestId, and that order sets the order of the child
        // elements in the request body.
        request.addProperty("responseId", responseId);
        request.addProperty("requestId", requestId);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE ht = new HttpTransportSE(endpoint, AbstractServiceClient.TIMEOUT_MILLIS);
        // The envelope must be sent before it is parsed, because readNameValuePairs reads the
        // response that this call fills in.
        ht.call("", envelope, headers);
        return readNameValuePairs(envelope);
    }
}
