/*
 * A SOAP 1.1 client for request operations. Each public method builds one SoapObject operation in
 * the ws.service.ralnetix.com namespace and wraps it in a new envelope. It then posts it through a
 * new HttpTransportSE and passes the filled envelope to the inherited readNameValuePairs for the
 * result. The only state the calls share is the endpoint string and the header list. Both are set
 * once in the constructor and never reassigned, so the operations can be called in any order.
 */
package com.ralnetix.service.soapclient.requests;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import com.ralnetix.service.soapclient.AbstractServiceClient;
import com.ralnetix.service.soapclient.exceptions.SoapClientException;
import com.ralnetix.service.soapclient.model.CustomRequestFields;
import com.ralnetix.service.soapclient.model.NameValuePair;
import com.ralnetix.service.soapclient.model.RequestFields;
import com.ralnetix.service.soapclient.parser.SoapResponseParser;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

public final class RequestService extends SoapResponseParser {

    /**
     * The full service URL, built once by the constructor. Every operation posts to it with an
     * empty SOAP action string.
     */
    private String endpoint;
    /**
     * The HTTP headers sent with every call. The constructor stores the caller's list reference as
     * given, so changes the caller makes to that list later show up in later calls.
     */
    private List headers;

    public RequestService(String endpoint, List headers) {
        this.endpoint = new StringBuilder(endpoint).append(endpoint.endsWith("/") ? "" : "/").append("_Request").toString();
        this.headers = headers;
    }

    public NameValuePair[] getMyFilters() throws XmlPullParserException, SoapClientException, IOException {
        SoapObject request = new SoapObject("http://ws.service.ralnetix.com", "getMyFilters");
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = request;
        // Each operation creates its own transport with the shared timeout, so no transport object
        // is kept between calls.
        HttpTransportSE ht = new HttpTransportSE(endpoint, AbstractServiceClient.TIMEOUT_MILLIS);
        ht.call("", envelope, headers);
        // readNameValuePairs reads the same envelope that was handed to call above, so it must run
        // after that call.
        return readNameValuePairs(envelope);
    }

    public NameValuePair[] getMyTaskCount(int filterId) throws XmlPullParserException, SoapClientException, IOException {
        SoapObject request = new SoapObject("http://ws.service.ralnetix.com", "getMyTaskCount");
        // filterId is added as an int property, so it is serialized by the envelope's primitive
        // mapping rather than sent as caller-formatted text.
        request.addProperty("filterId", filterId);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE ht = new HttpTransportSE(endpoint, AbstractServiceClient.TIMEOUT_MILLIS);
        ht.call("", envelope, headers);
        return readNameValuePairs(envelope);
    }

    /**
     * Combines filtering, paging, column selection and sorting in one call. The child elements
     * appear in the order of the addProperty and addSoapObject calls below.
     */
    public NameValuePair[] getMyTasks(int filterId, int pageSize, int pageNumber, String[] fields, NameValuePair[] sortMap) throws XmlPullParserException, SoapClientException, IOException {
        SoapObject request = new SoapObject("http://ws.service.ralnetix.com", "getMyTasks");
        request.addProperty("filterId", filterId);
        request.addProperty("pageSize", pageSize);
        request.addProperty("pageNumber", pageNumber);
        // A null fields array still produces an empty fields list rather than omitting the
        // element. For example, fields {"a","b"} becomes a two-element Vector in the same order.
        Vector fieldsV = new Vector();
        if (fields != null) {
            for (int i = 0; i < fields.length; i++) {
                fieldsV.addElement(fields[i]);
            }
        }
        request.addProperty("fields", fieldsV);
        // The sortMap element is always sent. A null array gives len 0 and an empty element, and
        // otherwise each pair becomes a child in array order.
        SoapObject sortMapParam = new SoapObject("http://ws.service.ralnetix.com", "sortMap");
        int len = sortMap == null ? 0 : sortMap.length;
        for (int i = 0; i < len; i++) {
            // addSoapObject accepts each NameValuePair directly, so every pair is nested as its
            // own child element under sortMap.
            sortMapParam.addSoapObject(sortMap[i]);
        }
        request.addSoapObject(sortMapParam);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE ht = new HttpTransportSE(endpoint, AbstractServiceClient.TIMEOUT_MILLIS);
        // Only this operation turns on ksoap2 transport debugging, which makes the transport keep
        // the raw request and response text.
        ht.debug = true;
        ht.call("", envelope, headers);
        return readNameValuePairs(envelope);
    }

