package com.ralnetix.service.soapclient.requests;

import a.b.a.i;
import a.b.a.k;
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

/**
 * Each public method sends one named operation to the same endpoint and returns the parsed pairs.
 * The fields are set only in the constructor, so calls do not depend on each other's order.
 */
public final class RequestService extends SoapResponseParser {

    private String endpoint;
    private List headers;

    /**
     * The path gets "_Request" appended, with a slash added only when missing: "base" and "base/"
     * both become "base/_Request". A null endpoint throws NullPointerException. The headers list
     * is kept as passed, not copied.
     */
    public RequestService(String endpoint, List headers) {
        this.endpoint = new StringBuilder(endpoint).append(endpoint.endsWith("/") ? "" : "/").append("_Request").toString();
        this.headers = headers;
    }

    public NameValuePair[] getMyFilters() throws XmlPullParserException, SoapClientException, IOException {
        i request = new i("http://ws.service.ralnetix.com", "getMyFilters");
        k envelope = new k(110);
        envelope.b = request;
        a.b.b.b ht = new a.b.b.b(endpoint, AbstractServiceClient.TIMEOUT_MILLIS);
        ht.a("", envelope, headers);
        // readNameValuePairs reads the same envelope that was handed to a above, so it must run
        // after that call.
        return readNameValuePairs(envelope);
    }

    public NameValuePair[] getMyTaskCount(int filterId) throws XmlPullParserException, SoapClientException, IOException {
        i request = new i("http://ws.service.ralnetix.com", "getMyTaskCount");
        // filterId is sent as given; no range check is made here.
        request.b("filterId", filterId);
        k envelope = new k(110);
        envelope.b = request;
        a.b.b.b ht = new a.b.b.b(endpoint, AbstractServiceClient.TIMEOUT_MILLIS);
        ht.a("", envelope, headers);
        return readNameValuePairs(envelope);
    }

    public NameValuePair[] getMyTasks(int filterId, int pageSize, int pageNumber, String[] fields, NameValuePair[] sortMap) throws XmlPullParserException, SoapClientException, IOException {
        i request = new i("http://ws.service.ralnetix.com", "getMyTasks");
        request.b("filterId", filterId);
        request.b("pageSize", pageSize);
        request.b("pageNumber", pageNumber);
        // A null fields array still sends "fields", as an empty Vector, rather than leaving it
        // out.
        Vector fieldsV = new Vector();
        if (fields != null) {
            for (int i = 0; i < fields.length; i++) {
                fieldsV.addElement(fields[i]);
            }
        }
        request.b("fields", fieldsV);
        i sortMapParam = new i("http://ws.service.ralnetix.com", "sortMap");
        // A null sortMap counts as length 0, so the sortMap element is still added, just with no
        // entries.
        int len = sortMap == null ? 0 : sortMap.length;
        for (int i = 0; i < len; i++) {
            sortMapParam.a(sortMap[i]);
        }
        request.a(sortMapParam);
        k envelope = new k(110);
        envelope.b = request;
        a.b.b.b ht = new a.b.b.b(endpoint, AbstractServiceClient.TIMEOUT_MILLIS);
        // Only this method sets d before the call; the others leave it unset.
        ht.d = true;
        ht.a("", envelope, headers);
        return readNameValuePairs(envelope);
    }

    public NameValuePair[] getResponseTemplates(String requestId) throws XmlPullParserException, SoapClientException, IOException {
        i request = new i("http://ws.service.ralnetix.com", "getResponseTemplates");
        request.b("requestId", requestId);
        k envelope = new k(110);
        envelope.b = request;
        a.b.b.b ht = new a.b.b.b(endpoint, AbstractServiceClient.TIMEOUT_MILLIS);
        ht.a("", envelope, headers);
        return readNameValuePairs(envelope);
    }

    public NameValuePair[] getNotesDetail(String requestId, int pageSize, int pageNumber) throws XmlPullParserException, SoapClientException, IOException {
        i request = new i("http://ws.service.ralnetix.com", "getNotesDetail");
        request.b("requestId", requestId);
        request.b("pageSize", pageSize);
        request.b("pageNumber", pageNumber);
        k envelope = new k(110);
        envelope.b = request;
        a.b.b.b ht = new a.b.b.b(endpoint, AbstractServiceClient.TIMEOUT_MILLIS);
        ht.a("", envelope, headers);
        return readNameValuePairs(envelope);
    }

    public NameValuePair[] updateRequest(String requestId, RequestFields fieldValues, CustomRequestFields customFieldValues) throws XmlPullParserException, SoapClientException, IOException {
        i request = new i("http://ws.service.ralnetix.com", "updateRequest");
        request.b("requestId", requestId);
        // Both field objects are added as given, with no null check here.
        request.b("fieldValues", fieldValues);
        request.b("customFieldValues", customFieldValues);
        k envelope = new k(110);
        envelope.b = request;
        a.b.b.b ht = new a.b.b.b(endpoint, AbstractServiceClient.TIMEOUT_MILLIS);
        ht.a("", envelope, headers);
        return readNameValuePairs(envelope);
    }

    public NameValuePair[] addNoteToRequest(String requestId, String note, String privNote, String timeMins) throws XmlPullParserException, SoapClientException, IOException {
        i request = new i("http://ws.service.ralnetix.com", "addNoteToRequest");
        request.b("requestId", requestId);
        request.b("note", note);
        // The privNote parameter goes out under the name "privateNote". Keep that name, not the
        // Java parameter name.
        request.b("privateNote", privNote);
        request.b("timeMins", timeMins);
        k envelope = new k(110);
        envelope.b = request;
        a.b.b.b ht = new a.b.b.b(endpoint, AbstractServiceClient.TIMEOUT_MILLIS);
        ht.a("", envelope, headers);
        return readNameValuePairs(envelope);
    }

    public NameValuePair[] getNextStates(String requestId) throws XmlPullParserException, SoapClientException, IOException {
        i request = new i("http://ws.service.ralnetix.com", "getNextStates");
        request.b("requestId", requestId);
        k envelope = new k(110);
        envelope.b = request;
        a.b.b.b ht = new a.b.b.b(endpoint, AbstractServiceClient.TIMEOUT_MILLIS);
        ht.a("", envelope, headers);
        return readNameValuePairs(envelope);
    }

    public NameValuePair[] getRequestDetail(String requestId) throws XmlPullParserException, SoapClientException, IOException {
        i request = new i("http://ws.service.ralnetix.com", "getRequestDetail");
        request.b("requestId", requestId);
        k envelope = new k(110);
        envelope.b = request;
        a.b.b.b ht = new a.b.b.b(endpoint, AbstractServiceClient.TIMEOUT_MILLIS);
        ht.a("", envelope, headers);
        return readNameValuePairs(envelope);
    }

    public NameValuePair[] getDescription(String requestId) throws XmlPullParserException, SoapClientException, IOException {
        i request = new i("http://ws.service.ralnetix.com", "getDescription");
        request.b("requestId", requestId);
        k envelope = new k(110);
        envelope.b = request;
        a.b.b.b ht = new a.b.b.b(endpoint, AbstractServiceClient.TIMEOUT_MILLIS);
        ht.a("", envelope, headers);
        return readNameValuePairs(envelope);
    }
}
