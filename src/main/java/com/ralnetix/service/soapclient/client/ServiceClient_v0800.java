package com.ralnetix.service.soapclient.client;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParserException;

import com.ralnetix.service.soapclient.ServerInfo;
import com.ralnetix.service.soapclient.FileTransferClient;
import com.ralnetix.service.soapclient.ServiceClient;
import com.ralnetix.service.soapclient.exceptions.SoapClientException;
import com.ralnetix.service.soapclient.model.CustomRequestFields;
import com.ralnetix.service.soapclient.model.NameValuePair;
import com.ralnetix.service.soapclient.model.RequestFields;
import com.ralnetix.service.soapclient.requests.AboutRequest;
import com.ralnetix.service.soapclient.requests.AuthRequest;
import com.ralnetix.service.soapclient.requests.CustomerRequest;
import com.ralnetix.service.soapclient.requests.ReportRequest;
import com.ralnetix.service.soapclient.requests.RequestService;
import com.ralnetix.service.soapclient.util.ResultMapper;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base SOAP client for the service management APIs, version 8.0.
 */
public class ServiceClient_v0800 extends FileTransferClient implements ServiceClient {

	private static Logger log = LoggerFactory.getLogger(ServiceClient_v0800.class);

	/** API operation names listed for this version. */
	private static final List legacyOperations = Arrays.asList("finance_updateServiceItemCosts",
			"item_getItemCustomerOwners", "item_getItemOrgUnitOwners", "purch_createVendor", "purch_findVendor",
			"purch_getVendors", "purch_getLeaseDurations", "request_getChangeCustomFieldDefinitions",
			"request_getIncidentCustomFieldDefinitions", "request_getProblemCustomFieldDefinitions",
			"request_getServiceRequestCustomFieldDefinitions",
			"request_getAttachmentDetails", "request_getResponseTemplateContents");

	private static Map customFieldsCache = null;
	private static Map itemCache = null;

	/** Information about the server, fetched once. */
	private ServerInfo serverInfo;


	/**
	 * Create an instance for the given server settings.
	 */
	public ServiceClient_v0800(final String orgName, final String apiServer, final Boolean secure) {
		super(orgName, apiServer, secure);
	}

	/**
	 * Create an instance for the given server settings, LDAP source and credentials.
	 */
	public ServiceClient_v0800(final String orgName, final String apiServer, final Boolean secure,
			final String ldapSourceId, final String userName, final String password) {
		// The LDAP source identifier is stored as the session token. connect reads it back to
		// choose between connect and connectLdapSource.
		super(orgName, apiServer, secure);
		setSessionToken(ldapSourceId);
		setUserId(userName);
		setAuthKey(password);
	}

	/**
	 * Request the task count for a task filter.
	 * @param myTasksFilterId is the task filter identifier.
	 * @return the number of tasks, or 0 if the result holds no task count.
	 * @throws XmlPullParserException
	 * @throws SoapClientException 
	 * @throws IOException 
	 */
	@Override
	public int getMyTaskCount(final int myTasksFilterId) throws XmlPullParserException, SoapClientException, IOException {
		final RequestService taskService = new RequestService(this.baseUrl, this.getHeaders());
		NameValuePair[] itemList = taskService.getMyTaskCount(myTasksFilterId);
		Map itemMap = toParamMap(itemList);
		// checkResponse removes success and message before the count is read, and throws if the
		// call failed.
		checkResponse(itemMap);
		int taskCount = 0;
		if (itemMap.containsKey("taskCount")) {
			// The value must be a plain integer. For example, "12" gives 12, but "12.0" makes
			// Integer.parseInt throw NumberFormatException.
			taskCount = Integer.parseInt(itemMap.get("taskCount").toString());
		} else {
			// A missing key is logged and reported as 0, so a result of 0 does not tell an empty
			// filter from a reply without the key.
			log.warn("Key 'taskCount' was not defined in the returned map for request_getMyTaskCount, for filter id " + myTasksFilterId);
		}
		return taskCount;
	}

	/**
	 * Upload a file as an incident attachment.
	 */
	@Override
	public int uploadFile(final String requestId, final String fileName, final InputStream fileStream, final long fileSize) {
		// The entity names fix the target to incident attachments. The result is whatever
		// uploadFileToEntity returns.
		return uploadFileToEntity("IncidentAttachment", "Incident", requestId, fileName, fileStream, fileSize);
	}

