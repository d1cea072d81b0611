/*
 * Wraps a map of string fields for one note and reads its author, content, date added and privacy
 * flag from fixed keys. The content is turned into styled text once and cached. The privacy flag
 * picks both the label string and the icon resource, so those two always agree.
 */
package com.ralnetix.service.android.model;

import android.text.Html;

import com.ralnetix.service.android.R;

import java.io.Serializable;
import java.util.Map;

public class Note implements Serializable
{
  private String requestId = null;
  private Map values = null;
  private CharSequence contentHtml = null;

  /**
   * Keeps the given map itself, not a copy, and removes its "noteId" entry, so the caller's map
   * changes too; neither noteId nor requestId is read by any getter here.
   */
  public Note(String requestId, String noteId, Map values)
  {
    this.requestId = requestId;
    this.values = values;
    
    if (values.containsKey("noteId"))
    {
      values.remove("noteId");
    }
  }

  public String getAuthor()
  {
    return (String) values.get("noteAuthor");
  }

  public String getContent()
  {
    return (String) values.get("noteContent");
  }

  public CharSequence getContentHtml()
  {
    // A null or blank content leaves the cache null, so the conversion is tried again on the next
    // call.
    if (contentHtml == null)
    {
      String content = getContent();
      if (content != null && content.trim().length() > 0)
      {
        contentHtml = Html.fromHtml(content);
      }
    }
    
    return contentHtml;
  }
  
  public String getAdded()
  {
    return (String) values.get("noteAdded");
  }

  public boolean isPrivate()
  {
    boolean result = false;
    
    String privateNote = (String) values.get("notePrivate");
    if (privateNote != null)
    {
      // parseBoolean gives true only for "true" in any letter case; "yes" or "1" gives false, as
      // does a missing entry.
      result = Boolean.parseBoolean(privateNote);
    }

    return result;
  }

  public int getPrivacyLabelResId()
  {
    int result = R.string.misc_public;
    if (isPrivate()) result = R.string.misc_private;

    return result;
  }

  public int getPrivacyIconResId()
  {
    int result = R.drawable.public_note;
    if (isPrivate()) result = R.drawable.private_note;

    return result;
  }
}
