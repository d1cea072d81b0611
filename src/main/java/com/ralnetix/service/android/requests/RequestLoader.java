package com.ralnetix.service.android.requests;

import android.util.Log;

import com.ralnetix.service.android.model.Request;
import com.ralnetix.service.android.model.RequestSummary;
import com.ralnetix.service.soapclient.ServerInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Caches requests per filter. Filter ids are boxed to Integer keys in every map.
 */
public class RequestLoader
{
  /**
   * The connection to the server.
   */
  private ServerConnection session = null;

  /**
   * The filters available to the current user.
   */
  private Map filters = null;
  
  /**
   * The local request cache, keyed by request id.
   */
  private Map requestsById = new HashMap();

  /**
   * The biggest page number loaded, keyed by the filter id.
   */
  private Map pagesLoaded = new HashMap();

  /**
   * The number of requests on the server, keyed by the filter id.
   */
  private Map requestCounts = new HashMap();
  
  /**
   * A map, keyed by the filter id, where each value is a list of the ids of the requests in
   * the filter. If the id is in this list, it is guaranteed to be in the requestsById cache.
   */
  private Map requestIdsByFilter = new HashMap();
  
  private RequestSummary summary = null;
  
  private long timezoneOffset = 0;
  
  private String serverTimeZone = null;
  

  /**
   * Retrieve a page of requests into the requestsById cache.
   */
  private void storePage(int filterId, int pageNumber)
  {
    // -1 means no page is recorded yet, so page 0 is always recorded.
    int currentBiggestPage = -1;
    
    if (pagesLoaded.get(filterId) != null)
    {
      currentBiggestPage = ((Integer) pagesLoaded.get(filterId)).intValue();
    }
    if (pageNumber > currentBiggestPage)
    {
      // The page is recorded before the query runs, so it stays recorded when the query fails.
      pagesLoaded.put(filterId, pageNumber);
    }

    // Must match the 25 used to work out page counts in reloadFilter.
    final int PAGE_SIZE = 25;
    String[] fields = (String[]) Request.listFields.toArray(new String[Request.listFields.size()]);
    
    Map rawRequests = null;

    try
    {
      rawRequests = session.getSoapClient().getMyTasks(filterId, PAGE_SIZE, pageNumber, fields, null);
    }
    catch (Exception e)
    {
      Log.e(getClass().getSimpleName(), "An error occurred when attempting to retrieve the request list for filter '" + filterId + "'", e);
      return;
    }

    List requestIds = (List) requestIdsByFilter.get(filterId);
    if (requestIds == null)
    {
      requestIds = new ArrayList();
      requestIdsByFilter.put(filterId, requestIds);
    }
      
    Map requestsAdded = ResponseMapper.toRequests(rawRequests);
    
    Iterator addedIterator = requestsAdded.keySet().iterator();
    while (addedIterator.hasNext())
    {
      String requestId = (String) addedIterator.next();

      Request newRequest = (Request) requestsAdded.get(requestId);
      
      if (newRequest != null)
      {
        // Ids are appended, so loading the same page twice lists its ids twice.
        requestIds.add(requestId);

        if (requestsById.containsKey(requestId))
        {
          Request existingRequest = (Request) requestsById.get(requestId);

          // Updates the cached object in place, so holders of it see the new values.
          existingRequest.setValues(newRequest.getValues());
          existingRequest.setLastUpdated(new Date());
        }
        else
        {
          newRequest.setLastUpdated(new Date());
          requestsById.put(requestId, newRequest);
        }
      }
    }
  }

  /**
   * Retrieve the request list, and load the first page of requests into the cache if there are any.
   */
  private void initialize(ServerConnection connection, int filterId)
  {
    try
    {
      // Logs in only when needed; session is set only after login succeeds.
      if (!connection.isLoggedIn()) connection.login();
      
      session = connection;
      
      ServerInfo serverInfo = session.getSoapClient().getServerInfo();
      
      try
      {
        timezoneOffset = Long.parseLong(serverInfo.getTimezoneOffset());
      }
      catch (Exception e)
      {
        timezoneOffset = 0L; // default value on error
        Log.w(getClass().getSimpleName(), "Failed to retrieve server timezone offset, times will be assumed to be the same as the local time");
      }
      
      serverTimeZone = serverInfo.getServerTimeZone();
      
      filters = ResponseMapper.toTypeOptions(session.getSoapClient().getMyFilters());

      // An empty filter list aborts the connect with an unchecked exception.
      if (filters.size() == 0)
      {
        throw new Exception("No filters found for the current user, aborting...");
      }

      if (filters.get(filterId) == null)
      {
        // An unknown filter falls back to -1, and its count and first page are stored under -1.
        filterId = -1;
      }
      
      int version = session.getSoapClient().getMyTaskCount(filterId);
      requestCounts.put(filterId, version);
      
      // The first page is loaded only when the count is positive.
      if (version > 0)
      {
        loadPage(filterId, 0);
      }

      refreshSummary();
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }
  }
  