	/** @return information about the connected endpoint.  */
	@Override
	public ServerInfo getServerInfo() throws XmlPullParserException, SoapClientException, IOException {
		// The result is cached per instance after the first successful call. A call that throws
		// leaves the cache null, so the next call asks the server again.
		if (serverInfo != null) {
			return serverInfo;
		}
		NameValuePair[] itemList = new AboutRequest(this.baseUrl).getAbout();
		Map itemMap = toParamMap(itemList);
		// The reply must contain a success entry. Removing it keeps it out of the map that feeds
		// ServerInfo.
		if (!Boolean.parseBoolean(itemMap.remove("success").toString())) {
			// A reply with no message gives an exception without one, as checkResponse does.
			final Object message = itemMap.remove("message");
			throw new SoapClientException(message != null ? message.toString() : null);
		}
		// The message is also dropped on success, so only the information fields remain.
		if (itemMap.containsKey("message")) {
			itemMap.remove("message");
		}
		// Values become strings, so the casts below hold. A missing key gives null for that field.
		itemMap = ResultMapper.toStringMap(itemMap);
		serverInfo = new ServerInfo((String) itemMap.get("Release"), (String) itemMap.get("serverTzName"),
				(String) itemMap.get("serverTzOffset"), (String) itemMap.get("vendor"));
		return serverInfo;
	}

	/**
	 * Download an incident attachment.
	 */
	@Override
	public String downloadAttachment(final String attachmentId, final String directory) {
		return downloadFile("IncidentAttachment", attachmentId, directory);
	}

	/**
	 * Request a page of tasks for a task view.
	 * @param filterId is the task filter identifier.
	 * @param pageSize is the number of tasks in a page.
	 * @param pageNumber is the page to be returned.
	 * @param fields are the requested fields.
	 * @param sortMap are the sort pairs passed with the request.
	 * @throws XmlPullParserException
	 * @throws SoapClientException 
	 * @throws IOException 
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Map getMyTasks(final int filterId, final int pageSize, final int pageNumber, final String[] fields, final NameValuePair sortMap[])
			throws XmlPullParserException, SoapClientException, IOException {
		final RequestService taskService = new RequestService(this.baseUrl, this.getHeaders());
		NameValuePair[] itemList = taskService.getMyTasks(filterId, pageSize, pageNumber, fields, sortMap);
		Map itemMap = toParamMap(itemList);
		// As in the other request methods, the returned map no longer holds success or message.
		checkResponse(itemMap);
		return itemMap;
	}

	/**
	 * Request a page of notes of a request.
	 * @param pageSize is the number of notes in a page.
	 * @param pageNumber is the page to be returned.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Map getNotesDetail(final String requestId, final int pageSize, final int pageNumber) throws XmlPullParserException, SoapClientException, IOException {
		final RequestService requestService = new RequestService(this.baseUrl, this.getHeaders());
		final NameValuePair[] itemList = requestService.getNotesDetail(requestId, pageSize, pageNumber);
		final Map itemMap = toParamMap(itemList);
		checkResponse(itemMap);
		return itemMap;
	}

	/**
	 * Update a request.
	 * @param requestId is the unique record identifier.
	 * @param requestFields are the fields to be updated.
	 * @param customRequestFields are the custom fields to be updated.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Map updateRequest(final String requestId, final RequestFields requestFields, final CustomRequestFields customRequestFields)
			throws XmlPullParserException, SoapClientException, IOException {
		RequestService requestService = new RequestService(this.baseUrl, this.getHeaders());
		final NameValuePair[] itemList = requestService.updateRequest(requestId, requestFields, customRequestFields);
		Map itemMap = toParamMap(itemList);
		checkResponse(itemMap);
		return itemMap;
	}

	/**
	 * Add a note to a request.
	 * @param requestId is the unique record identifier.
	 * @param note is the text of the note.
	 * @param isPrivate is sent as "1" when true, else "0".
	 * @param timeSpent is the time spent, passed with the note.
	 */
	@Override
	public Map addNoteToRequest(final String requestId, final String note, final boolean isPrivate, final BigDecimal timeSpent) 
			throws XmlPullParserException, SoapClientException, IOException {
		final RequestService requestService = new RequestService(this.baseUrl, this.getHeaders());
		// timeSpent must not be null. BigDecimal.toString can use exponent form: new
		// BigDecimal("1E+3") is sent as "1E+3", not "1000".
		final NameValuePair[] itemList = requestService.addNoteToRequest(requestId, note, isPrivate?"1":"0",
				String.valueOf(timeSpent.toString()));
		final Map itemMap = toParamMap(itemList);
		checkResponse(itemMap);
		return itemMap;
	}

