/*
 * Defines the operations of the version-specific clients that ServiceClientFactory hands out:
 * server info, credential setters, lookups keyed by request or customer id, task lists and counts,
 * notes, request updates, and attachment listing, download and upload. Most lookups return untyped
 * maps and declare XML parsing, client and I/O exceptions. The attachment methods instead return
 * lists, paths or ints and declare no checked exceptions. VersionedClientLoader loads an
 * implementation by class name. It only accepts a class assignable to this interface, and it calls
 * that class's public constructor taking host, service name and a Boolean secure flag.
 */
package com.ralnetix.service.soapclient;

import org.xmlpull.v1.XmlPullParserException;

import com.ralnetix.service.soapclient.exceptions.SoapClientException;
import com.ralnetix.service.soapclient.model.CustomRequestFields;
import com.ralnetix.service.soapclient.model.NameValuePair;
import com.ralnetix.service.soapclient.model.RequestFields;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public interface ServiceClient {

    ServerInfo getServerInfo() throws XmlPullParserException, SoapClientException, IOException;
    /**
     * setUserId, setAuthKey and setSessionToken have the same signatures as the public setters on
     * AbstractServiceClient, so a subclass of it satisfies these three without redeclaring them.
     */
    void setUserId(String userId);
    void setAuthKey(String authKey);
    Map getSlaAchievement() throws XmlPullParserException, SoapClientException, IOException;
    Map getRequestTypes() throws XmlPullParserException, SoapClientException, IOException;

    void setSessionToken(String token);
    Map getDescription(String requestId) throws XmlPullParserException, SoapClientException, IOException;
    Map getGeoLocation(String customerId) throws XmlPullParserException, SoapClientException, IOException;
    Map getResponseTemplates(String requestId) throws XmlPullParserException, SoapClientException, IOException;
    Map getNextStates(String requestId) throws XmlPullParserException, SoapClientException, IOException;
    Map getRequestDetail(String requestId) throws XmlPullParserException, SoapClientException, IOException;

    /**
     * isReady, getLastMessage, getHeaders and hasHeaders are also public on
     * AbstractServiceClient.
     */
    boolean isReady();
    String getLastMessage();
    List listAttachments(String requestId);

    Map getRequestsByTopOrgUnits() throws XmlPullParserException, SoapClientException, IOException;
    Map getLdapSources() throws XmlPullParserException, SoapClientException, IOException;
    Map connect() throws XmlPullParserException, SoapClientException, IOException;
    Map getRequestsByTopTypes() throws XmlPullParserException, SoapClientException, IOException;
    Map getMyFilters() throws XmlPullParserException, SoapClientException, IOException;
    void disconnect() throws XmlPullParserException, SoapClientException, IOException;
    List getHeaders();
    boolean hasHeaders();
    Map getNotesDetail(String requestId, int pageSize, int pageNumber) throws XmlPullParserException, SoapClientException, IOException;
    String downloadAttachment(String attachmentId, String directory);
    Map getResponseTemplateContents(String responseId, String requestId) throws XmlPullParserException, SoapClientException, IOException;
    Map getMyTasks(int filterId, int pageSize, int pageNumber, String[] fields, NameValuePair[] sortMap) throws XmlPullParserException, SoapClientException, IOException;
    Map addNoteToRequest(String requestId, String note, boolean isPrivate, BigDecimal timeSpent) throws XmlPullParserException, SoapClientException, IOException;
    Map updateRequest(String requestId, RequestFields requestFields, CustomRequestFields customRequestFields) throws XmlPullParserException, SoapClientException, IOException;
    int getMyTaskCount(int filterId) throws XmlPullParserException, SoapClientException, IOException;

    int uploadFile(String requestId, String fileName, InputStream fileStream, long fileSize);
}
