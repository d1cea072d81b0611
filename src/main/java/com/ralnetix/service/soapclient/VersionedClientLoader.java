/*
 * Finds the right client for a server. It sends an about request to the SOAP base URL built by
 * AbstractServiceClient and reads the server release. It then maps the major, minor and build
 * numbers onto a supported client and creates that class through reflection. createVersionedClient
 * depends on the server answer from buildServiceUrl, so every call makes a network round trip.
 */
package com.ralnetix.service.soapclient;

import org.xmlpull.v1.XmlPullParserException;

import com.ralnetix.service.soapclient.exceptions.SoapClientException;
import com.ralnetix.service.soapclient.requests.AboutRequest;
import com.ralnetix.service.soapclient.util.ResultMapper;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public class VersionedClientLoader extends AbstractServiceClient {

    public VersionedClientLoader(String host, String serviceName, boolean secure) {
        super(host, serviceName, secure);
    }

    /**
     * Any major version other than 9 maps to 8, so both 10 and 7 become 8.
     */
    public int resolveMajorVersion(int major) {
        switch(major) {
            case 9:
                return 9;
            default:
                return 8;
        }
    }

    /**
     * Under major 8, a minor of 1, 5 or 6 is kept. Any other minor falls through the inner switch
     * into default and gives 0. Every other major gives 0, so 8.5 gives 5, 8.3 gives 0 and 9.2
     * gives 0.
     */
    public int resolveMinorVersion(int major, int minor) {
        switch(major) {
            case 8:
                switch(minor) {
                    case 1:
                        return 1;
                    case 5:
                        return 5;
                    case 6:
                        return 6;
                }
            default:
                return 0;
        }
    }

    /**
     * Every input gives 0.
     */
    public int resolveBuildVersion(int major, int minor, int build) {
        switch(major) {
            default:
                return 0;
        }
    }

    /**
     * Sends an about request to baseUrl and turns the reply into ServerInfo. A reply without
     * "success" throws NullPointerException. parseBoolean is true only for "true" in any case.
     */
    public ServerInfo buildServiceUrl() throws XmlPullParserException, SoapClientException, IOException {
        AboutRequest checkin = new AboutRequest(baseUrl);
        Map data = toParamMap(checkin.getAbout());
        // The flag and the message are taken out of the map so that only the release fields reach
        // toStringMap.
        boolean success = Boolean.parseBoolean(data.remove("success").toString());

        if (!success) {
            Object message = data.remove("message");
            String error = message != null ? message.toString() : null;
            throw new SoapClientException(error);
        }

        if (data.containsKey("message")) {
            data.remove("message");
        }

        data = ResultMapper.toStringMap(data);

        // Missing keys give null fields.
        return new ServerInfo((String)data.get("Release"), (String)data.get("serverTzName"), (String)data.get("serverTzOffset"),
                (String)data.get("vendor"));
    }

    /**
     * Example: release "8.5.2" gives major 8, minor 5 and build 0, so the class is
     * ServiceClient_v0850. Release "9.1" gives v0900 and release "10.0" gives v0800. A non-numeric
     * part throws NumberFormatException, and a null release throws NullPointerException.
     */
    public ServiceClient createVersionedClient() throws XmlPullParserException, SoapClientException,
            IOException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        ServerInfo info = buildServiceUrl();
        String serverVersion = info.getRelease();
        StringBuilder builder = new StringBuilder("com.ralnetix.service.soapclient.client.ServiceClient_v");
        String[] versions = serverVersion.split("\\.");
        int major, minor, revision;
        major       = Integer.parseInt(((versions.length > 0) ? versions[0] : "0"));
        minor       = Integer.parseInt(((versions.length > 1) ? versions[1] : "0"));
        revision    = Integer.parseInt(((versions.length > 2) ? versions[2] : "0"));
        major       = resolveMajorVersion(major);
        // resolveMajorVersion only returns 8 or 9, so the zero pad is always added.
        if (major > 0 && major < 10) builder.append('0');
        builder.append(Integer.toString(major));
        minor       = resolveMinorVersion(major, minor);
        builder.append(Integer.toString(minor));
        builder.append(Integer.toString(resolveBuildVersion(major, minor, revision)));
        Class<ServiceClient> backer = ServiceClient.class;
        // A missing class throws ClassNotFoundException to the caller, which ServiceClientFactory
        // logs before returning null.
        Class column = Class.forName(builder.toString());

        if (backer.isAssignableFrom(column)) {
            // The third parameter is the boxed Boolean, so a constructor taking primitive boolean
            // is not found. getConstructor also sees only public constructors.
            Class[] paramz = new Class[] {String.class, String.class, Boolean.class};
            Constructor constructor = column.getConstructor(paramz);

            return (ServiceClient)constructor.newInstance(this.getHost(), this.getServiceName(), this.isSecure());

        } else {
            // A loaded class that does not implement ServiceClient gives null instead of an
            // exception.
            return null;
        }

    }
}