	/**
	 * Remove the success and message entries from the result, and throw if the
	 * call did not succeed.
	 * @param itemMap is the map returned from the last soap request.
	 * @throws SoapClientException
	 */
	protected void checkResponse(final Map itemMap) throws SoapClientException {
		// A missing success entry counts as success, so only an explicit non-true value fails the
		// call.
		final Object successValue = itemMap.remove("success");
		// success must be a Boolean or a String, or the cast throws ClassCastException.
		// Boolean.parseBoolean ignores case: "TRUE" passes, while "yes" and "1" fail.
		String successText = successValue != null? successValue instanceof Boolean?
				((Boolean) successValue).toString(): (String) successValue: "true";
		// ready is set before any throw, so it reads false after a failed call.
		ready = Boolean.parseBoolean(successText);
		final Object messageValue = itemMap.remove("message");
		// A message that is present must be a String, or the cast throws ClassCastException.
		final String message = messageValue != null? (String) messageValue: null;
		// Overwritten on every call, success or not, and set to null when the reply has no
		// message.
		this.lastMessage = message;
		if (log.isDebugEnabled()) {
			log.debug("getItems result: '" + successText + "'" + (message != null? " - " + message.toString(): ""));
		}
		if (!ready) {
			// The exception message is null when the reply had no message.
			throw new SoapClientException(message);
		}
	}

	/**
	 * Connect with the stored LDAP source, user name and password.
	 * @return linked map of strings, strings or null, and not objects!
	 * @throws XmlPullParserException
	 * @throws SoapClientException
	 * @throws IOException
	 */
	@Override
	public Map connect() throws XmlPullParserException, SoapClientException, IOException {
		// Replaces the header list before connecting, so entries from an earlier session are
		// dropped.
		headers = new ArrayList();
		final AuthRequest authService = new AuthRequest(this.baseUrl, this.getHeaders());
		final String sessionToken = getSessionToken();
		final String userName = getUserId();
		final String password = getAuthKey();
		// A null or empty session token selects the plain connect. Otherwise the token is sent as
		// the LDAP source identifier.
		final NameValuePair[] itemList = (sessionToken == null || sessionToken.length() <= 0) ?
				authService.connect(userName, password) :
				authService.connectLdapSource(sessionToken, userName, password);
		final Map itemMap = toParamMap(itemList);
		checkResponse(itemMap);
		final Object clientId = itemMap.get("CLIENT_ID");
		final String clientName = clientId != null ? clientId.toString() : null;
		// CLIENT_ID and FULL_NAME are applied only when present. An absent value keeps the name
		// set before.
		if (clientName != null) {
			setClientName(clientName);
		}
		final Object fullName = itemMap.get("FULL_NAME");
		final String orgName = fullName != null ? fullName.toString() : null;
		if (orgName != null) {
			setOrgName(orgName);
		}
		// A string copy is returned; the raw map is not.
		return ResultMapper.toStringMap(itemMap);
	}

	/**
	 * Request the geographic location of a customer.
	 * @param customerId is the customer identifier.
	 */
	@Override
	public Map getGeoLocation(final String customerId) throws XmlPullParserException, SoapClientException, IOException {
		final CustomerRequest customerService = new CustomerRequest(this.baseUrl, this.getHeaders());
		final NameValuePair[] itemList = customerService.getGeoLocation(customerId);
		final Map itemMap = toParamMap(itemList);
		checkResponse(itemMap);
		return itemMap;
	}

	/**
	 * Request the request counts by top request types.
	 * @throws XmlPullParserException
	 * @throws SoapClientException 
	 * @throws IOException 
	 */
	@Override
	public Map getRequestsByTopTypes() throws XmlPullParserException, SoapClientException, IOException  {
		final ReportRequest reportService = new ReportRequest(this.baseUrl, this.getHeaders());
		final NameValuePair[] itemList = reportService.getRequestsByTopTypes();
		final Map itemMap = toParamMap(itemList);
		checkResponse(itemMap);
		return itemMap;
	}

	/**
	 * Request the SLA achievement report.
	 * @throws XmlPullParserException
	 * @throws SoapClientException 
	 * @throws IOException 
	 */
	@Override
	public Map getSlaAchievement() throws XmlPullParserException, SoapClientException, IOException {
		final ReportRequest reportService = new ReportRequest(this.baseUrl, this.getHeaders());
		final NameValuePair[] itemList = reportService.getSlaAchievement();
		final Map itemMap = toParamMap(itemList);
		checkResponse(itemMap);
		return itemMap;
	}

	/**
	 * Request the request counts by top organization units.
	 * @throws XmlPullParserException
	 * @throws SoapClientException 
	 * @throws IOException 
	 */
	@Override
	public Map getRequestsByTopOrgUnits() throws XmlPullParserException, SoapClientException, IOException {
		final ReportRequest reportService = new ReportRequest(this.baseUrl, this.getHeaders());
		final NameValuePair[] itemList = reportService.getRequestsByTopOrgUnits();
		final Map itemMap = toParamMap(itemList);
		checkResponse(itemMap);
		return itemMap;
	}

