/*
 * Serializable pair of an integer id and a name, both readable; filter and type lists are built
 * from these.
 */
package com.ralnetix.service.android.model;

import java.io.Serializable;

public class TypeOption implements Serializable
{
  private Integer id = null;
  private String name = null;
  
  public TypeOption(Integer id, String name)
  {
    this.id = id;
    this.name = name;
  }

  public Integer getId()
  {
    return id;
  }

  public String getName()
  {
    return name;
  }
}
