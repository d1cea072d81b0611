/*
 * Holds one keyed text value plus optional HTML source, and turns that source into styled text
 * through the platform HTML parser on first request.
 */
package com.ralnetix.service.android.model;

import android.text.Html;

import java.io.Serializable;

public class HtmlEntry implements Serializable
{
  private String key = null;
  private String value = null;
  private String html = null;
  private CharSequence htmlText = null;

  public HtmlEntry(String key, String value)
  {
    this.key = key;
    this.value = value;
  }

  public String getValue()
  {
    return value;
  }

  public void setHtml(String html)
  {
    this.html = html;
  }

  public CharSequence getHtmlText()
  {
    // A null or blank source gives null and is checked again on each call; once converted, the
    // cached text stays even if setHtml is called later.
    if (htmlText == null && html != null && html.trim().length() > 0)
    {
      htmlText = Html.fromHtml(html);
    }
    
    return htmlText;
  }
}
