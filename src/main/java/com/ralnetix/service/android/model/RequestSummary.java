/*
 * Holds dashboard summary data fetched from the server: SLA achievement, request types and request
 * counts by top org units and by top types, each as a raw map, plus the time it was loaded. Only
 * the SLA success percentage is parsed; every other map is passed through as given.
 */
package com.ralnetix.service.android.model;

import java.util.Date;
import java.util.Map;

public class RequestSummary
{
  private Date lastUpdated;

  private Map slaAchievement;

  private Map requestTypes;

  private Map requestsByTopOrgUnits;

  private Map requestsByTopTypes;

  public Map getSlaAchievement()
  {
    return slaAchievement;
  }

  public void setLastUpdated(Date lastUpdated)
  {
    this.lastUpdated = lastUpdated;
  }

  public void setSlaAchievement(Map slaAchievement)
  {
    this.slaAchievement = slaAchievement;
  }

  /**
   * Expects a value ending in '%', which is dropped; a comma decimal separator is accepted, so
   * "87,5%" gives 87.5. With no SLA map, no success entry, or "%" alone, the result is 0.
   */
  public double getSuccessPercent()
  {
    String d = "0%";

    if (getSlaAchievement() != null && getSlaAchievement().get("SUCCESS_PERCENT") != null)
    {
      d = (String) getSlaAchievement().get("SUCCESS_PERCENT");
    }
    
    // Drops the last character whatever it is, so a value without a trailing '%', such as "87",
    // becomes "8".
    d = d.substring(0, d.length() - 1);
    
    if(d.length() == 0) d = "0";

    if (d.indexOf(',') != -1)
    {
      d = d.replace(',', '.');
    }

    // A remainder that is not a number, such as "n/a" from "n/a%", makes parseDouble throw
    // NumberFormatException to the caller.
    return Double.parseDouble(d);
  }

  public void setRequestTypes(Map requestTypes)
  {
    this.requestTypes = requestTypes;
  }

  public Map getRequestTypes()
  {
    return requestTypes;
  }

  public void setRequestsByTopOrgUnits(Map requestsByTopOrgUnits)
  {
    this.requestsByTopOrgUnits = requestsByTopOrgUnits;
  }

  public Map getRequestsByTopOrgUnits()
  {
    return requestsByTopOrgUnits;
  }

  public void setRequestsByTopTypes(Map requestsByTopTypes)
  {
    this.requestsByTopTypes = requestsByTopTypes;
  }

  public Map getRequestsByTopTypes()
  {
    return requestsByTopTypes;
  }
}
