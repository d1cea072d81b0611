/*
 * Turns a service URL into a client. buildClient splits the URL into a host (with port), a service
 * name and a TLS flag. create then has a VersionedClientLoader query the server and load the
 * matching versioned client. Any failure is logged and yields null.
 */
package com.ralnetix.service.soapclient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.net.URL;

public class ServiceClientFactory {

    private static Logger log = LoggerFactory.getLogger(ServiceClientFactory.class);

    private ServiceClientFactory() {}

    private static VersionedClientLoader buildClient(URL endpoint) {
        String host = endpoint.getHost();
        // getPort is -1 when the URL gives no explicit port, so only an explicit port is appended,
        // as in "example.org:8443".
        if (endpoint.getPort() > 0) {
            host += ":" + Integer.toString(endpoint.getPort());
        }
        String path = endpoint.getPath();
        String service;

        if (path != null && path.length() > 1) {
            // Example: "/cgi-bin/WebObjects/Desk.woa/x" gives service "Desk" and host
            // "<host>/cgi-bin". The begin offset assumes the "WebObjects/" segment is present.
            if (path.toLowerCase().startsWith("/cgi-bin/")) {
                int end;
                int begin = "/cgi-bin/WebObjects/".length();
                end = path.indexOf('/', begin);
                if (end == -1) end = path.length();
                if (path.regionMatches(true, end - 4, ".woa", 0, 4)) end -= 4;
                service = path.substring(begin, end);

                host += "/cgi-bin";
            } else {
                // A single segment with no trailing slash, such as "/Desk", is the service itself.
                int end = path.indexOf('/', 1);
                service = path.substring(1, end == -1 ? path.length() : end);
            }
        } else {
            // An empty path or a bare "/" falls back to the service name "Service".
            service = "Service";
        }

        String protocol = endpoint.getProtocol().toLowerCase();
        // "https" ends in "s" and turns TLS on, while "http" leaves it off.
        boolean sslEnabled = protocol.endsWith("s");

        return new VersionedClientLoader(host, service, sslEnabled);
    }

    /**
     * Returns null, rather than throwing, if the endpoint is null, the server check fails or no
     * matching client class loads.
     */
    public static ServiceClient create(URL endpoint) {
        ServiceClient wrapper = null;

        try {
            wrapper = buildClient(endpoint).createVersionedClient();
        } catch (Exception ex) {
            log.error("An error occurred whilst attempting to instantiate a Service Client", ex);
        }

        return wrapper;
    }
}
