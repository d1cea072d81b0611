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

/**
 * VersionedClientLoader loads implementations by the class name ServiceClient_v plus the version
 * digits. It requires a public constructor taking (String, String, Boolean) for host, service name
 * and secure flag, in that order.
 */
public interface ServiceClient {

    ServerInfo getServerInfo() throws XmlPullParserException, SoapClientException, IOException;
    void setUserId(String userId);
    void setAuthKey(String authKey);
    Map getStatusMap() throws XmlPullParserException, SoapClientException, IOException;
    Map getCounters() throws XmlPullParserException, SoapClientException, IOException;

    /**
     * setSessionToken, setUserId and setAuthKey match AbstractServiceClient's public setters, so a
     * subclass of it satisfies them without overriding.
     */
    void setSessionToken(String token);
    Map findByName(String criteria) throws XmlPullParserException, SoapClientException, IOException;
    Map queryByName(String criteria) throws XmlPullParserException, SoapClientException, IOException;
    Map queryByCode(String criteria) throws XmlPullParserException, SoapClientException, IOException;
    Map fetchByName(String criteria) throws XmlPullParserException, SoapClientException, IOException;
    Map loadByName(String criteria) throws XmlPullParserException, SoapClientException, IOException;

    /**
     * isReady, getServerVersion, getHeaders and hasHeaders are also public on
     * AbstractServiceClient.
     */
    boolean isReady();
    String getServerVersion();
    List listByKey(String key);

    Map getDetails() throws XmlPullParserException, SoapClientException, IOException;
    Map getSummary() throws XmlPullParserException, SoapClientException, IOException;
    Map getConfig() throws XmlPullParserException, SoapClientException, IOException;
    Map getSettings() throws XmlPullParserException, SoapClientException, IOException;
    Map getHistory() throws XmlPullParserException, SoapClientException, IOException;
    void refresh() throws XmlPullParserException, SoapClientException, IOException;
    List getHeaders();
    boolean hasHeaders();
    Map queryPage(String code, int pageNbr, int pageSize) throws XmlPullParserException, SoapClientException, IOException;
    String getLookupValue(String entityName, String code);
    Map queryPair(String entityName, String code) throws XmlPullParserException, SoapClientException, IOException;
    Map queryRecords(int start, int range, int sortBy, String[] fields, NameValuePair[] conditions) throws XmlPullParserException, SoapClientException, IOException;
    Map submitAmount(String amountCode, String notes, boolean remove, BigDecimal amount) throws XmlPullParserException, SoapClientException, IOException;
    Map queryWithFilter(String code, RequestFields criteria, CustomRequestFields customCriteria) throws XmlPullParserException, SoapClientException, IOException;
    int getVersionCode(int offset) throws XmlPullParserException, SoapClientException, IOException;

    /**
     * This declares no checked exceptions, so a failure must come back through the int result.
     * FileTransferClient's upload helper uses -1 for that.
     */
    int uploadFile(String filePath, String fileName, InputStream fileStream, long fileSize);
}
