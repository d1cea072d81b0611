/*
 * Turns raw keyed maps from server responses into model objects or applies them to a Request.
 * Option lists become maps keyed by Integer id, and notes and requests become maps keyed by string
 * id; LinkedHashMap keeps the order in which the response's keys are iterated. The option and
 * form-field mappers skip any entry that fails to convert, while toNotes and toRequests let a bad
 * entry's exception reach the caller.
 */
package com.ralnetix.service.android.requests;

import com.ralnetix.service.android.model.HtmlEntry;
import com.ralnetix.service.android.model.Note;
import com.ralnetix.service.android.model.NamedOption;
import com.ralnetix.service.android.model.Request;
import com.ralnetix.service.android.model.RequestState;
import com.ralnetix.service.android.model.TypeOption;
import com.ralnetix.service.soapclient.util.ResultMapper;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ResponseMapper
{

  public static Map toNamedOptions(Map response)
  {
    Map options = new LinkedHashMap();
    
    Iterator keys = response.keySet().iterator();
    while (keys.hasNext())
    {
      Object rawKey = keys.next();
      try
      {
        // A non-numeric key makes parseInt throw, and a null or non-String value fails at the cast
        // or toString; the catch drops that entry and keeps going.
        Integer key = Integer.parseInt(rawKey.toString());
        String value = ((String) response.get(rawKey)).toString();
        options.put(key, new NamedOption(key, value));
      }
      catch (Exception e) {}
    }
    
    return options;
  }

  
  public static Map toNotes(Map response, String requestId)
  {
    Map notes = new LinkedHashMap();
    
    Iterator ids = response.keySet().iterator();
    while (ids.hasNext())
    {
      Object rawId = ids.next();
      String id = rawId.toString();
      // Each value must be a map; any other type throws ClassCastException out of this method,
      // since nothing catches it here.
      Map rawNote = (Map) response.get(rawId);
      
      Note n = new Note(requestId, id, ResultMapper.toStringMap(rawNote));
      n.getContentHtml(); // Prepare HTML value
      notes.put(id, n);
    }
    
    return notes;
  }

  
  /**
   * Every entry except the two marker keys becomes a RequestState keyed by its id. The markers
   * hold the id of one of those states, and it is looked up only after the loop so that key order
   * does not matter. For example, {"10":"Open","20":"Closed","statusApprove":"20"} gives two next
   * states, with the approve action being state 20.
   */
  public static void applyStatusActions(Map response, Request r)
  {
    Map possibleValues = new LinkedHashMap();

    // Loop through each option, picking out the "statusApprove" and "statusReject" entries.
    Iterator keys = response.keySet().iterator();
    String approveId = null;
    String rejectId = null;
    while (keys.hasNext())
    {
      try
      {
        String key = keys.next().toString();
        Object value = response.get(key);
        if (value != null) {
          if ("statusApprove".equals(key))
          {
            approveId = value.toString();
          }
          else
          if ("statusReject".equals(key))
          {
            rejectId = value.toString();
          }
          else
          {
            String title = value.toString();
            possibleValues.put(key, new RequestState(key, title));
          }
        }
      }
      catch (Exception e) {}
    }

    // When the response has no approve marker, the request keeps its earlier approve action; a
    // marker naming an id with no entry sets it to null.
    if (approveId != null)
    {
      // There is a state available which approves the request
      r.setApproveAction((RequestState) possibleValues.get(approveId));
    }
    
    if (rejectId != null)
    {
      // There is a state available which rejects the request
      r.setRejectAction((RequestState) possibleValues.get(rejectId));      

    }

    // The result replaces the request's next states.
    r.setNextStates(possibleValues);
  }


  public static Map toTypeOptions(Map response)
  {
    Map options = new LinkedHashMap();
    
    Iterator keys = response.keySet().iterator();
    while (keys.hasNext())
    {
      Object rawKey = keys.next();
      try
      {
        Integer key = Integer.parseInt(rawKey.toString());
        // The value is only passed through toString, so any type is accepted; a null value throws,
        // and the catch skips it.
        Object value = response.get(rawKey);
        options.put(key, new TypeOption(key, value.toString()));
      }
      catch (Exception e) {}
    }
    
    return options;
  }


  /**
   * Wraps every non-null value in an HtmlEntry under its key and replaces the request's extra
   * details with the result; no HTML source is set, so each entry's getHtmlText gives null until
   * setHtml is called.
   */
  public static void applyFormFields(Map response, Request r)
  {
    Map additionalFields = new LinkedHashMap();

    Iterator keys = response.keySet().iterator();
    String tag = null;
    while (keys.hasNext())
    {
      try
      {
        String key = keys.next().toString();
        Object value = response.get(key);
        if (value != null)
        {
          tag = value.toString();
          additionalFields.put(key, new HtmlEntry(key, tag));
        }
      }
      catch (Exception e) {}
    }

    r.setExtraDetails(additionalFields);
  }

  
  public static Map toRequests(Map response)
  {
    Map requests = new LinkedHashMap();
    
    Iterator ids = response.keySet().iterator();
    while (ids.hasNext())
    {
      String id = ids.next().toString();
      // Each value must be a map; any other type throws out of this method. A later duplicate id
      // would replace the earlier request in the result.
      Map rawRequest = (Map) response.get(id);
      
      Request r = new Request(id, ResultMapper.toStringMap(rawRequest));
      r.getDescriptionHtml(); // Prepare HTML value
      requests.put(id, r);
    }
    
    return requests;
  }
  
  
}
