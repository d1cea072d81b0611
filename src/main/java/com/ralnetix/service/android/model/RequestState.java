/*
 * Immutable pair of a state id and its display name: the constructor sets both once, and the class
 * only reads them back after that.
 */
package com.ralnetix.service.android.model;

/**
 * A state a request can move to: the state id and its display name.
 */
public class RequestState
{
  private String id = null;
  private String name = null;

  public RequestState(String id, String name)
  {
    this.id = id;
    this.name = name;
  }

  public String getId()
  {
    return id;
  }

  public String getName()
  {
    return name;
  }
}
