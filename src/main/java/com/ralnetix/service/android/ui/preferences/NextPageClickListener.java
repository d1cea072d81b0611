package com.ralnetix.service.android.ui.preferences;

import android.app.ProgressDialog;
import android.view.View;

import com.ralnetix.service.android.R;
import com.ralnetix.service.android.model.TypeOption;
import com.ralnetix.service.android.task.RequestUpdateTask;

/**
 * Listener to load the next page of requests that match the current filter when the list footer
 * is clicked.
 * 
 */
class NextPageClickListener implements View.OnClickListener {
  
  final RequestListFragment owner;
  
  private Integer pageIndex = null;
  
  private TypeOption filter = null;

  /**
   * Constructor that accepts the enclosing fragment, the filter and the current page index.
   * 
   * @param owner enclosing fragment
   * @param filter filter whose requests are loaded
   * @param pageIndex index of the last loaded page
   */
  public NextPageClickListener( RequestListFragment owner, TypeOption filter, Integer pageIndex ) {
    
    this.owner = owner;
    
    this.filter = filter;
    // Captured when the footer was built. The page requested is this index plus one.
    this.pageIndex = pageIndex;
  }

  @Override
  public void onClick( View view ) {
    
    String title = owner.getString( R.string.misc_loading );
    String message = owner.getString( R.string.requestList_retrievingFilterNextPage, filter.getName() );
    
    owner.progressDialog = new ProgressDialog( owner.getActivity() );
    owner.progressDialog.setTitle( title );
    owner.progressDialog.setMessage( message );
    owner.progressDialog.setIcon( R.drawable.app_icon_rounded );
    owner.progressDialog.setCanceledOnTouchOutside( false );
    // The user cannot dismiss the dialog. It stays until the fragment's cancelTasks runs.
    owner.progressDialog.setCancelable( false );
    owner.progressDialog.show();
    
    // load the next page of requests for this filter
    owner.filterTask = new RequestUpdateTask( owner );
    // With pages 0 and 1 loaded (pageIndex 1), this asks for page 2. onResult then rebuilds the
    // list and the footer.
    owner.filterTask.execute( filter.getId(), pageIndex + 1 );    
  }
}
