package com.ralnetix.service.android.ui.preferences;

import android.support.v4.widget.T;

/**
 * Listener to reload the current request when the swipe refresh layout is swiped.
 * 
 */
class RequestViewRefresher implements T {
  
  final RequestViewFragment owner;

  /**
   * Constructor that accepts the enclosing fragment.
   * 
   * @param owner enclosing fragment
   */
  RequestViewRefresher( RequestViewFragment owner ) {
    
    this.owner = owner;
  }

  @Override
  public void a() {

    // Hands the refresh to the owning fragment's startLoading. This listener holds no state of its
    // own.
    owner.startLoading();
  }

}