    public NameValuePair[] getResponseTemplates(String requestId) throws XmlPullParserException, SoapClientException, IOException {
        SoapObject request = new SoapObject("http://ws.service.ralnetix.com", "getResponseTemplates");
        request.addProperty("requestId", requestId);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE ht = new HttpTransportSE(endpoint, AbstractServiceClient.TIMEOUT_MILLIS);
        ht.call("", envelope, headers);
        return readNameValuePairs(envelope);
    }

    /**
     * requestId is sent as a string together with the paging values. The order of the addProperty
     * calls sets the order of the child elements in the body.
     */
    public NameValuePair[] getNotesDetail(String requestId, int pageSize, int pageNumber) throws XmlPullParserException, SoapClientException, IOException {
        SoapObject request = new SoapObject("http://ws.service.ralnetix.com", "getNotesDetail");
        request.addProperty("requestId", requestId);
        request.addProperty("pageSize", pageSize);
        request.addProperty("pageNumber", pageNumber);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE ht = new HttpTransportSE(endpoint, AbstractServiceClient.TIMEOUT_MILLIS);
        ht.call("", envelope, headers);
        return readNameValuePairs(envelope);
    }

    public NameValuePair[] updateRequest(String requestId, RequestFields fieldValues, CustomRequestFields customFieldValues) throws XmlPullParserException, SoapClientException, IOException {
        SoapObject request = new SoapObject("http://ws.service.ralnetix.com", "updateRequest");
        request.addProperty("requestId", requestId);
        // Both field objects are added as property values as they are. How they become XML depends
        // on their types and on the envelope's serialization.
        request.addProperty("fieldValues", fieldValues);
        request.addProperty("customFieldValues", customFieldValues);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE ht = new HttpTransportSE(endpoint, AbstractServiceClient.TIMEOUT_MILLIS);
        ht.call("", envelope, headers);
        return readNameValuePairs(envelope);
    }

    public NameValuePair[] addNoteToRequest(String requestId, String note, String privNote, String timeMins) throws XmlPullParserException, SoapClientException, IOException {
        SoapObject request = new SoapObject("http://ws.service.ralnetix.com", "addNoteToRequest");
        request.addProperty("requestId", requestId);
        request.addProperty("note", note);
        // The privNote argument goes out under the element name privateNote. timeMins is passed in
        // as a String, so it is sent exactly as the caller formatted it.
        request.addProperty("privateNote", privNote);
        request.addProperty("timeMins", timeMins);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE ht = new HttpTransportSE(endpoint, AbstractServiceClient.TIMEOUT_MILLIS);
        ht.call("", envelope, headers);
        return readNameValuePairs(envelope);
    }

    /**
     * Takes only the requestId and uses the same send-then-parse sequence as the other single-id
     * lookups.
     */
    public NameValuePair[] getNextStates(String requestId) throws XmlPullParserException, SoapClientException, IOException {
        SoapObject request = new SoapObject("http://ws.service.ralnetix.com", "getNextStates");
        request.addProperty("requestId", requestId);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE ht = new HttpTransportSE(endpoint, AbstractServiceClient.TIMEOUT_MILLIS);
        ht.call("", envelope, headers);
        return readNameValuePairs(envelope);
    }

    public NameValuePair[] getRequestDetail(String requestId) throws XmlPullParserException, SoapClientException, IOException {
        SoapObject request = new SoapObject("http://ws.service.ralnetix.com", "getRequestDetail");
        request.addProperty("requestId", requestId);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE ht = new HttpTransportSE(endpoint, AbstractServiceClient.TIMEOUT_MILLIS);
        ht.call("", envelope, headers);
        return readNameValuePairs(envelope);
    }

    /**
     * Differs from getRequestDetail only in the operation name; the parameter and the parsing are
     * the same.
     */
    public NameValuePair[] getDescription(String requestId) throws XmlPullParserException, SoapClientException, IOException {
        SoapObject request = new SoapObject("http://ws.service.ralnetix.com", "getDescription");
        request.addProperty("requestId", requestId);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = request;
        HttpTransportSE ht = new HttpTransportSE(endpoint, AbstractServiceClient.TIMEOUT_MILLIS);
        ht.call("", envelope, headers);
        return readNameValuePairs(envelope);
    }
}
