/*
 * Holds the shared state for a client of one web service: the host, the service name, the secure
 * flag, a SOAP base URL derived from them, credential fields set through setters, the outgoing
 * header list, and a ready flag and last message that subclasses fill in. The constructor builds
 * baseUrl once, so host, service name and secure flag must be known at construction.
 * TIMEOUT_MILLIS is fixed when the class loads. toParamMap turns NameValuePair arrays, including
 * nested ones, into ordered maps.
 */
package com.ralnetix.service.soapclient;

import com.ralnetix.service.soapclient.model.NameValuePair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractServiceClient {

    private String host;
    private String serviceName;
    protected String baseUrl;
    private boolean secure;

    protected String lastMessage;
    protected boolean ready;
    /**
     * Holds HeaderProperty objects. getHeaders returns this same list, so anything a caller adds to
     * it goes out with later requests.
     */
    protected List headers = new ArrayList();

    /**
     * Set once at class load. With no property the value is 60 seconds, giving 60000. A property
     * of "90" gives 90000. A value that Integer.parseInt rejects, such as "1.5" or " 90" with a
     * space, leaves the 60-second default.
     */
    public static final int TIMEOUT_MILLIS;

    static {
        int timeout = 60; // seconds
        String timeoutOverride = System.getProperty("com.ralnetix.service.ksoapclient.ServiceClient.soTimeoutSecs");
        if (timeoutOverride != null && timeoutOverride.trim().length() > 0) {
            try {
                timeout = Integer.parseInt(timeoutOverride);
            } catch (Exception ignore) {}
        }
        timeout *= 1000;
        TIMEOUT_MILLIS = timeout;
    }

    protected AbstractServiceClient(String host, String serviceName, boolean secure) {
        this.host = host;
        this.serviceName = serviceName;
        this.secure = secure;
        // Uses the private builder of this class, so a subclass's own URL builder does not change
        // baseUrl.
        baseUrl = buildServiceUrl();
    }

    private String buildServiceUrl() {
        StringBuilder builder = new StringBuilder("http");
        if (secure) builder.append('s');
        builder.append("://").append(host);
        if (!host.toLowerCase().endsWith("cgi-bin")) builder.append('/').append(serviceName);
        builder.append("/WebObjects/").append(serviceName).append(".woa/ws/");
        return builder.toString();
    }

    /**
     * LinkedHashMap keeps the order of the pairs. A repeated key overwrites the earlier value but
     * keeps its first position. A null array, or a null element in it, throws
     * NullPointerException.
     */
    protected Map toParamMap(NameValuePair[] pairs) {
        Map toMap = new LinkedHashMap();

        for (NameValuePair n : pairs) {
            Object v = n.getValue();
            // The else belongs to the inner if, so a pair with a null value is skipped entirely. A
            // nested NameValuePair[] becomes a nested map.
            if (v != null) if (v instanceof NameValuePair[]) {
                Map mapped = toParamMap((NameValuePair[]) v);
                toMap.put(n.getKey(), mapped);
            } else toMap.put(n.getKey(), v);
        }

        return toMap;
    }

    private String sessionToken;
    private String orgName;
    private String userId;
    private String clientName;
    private String authKey;

    public void setSessionToken(String token) { sessionToken = token; }
    protected void setOrgName(String name) { orgName = name; }
    public void setUserId(String id) { userId = id; }
    protected void setClientName(String name) { clientName = name; }
    public void setAuthKey(String key) { authKey = key; }

    public boolean isSecure() { return secure; }
    protected String getSessionToken() { return sessionToken; }
    protected String getUserId()    { return userId; }
    public String getHost() { return host; }
    protected String getAuthKey() { return authKey; }
    public String getServiceName() { return serviceName; }
    public String getLastMessage() { return lastMessage; }
    public boolean isReady() { return ready; }
    public List getHeaders() { return headers; }
    /**
     * Returns false both when headers is null and when the list is empty.
     */
    public boolean hasHeaders() { return (headers != null && headers.size() > 0); }

}
