package com.ralnetix.service.android.ui.preferences;

import com.ralnetix.service.android.model.HtmlEntry;

/**
 * Wrapper for an HtmlEntry object. The purpose of this wrapper is to override the toString() method 
 * which allows the HTML entry value to be displayed in the spinner 
 * (vs. the generic object description).
 */
class FilterSpinnerItem {
  
  final RequestEditFragment owner;
  
  private HtmlEntry filter = null;

  /**
   * Create a new filter entry (spinner entry) for an HtmlEntry object.
   * 
   * @param owner enclosing object
   * @param filter the filter object represented by this entry
   */
  public FilterSpinnerItem( RequestEditFragment owner, HtmlEntry filter ) {
    
    this.owner = owner;
    
    // Must be non-null for display, since toString and FilterSelectionListener both dereference
    // it.
    this.filter = filter;
  }
  
  /**
   * Get the filter represented by this item.
   * 
   * @return HTML filter object
   */
  public HtmlEntry getFilter() {
    
    return filter;
  }

  /**
   * Override to return value for this HTML filter.
   */
  @Override
  public String toString() {
    
    // The label is the entry's value, while FilterSelectionListener copies the entry's HTML text
    // into the note.
    return filter.getValue();
  }
}