	/**
	 * Request the request types report.
	 * @throws XmlPullParserException
	 * @throws SoapClientException 
	 * @throws IOException 
	 */
	@Override
	public Map getRequestTypes() throws XmlPullParserException, SoapClientException, IOException {
		final ReportRequest reportService = new ReportRequest(this.baseUrl, this.getHeaders());
		final NameValuePair[] itemList = reportService.getRequestTypes();
		final Map itemMap = toParamMap(itemList);
		checkResponse(itemMap);
		return itemMap;
	}

	/** List the attachments of an incident. */
	@Override
	@SuppressWarnings("unchecked")
	public List listAttachments(final String requestId) {
		return listUploadedFiles("Incident", requestId);
	}

	/**
	 * Request the LDAP sources.
	 * @return linked map of strings, holding only the entries with numeric keys.
	 * @throws XmlPullParserException
	 * @throws SoapClientException
	 * @throws IOException
	 */
	@Override
	public Map getLdapSources() throws XmlPullParserException, SoapClientException, IOException {
		// The header list is null. getLdapSources sends no headers, so this call needs no session.
		final AuthRequest authService = new AuthRequest(this.baseUrl, null);
		final NameValuePair[] itemList = authService.getLdapSources();
		final Map itemMap = toParamMap(itemList);
		checkResponse(itemMap);

		final Map strMap = ResultMapper.toStringMap(itemMap);
		final Map ldapSources = new LinkedHashMap();
		final Set<String> keys = strMap.keySet();
		// Only keys that parse as an int are kept, in the linked map's order. For example, "1" and
		// "-2" stay, while "count", " 1" and "99999999999" are dropped.
		for (final String key : keys) {
			try {
				Integer.parseInt(key);
			} catch (Exception e){
				continue;
			}
			ldapSources.put(key, strMap.get(key));
		}
		return ldapSources;
	}

	/**
	 * Request the task filters of the current user.
	 */
	@Override
	public Map getMyFilters() throws XmlPullParserException, SoapClientException, IOException {
		final RequestService filterService = new RequestService(this.baseUrl, this.getHeaders());
		NameValuePair[] itemList = filterService.getMyFilters();
		final Map itemMap = toParamMap(itemList);
		checkResponse(itemMap);
		return itemMap;
	}

	/**
	 * Request the description for the given identifier.
	 */
	@Override
	public Map getDescription(final String requestId) throws XmlPullParserException, SoapClientException, IOException {
		final RequestService filterService = new RequestService(this.baseUrl, this.getHeaders());
		NameValuePair[] itemList = filterService.getDescription(requestId);
		final Map itemMap = toParamMap(itemList);
		checkResponse(itemMap);
		return itemMap;
	}

	/**
	 * Request the next states for the given identifier.
	 */
	@Override
	public Map getNextStates(final String requestId) throws XmlPullParserException, SoapClientException, IOException {
		final RequestService filterService = new RequestService(this.baseUrl, this.getHeaders());
		NameValuePair[] itemList = filterService.getNextStates(requestId);
		final Map itemMap = toParamMap(itemList);
		checkResponse(itemMap);
		return itemMap;
	}

	/**
	 * Request the request details for the given identifier.
	 */
	@Override
	public Map getRequestDetail(final String requestId) throws XmlPullParserException, SoapClientException, IOException {
		final RequestService filterService = new RequestService(this.baseUrl, this.getHeaders());
		NameValuePair[] itemList = filterService.getRequestDetail(requestId);
		final Map itemMap = toParamMap(itemList);
		checkResponse(itemMap);
		return itemMap;
	}

	/**
	 * Request the response templates for the given value.
	 */
	@Override
	public Map getResponseTemplates(final String requestId) throws XmlPullParserException, SoapClientException, IOException {
		final RequestService filterService = new RequestService(this.baseUrl, this.getHeaders());
		NameValuePair[] itemList = filterService.getResponseTemplates(requestId);
		final Map itemMap = toParamMap(itemList);
		checkResponse(itemMap);
		return itemMap;
	}

	/**
	 * Disconnect the session, then clear the headers and the session details.
	 */
	@Override
	public void disconnect() throws XmlPullParserException, SoapClientException, IOException {
		try {
			final AuthRequest authService = new AuthRequest(this.baseUrl, this.getHeaders());
			final NameValuePair[] itemList = authService.disconnect();
			final Map itemMap = toParamMap(itemList);
			checkResponse(itemMap);
		} finally {
			headers.clear();
			setClientName(null);
			setOrgName(null);
		}
	}

	/**
	 * Not available before version 8.6.
	 */
	@Override
	public Map getResponseTemplateContents(final String responseId, final String requestId) throws XmlPullParserException, SoapClientException, IOException {
		// Every call throws here. ServiceClient_v0860 overrides this method.
		throw new UnsupportedOperationException("This method requires Helpdesk Suite v8.6 or greater");
	}

}