  /**
   * Check the cache for the requests of the given filter.
   * If they do not exist, log in and fetch the first page from the server.
   */
  private Map fetchRequests(int filterId)
  {
    // LinkedHashMap keeps the order of the ids; a duplicate id collapses to its first position.
    Map requests = new LinkedHashMap();

    List requestIds = (List) requestIdsByFilter.get(filterId);

    // A cached list, even an empty one, is served without contacting the server.
    if (requestIds == null)
    {
      try
      {
        session.login();
        
        int version = session.getSoapClient().getMyTaskCount(filterId);
        requestCounts.put(filterId, version);

        // Unlike initialize, page 0 is fetched even when the count is zero.
        loadPage(filterId, 0);

        requestIds = (List) requestIdsByFilter.get(filterId);
      }
      catch (Exception e)
      {
        // On failure the ids stay absent, so this call returns an empty map and the next call asks
        // the server again.
        Log.e(getClass().getSimpleName(), "An exception occurred whilst loading more results: " + e.getMessage(), e);
      }
      finally
      {
        session.logout();
      }
    }

    if (requestIds != null)
    {
      Iterator idIterator = requestIds.iterator();

      while (idIterator.hasNext())
      {
        String key = (String) idIterator.next();
        requests.put(key, requestsById.get(key));
      }
    }

    return requests;
  }

  /**
   * Retrieve the summary data from the server and store it in a new RequestSummary.
   */
  @SuppressWarnings("unchecked")
  private void loadSummary()
  {
    // Each part is fetched separately; a failing part stays null while the others are still set.
    RequestSummary newSummary = new RequestSummary();

    try
    {
      newSummary.setRequestsByTopOrgUnits(session.getSoapClient().getRequestsByTopOrgUnits());
    }
    catch (Exception e)
    {
      Log.e(getClass().getSimpleName(), "An error occurred whilst attempting to retrieve requestsByTopOrgUnits", e);
    }
    
    try
    {
      newSummary.setRequestsByTopTypes(session.getSoapClient().getRequestsByTopTypes());  
    }
    catch (Exception e)
    {
      Log.e(getClass().getSimpleName(), "An error occurred whilst attempting to retrieve requestsByTopTypes", e);
    }
    
    try
    {
      newSummary.setRequestTypes(session.getSoapClient().getRequestTypes());
    }
    catch (Exception e)
    {
      Log.e(getClass().getSimpleName(), "An error occurred whilst attempting to retrieve requestTypes", e);
    }
    
    try
    {
      newSummary.setSlaAchievement(session.getSoapClient().getSlaAchievement());
    }
    catch (Exception e)
    {
      Log.e(getClass().getSimpleName(), "An error occurred whilst attempting to retrieve slaAchievement", e);
    }
    
    newSummary.setLastUpdated(new Date());

    // The new summary replaces the old one even when every part failed.
    setSummary(newSummary);

    return;
  }

  /**
   * Log in, remove the cached request ids of the filter and fetch them from the server again.
   */
  private void reloadFilter(int filterId)
  {
    try
    {
      session.login();
      
      int version = session.getSoapClient().getMyTaskCount(filterId);
      requestCounts.put(filterId, version);
      
      if (version > 0)
      {
        // work out how many pages are now needed
        int pageCount = 1;
        List currentRequestIds = (List) requestIdsByFilter.get(filterId);
        if (currentRequestIds != null)
        {
          int numberOfRequests = currentRequestIds.size();
          // With n cached ids this gives n/25 pages, plus one more if n is not a multiple of
          // 25: 50 gives 2, 30 gives 2, no cached list gives 1.
          pageCount = numberOfRequests / 25;
          if ((numberOfRequests % 25) != 0)
          {
            pageCount += 1;
          }
        }

        // clear cached requests
        requestIdsByFilter.remove(filterId);
        // Ids are dropped before reloading, so a failed reload leaves the filter uncached and
        // fetchRequests queries it again.
        pagesLoaded.remove(filterId);

        // load the pages again
        for (int i = 0; i < pageCount; ++i)
        {
          // A failing page is only logged, so later pages are still requested.
          loadPage(filterId, i);
        }
      }
      else
      {
        // Store empty request list for filter so that we don't retrieve it repeatedly
        requestIdsByFilter.put(filterId, new ArrayList());
        pagesLoaded.put(filterId, 0);
      }
    }
    catch (Exception e)
    {
      Log.e(getClass().getSimpleName(), "An exception occurred whilst loading more results: " + e.getMessage(), e);
    }
    finally
    {
      session.logout();
    }

  }


  /**
   * Access the cached data directly by the request id. Used to access an existing request from the full request list by request id, if it has been cached.
   */

  public Request getRequest(String requestId)
  {
    return (Request) requestsById.get(requestId);
  }

  
  /*
   * External control interface from here
   */
  
  
  /**
   * Fetch all requests for a given filter id.
   */
  public Map getRequests(int filterId)
  {
    return fetchRequests(filterId);
  }



  public void refreshSummary()
  {
    loadSummary();
  }
  
  /**
   * Add a page of requests of the filter to the requestsById cache.
   */
  public void loadPage(int filterId, int pageNumber)
  {
    storePage(filterId, pageNumber);
  }

  /**
   * Connect to the server.
   */
  public void connect(ServerConnection connection, int filterId)
  {
    initialize(connection, filterId);
  }
  
  /**
   * Encapsulate the given summary in this loader.
   */
  public void setSummary(RequestSummary summary)
  {
    this.summary = summary;
  }

  /**
   * Retrieve the stored summary for this loader.
   */
  public RequestSummary getSummary()
  {
    return summary;
  }

  /**
   * Clear and repopulate the cached requests of the filter with data directly from the server.
   */
  public void refreshFilter(int filterId)
  {
    reloadFilter(filterId);
  }

  /**
   * Null until the filter has been counted.
   */
  public Integer getRequestCount(int filterId)
  {
    return (Integer) requestCounts.get(filterId);
  }

  public Map getFilters()
  {
    return filters;
  }

  /**
   * The highest zero-based page index recorded, or null if none.
   */
  public Integer getPagesLoaded(int filterId)
  {
    return (Integer) pagesLoaded.get(filterId);
  }

  public String getServerTimeZone()
  {
    return serverTimeZone;
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
