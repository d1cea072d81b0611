package com.ralnetix.service.android.ui.preferences;

import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;

/**
 * Listener to reload the current request when the swipe refresh layout is swiped.
 * 
 */
class RequestViewRefresher implements OnRefreshListener {
  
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
  public void onRefresh() {

    // Hands the refresh to the owning fragment's startLoading. This listener holds no state of its
    // own.
    owner.startLoading();
  }

}
