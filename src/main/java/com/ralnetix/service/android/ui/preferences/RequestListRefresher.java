package com.ralnetix.service.android.ui.preferences;

import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;

/**
 * Listener to refresh the current filter/request list when the swipe refresh layout is swiped. 
 * 
 */
class RequestListRefresher implements OnRefreshListener {
  
  final RequestListFragment owner;

  /**
   * Constructor that accepts the enclosing fragment.
   * 
   * @param owner enclosing fragment
   */
  RequestListRefresher( RequestListFragment owner ) {
    
    this.owner = owner;
  }

  @Override
  public void onRefresh() {

    // Reloads the selected filter with a new refresh task. The result arrives in the fragment's
    // onResult.
    owner.reloadRequests();
  }

}
