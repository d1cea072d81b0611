/*
 * Pairs an integer id with a display name; only the name can be read back.
 */
package com.ralnetix.service.android.model;

public class NamedOption
{
  private Integer id = null;
  private String name = null;
  
  public NamedOption(Integer id, String name)
  {
    this.id = id;
    this.name = name;
  }
  
  public String getName()
  {
    return name;
  }
}
