/*
 * Stand-in for the SOAP library's HTTP transport, as this project calls it: posts the envelope's body
 * to the URL (SOAP 1.1) and reads the reply back into the envelope. debug logs the request and the reply.
 */
package org.ksoap2.transport;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class HttpTransportSE {

    private final String url;
    private final int timeout;
    public boolean debug;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String action, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
        call(action, envelope, null);
    }

    /** Sends the headers (HeaderProperty) along; returns the reply's headers, the status line with a null name. */
    public List call(String action, SoapSerializationEnvelope envelope, List headers) throws IOException, XmlPullParserException {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        envelope.write(request);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + action + "\"");
        if (headers != null) {
            for (Object header : headers) {
                connection.addRequestProperty(((HeaderProperty) header).getKey(), ((HeaderProperty) header).getValue());
            }
        }
        connection.setFixedLengthStreamingMode(request.size());
        try (OutputStream out = connection.getOutputStream()) {
            request.writeTo(out);
        }
        int status = connection.getResponseCode();
        byte[] reply;
        try (InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
            reply = in == null ? new byte[0] : in.readAllBytes();
        }
        List responseHeaders = new ArrayList();
        for (int n = 0; connection.getHeaderField(n) != null; n++) {
            responseHeaders.add(new HeaderProperty(connection.getHeaderFieldKey(n), connection.getHeaderField(n)));
        }
        connection.disconnect();
        // When debug is set, this stub writes the request and the reply to a java.util.logging
        // Logger at FINE level, unlike ksoap2, whose transport keeps them in its requestDump and
        // responseDump fields.
        if (debug) {
            Logger log = Logger.getLogger(HttpTransportSE.class.getName());
            log.fine(url + " request: " + request.toString("UTF-8"));
            log.fine(url + " reply " + status + ": " + new String(reply, "UTF-8"));
        }
        try {
            envelope.read(new ByteArrayInputStream(reply));
        } catch (XmlPullParserException e) {
            throw new XmlPullParserException("HTTP " + status + " from " + url + ": the reply is not a SOAP envelope", null, e);
        }
        return responseHeaders;
    }
}
