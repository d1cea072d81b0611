package com.ralnetix.service.android.ui.preferences;

import com.ralnetix.service.android.model.RequestState;

/**
 * Wrapper for a RequestState object. The purpose of this wrapper is to override the toString() method 
 * which allows the request state's name to be displayed in the spinner (vs. the generic 
 * object description).
 */
class SpinnerEntry {
  
  final RequestEditFragment owner;
  
  private RequestState item = null;

  /**
   * Create a new spinner entry for a RequestState object.
   * 
   * @param owner enclosing object
   * @param strategy the request state object represented by this entry
   */
  public SpinnerEntry( RequestEditFragment owner, RequestState strategy ) {
    
    this.owner = owner;
    
    // The state may be null here, but toString dereferences it, so an entry shown in a spinner
    // needs a non-null state.
    this.item = strategy;
  }
  
  /**
   * Get the request state for this entry
   * 
   * @return requested state object
   */
  public RequestState getItem() {
    
    return item;
  }

  /**
   * Override to return name of this request state.
   */
  @Override
  public String toString() {
    
    return item.getName();
  }
}
