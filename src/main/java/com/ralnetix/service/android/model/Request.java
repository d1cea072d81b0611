/*
 * Models one service request as a map of string fields from the server, read through typed
 * getters, plus attachments, next states, extra details, history and approve/reject actions set
 * from outside. Getters parse flags and numbers leniently: a missing or unparseable value falls
 * back to false, -1 or a default pattern rather than throwing. The description is turned into
 * styled text and cached, and setValues clears and rebuilds that cache. hasExtraFields records
 * whether the map holds more entries than the list view fetches; it is computed in the constructor
 * and again whenever values are replaced or merged.
 */
package com.ralnetix.service.android.model;

import android.text.Html;

import com.ralnetix.service.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Request
{
  private String requestId = null;
  private Map values = null;
  private Map attachments = null;
  private Map nextStates = null;
  private Map extraDetails = null;
  private List history = null;
  private Date lastUpdated = null;
  private RequestState approveAction = null;
  private RequestState rejectAction = null;
  private CharSequence descriptionHtml = null;
  private  boolean hasExtraFields = false;

  /**
   * Field names asked for when a page of the request list is loaded; its size is also the
   * threshold that hasExtraFields is measured against.
   */
  public final static List listFields;
  public final static List detailFields;

  static {
    
    listFields = Arrays.asList(new String[] { "dateCreated",
                                        "customer",
                                        "description",
                                        "orgUnit",
                                        "type",
                                        "status",
                                        "subject"
    });
    
    // Further per-request field names; several match keys read by getters below, such as
    // "approvable", "editable" and "dateFormat".
    detailFields = Arrays.asList(new String[] { "approvable",
                                     "classification",
                                     "customerId",
                                     "customerPhone",
                                     "dateFormat",
                                     "dateDue",
                                     "editable",
                                     "impactId",
                                     "itemType",
                                     "itemCriticality",
                                     "itemId",
                                     "itemNumber",
                                     "itemStatus",
                                     "lastUpdated",
                                     "orgUnitId",
                                     "priorityType",
                                     "priorityTypeId",
                                     "statusIsApproval",
                                     "statusId",
                                     "team",
                                     "teamId",
                                     "technician",
                                     "urgency",
                                     "urgencyId",
                                     "userHasVoted",
                                     "workflow",
                                     "workflowId"
    });
    
  }

  /**
   * Stores the given map by reference and starts every other collection empty, so the getters for
   * those collections never return null until a setter passes null.
   */
  public Request(String requestId, Map values)
  {
    this.requestId = requestId;
    this.values = values;

    attachments = new LinkedHashMap();
    nextStates = new LinkedHashMap();
    extraDetails = new LinkedHashMap();
    history = new ArrayList();

    // Only the entry count is compared: with 7 list fields, a map of 8 entries sets the flag and a
    // map of 7 does not, whatever the keys are.
    if (values.size() > listFields.size())
    {
      hasExtraFields = true;
    }
  }

  /**
   * parseDouble throws on null or non-numeric text, and the catch turns that into false; NaN also
   * fails both range comparisons.
   */
  private boolean isValidLatitude(String latitude)
  {
    boolean result = false;

    try
    {
      double lat = Double.parseDouble(latitude);
      if ((-90D <= lat) && (lat <= 90D))
      {
        result = true;
      }
    }
    catch (Exception e) {}

    return result;
  }

  private boolean isValidLongitude(String longitude)
  {
    boolean result = false;
    
    try
    {
      double lng = Double.parseDouble(longitude);
      if ((-180D <= lng) && (lng <= 180D))
      {
        result = true;
      }
    }
    catch (Exception e) {}

    return result;
  }

  public String getCustomerLongitude()
  {
    return (String) values.get("customerLon");
  }

  /**
   * An unparseable or missing type makes getType return -1, which has no case here and so falls
   * back to the incident label; "3000" gives the change request label.
   */
  public int getProcessNameResId()
  {
    int processName = R.string.process_incident;

    switch (getType())
    {
    case 2000:
      processName = R.string.process_problem;
      break;
    case 3000:
      processName = R.string.process_changeRequest;
      break;
    case 7000:
      processName = R.string.process_serviceRequest;
      break;
    case 9000:
      processName = R.string.process_deployTask;
      break;
    }

    return processName;
  }

  /**
   * Uses the same type codes as getProcessNameResId, so a new code must be added to both switches
   * for label and icon to match.
   */
  public int getProcessIconResId()
  {
    int processIcon = R.drawable.p_i;

    switch (getType())
    {
    case 2000:
      processIcon = R.drawable.p_p;
      break;
    case 3000:
      processIcon = R.drawable.p_c;
      break;
    case 7000:
      processIcon = R.drawable.p_r;
      break;
    case 9000:
      processIcon = R.drawable.p_d;
      break;
    }

    return processIcon;
  }

  public Map getExtraDetails()
  {
    return extraDetails;
  }

  public Map getValues()
  {
    return values;
  }

  public void setLastUpdated(Date lastUpdated)
  {
    this.lastUpdated = lastUpdated;
  }

  public void setHistory(List history)
  {
    this.history = history;
  }

  /**
   * Clearing the cache before calling getDescriptionHtml forces the new description to be
   * converted now, so later reads reuse the result.
   */
  public void setValues(Map newValues)
  {
    values = newValues;
    descriptionHtml = null;
    getDescriptionHtml(); // Prepare HTML

    hasExtraFields = values.size() > listFields.size();
  }

  public void setStatus(String status)
  {
    values.put("status", status);
  }

  public void setApproveAction(RequestState requestState)
  {
    approveAction = requestState;
  }

  public Map getAttachments()
  {
    return attachments;
  }

  /**
   * Merges into the current map, so entries with the same key are overwritten; the cached
   * description HTML is not reset here.
   */
  public void putValues(Map map)
  {
    values.putAll(map);

    hasExtraFields = values.size() > listFields.size();
  }

  public void setStatusId(String statusId)
  {
    values.put("statusId", statusId);
  }

  public void setRejectAction(RequestState requestState)
  {
    rejectAction = requestState;
  }

  public List getHistory()
  {
    return history;
  }

  /**
   * Copies the entries into a fresh LinkedHashMap, so later changes to the argument map do not
   * reach this request, unlike setNextStates and setExtraDetails, which keep the given map.
   */
  public void setAttachments(Map attachments)
  {
    this.attachments = new LinkedHashMap();
    this.attachments.putAll(attachments);
  }

  public Map getNextStates()
  {
    return nextStates;
  }

  public void setNextStates(Map nextStates)
  {
    this.nextStates = nextStates;
  }

  public boolean hasExtraFieldsSet()
  {
    return hasExtraFields;
  }
  
  public void setExtraDetails(Map details)
  {
    this.extraDetails = details;
  }

  public String getRequestId()
  {
    return requestId;
  }

  public String getDateCreated()
  {
    return (String) values.get("dateCreated");
  }

  public String getCustomer()
  {
    return (String) values.get("customer");
  }

  public String getDescription()
  {
    return (String) values.get("description");
  }

  /**
   * A null or blank description leaves the cache null, so the conversion is tried again on each
   * call until a description exists.
   */
  public CharSequence getDescriptionHtml()
  {
    if (descriptionHtml == null)
    {
      String description = getDescription();
      if (description != null && description.trim().length() > 0)
      {
        descriptionHtml = Html.fromHtml(description);
      }
    }

    return descriptionHtml;
  }

  public String getOrgUnit()
  {
    return (String) values.get("orgUnit");
  }

  /**
   * A missing value makes parseInt throw, as does a non-numeric one, and either way the catch
   * leaves the result at -1.
   */
  public int getType()
  {
    String in = (String) values.get("type");
    int result = -1;
    try
    {
      result = Integer.parseInt(in);
    }
    catch (Exception e)
    {}

    return result;
  }

  public String getStatus()
  {
    return (String) values.get("status");
  }

  public String getSubject()
  {
    return (String) values.get("subject");
  }

  /**
   * Boolean.valueOf is true only for "true" in any letter case; any other text or a missing entry
   * gives false.
   */
  public boolean isApprovable()
  {
    boolean result = false;
    String approvableString = (String) values.get("approvable");
    if (approvableString != null)
    {
      result = Boolean.valueOf(approvableString);
    }
    return result;
  }

  public String getCustomerId()
  {
    return (String) values.get("customerId");
  }

  /**
   * The default is used only when the key is absent; if the key is present its value is returned
   * as is.
   */
  public String getDateFormat()
  {
    String result = "MM/dd/yyyy HH:mm";

    if (values.containsKey("dateFormat"))
    {
      result = (String) values.get("dateFormat");
    }

    return result;
  }

  public boolean isEditable()
  {
    boolean result = false;
    String editableString = (String) values.get("editable");
    if (editableString != null)
    {
      result = Boolean.valueOf(editableString);
    }
    return result;
  }

  public RequestState getApproveAction()
  {
    return approveAction;
  }

  public RequestState getRejectAction()
  {
    return rejectAction;
  }

  public boolean isStatusApproval()
  {
    boolean result = false;
    String statusIsApprovalString = (String) values.get("statusIsApproval");
    if (statusIsApprovalString != null)
    {
      result = Boolean.valueOf(statusIsApprovalString);
    }
    return result;
  }

  public String getStatusId()
  {
    return (String) values.get("statusId");
  }

  public boolean hasUserVoted()
  {
    boolean result = false;
    String userHasVotedString = (String) values.get("userHasVoted");
    if (userHasVotedString != null)
    {
      result = Boolean.valueOf(userHasVotedString);
    }
    return result;
  }

  /**
   * Checks only custom1 to custom10; a field counts as required only when its "reqd" entry parses
   * to true. For example, custom3reqd "true" with custom3value "  " returns false, while a missing
   * custom3reqd skips field 3.
   */
  public boolean hasCompleteCustomFields()
  {
    boolean result = true;

    int counter = 1;
    Boolean reqd = false;
    String reqdString, customValue;

    while (counter <= 10)
    {
      reqd = false;
      reqdString = (String) values.get("custom" + counter + "reqd");
      if (reqdString != null) reqd = Boolean.valueOf(reqdString);

      if (reqd)
      {
        customValue = (String) values.get("custom" + counter + "value");
        if (customValue == null || customValue.trim().length() == 0)
        {
          result = false;
          break;
        }
      }
      ++counter;
    }

    return result;
  }

  /**
   * Both coordinates must be non-blank and in range; latitude "45.5" with longitude "-120" passes,
   * while latitude "91" or an empty longitude fails.
   */
  public boolean hasValidLocation()
  {
    boolean result = false;
    
    if (getCustomerLatitude() != null && getCustomerLatitude().trim().length() > 0
        && isValidLatitude(getCustomerLatitude()) && getCustomerLongitude() != null && getCustomerLongitude().trim().length() > 0
        && isValidLongitude(getCustomerLongitude()))
    {
      result = true;
    }
    
    return result;
  }

  public String getCustomerLatitude()
  {
    return (String) values.get("customerLat");
  }


}
