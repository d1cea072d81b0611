package com.ralnetix.service.soapclient;

import lib.remote.call.RemoteCallException;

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

    ServerInfo getServerInfo() throws RemoteCallException, SoapClientException, IOException;
    void setUserId(String userId);
    void setAuthKey(String authKey);
    Map getStatusMap() throws RemoteCallException, SoapClientException, IOException;
    Map getCounters() throws RemoteCallException, SoapClientException, IOException;

    /**
     * setSessionToken, setUserId and setAuthKey match AbstractServiceClient's public setters, so a
     * subclass of it satisfies them without overriding.
     */
    void setSessionToken(String token);
    Map findByName(String criteria) throws RemoteCallException, SoapClientException, IOException;
    Map queryByName(String criteria) throws RemoteCallException, SoapClientException, IOException;
    Map queryByCode(String criteria) throws RemoteCallException, SoapClientException, IOException;
    Map fetchByName(String criteria) throws RemoteCallException, SoapClientException, IOException;
    Map loadByName(String criteria) throws RemoteCallException, SoapClientException, IOException;

    /**
     * isReady, getServerVersion, getHeaders and hasHeaders are also public on
     * AbstractServiceClient.
     */
    boolean isReady();
    String getServerVersion();
    List listByKey(String key);

    Map getDetails() throws RemoteCallException, SoapClientException, IOException;
    Map getSummary() throws RemoteCallException, SoapClientException, IOException;
    Map getConfig() throws RemoteCallException, SoapClientException, IOException;
    Map getSettings() throws RemoteCallException, SoapClientException, IOException;
    Map getHistory() throws RemoteCallException, SoapClientException, IOException;
    void refresh() throws RemoteCallException, SoapClientException, IOException;
    List getHeaders();
    boolean hasHeaders();
    Map queryPage(String code, int pageNbr, int pageSize) throws RemoteCallException, SoapClientException, IOException;
    String getLookupValue(String entityName, String code);
    Map queryPair(String entityName, String code) throws RemoteCallException, SoapClientException, IOException;
    Map queryRecords(int start, int range, int sortBy, String[] fields, NameValuePair[] conditions) throws RemoteCallException, SoapClientException, IOException;
    Map submitAmount(String amountCode, String notes, boolean remove, BigDecimal amount) throws RemoteCallException, SoapClientException, IOException;
    Map queryWithFilter(String code, RequestFields criteria, CustomRequestFields customCriteria) throws RemoteCallException, SoapClientException, IOException;
    int getVersionCode(int offset) throws RemoteCallException, SoapClientException, IOException;

    /**
     * This declares no checked exceptions, so a failure must come back through the int result.
     * FileTransferClient's upload helper uses -1 for that.
     */
    int uploadFile(String filePath, String fileName, InputStream fileStream, long fileSize);
}
