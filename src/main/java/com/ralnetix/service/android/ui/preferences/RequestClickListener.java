package com.ralnetix.service.android.ui.preferences;

import android.app.ProgressDialog;
import android.view.View;

import com.ralnetix.service.android.R;
import com.ralnetix.service.android.model.Request;
import com.ralnetix.service.android.task.RequestDetailsTask;

/**
 * Handler for clicking a given request.
 * 
 */
class RequestClickListener implements View.OnClickListener {
  
  final RequestListAdapter adapter;
  
  final Request request;

  /**
   * Constructor that accepts the enclosing adapter and request.
   * 
   * @param adapter enclosing adapter
   * @param request clicked request
   */
  RequestClickListener( RequestListAdapter adapter, Request request ) {
    
    this.adapter = adapter;
    this.request = request;
  }

  @Override
  public void onClick( View view ) {

    // store the request id for later; this is used in the event that the details need to be loaded
    adapter.owner.requestId = request.getRequestId();
    // The task is created even when it will not run, because onResult builds the open-request
    // intent only when requestTask is set.
    adapter.owner.requestTask = new RequestDetailsTask( adapter.fragment );
    // If the extra fields are already present, onResult(true) runs at once and opens the request
    // without loading details.
    if ( request.hasExtraFieldsSet() ) {
      // details are already available; open the request directly
      adapter.fragment.onResult( true );
    }
    else {
      // load the request details        
      adapter.owner.requestTask.execute( adapter.owner.requestId );
            
      String title = adapter.owner.getString( R.string.misc_loading );
      String message = adapter.owner.getString( R.string.requestList_retrievingRequestDetails, adapter.owner.requestId );
      adapter.owner.progressDialog = new ProgressDialog( adapter.fragment.getActivity() );
      adapter.owner.progressDialog.setTitle( title );
      adapter.owner.progressDialog.setMessage( message );
      adapter.owner.progressDialog.setIcon( R.drawable.app_icon_rounded );
      adapter.owner.progressDialog.setCanceledOnTouchOutside( false );
      // The user cannot cancel this dialog. The fragment's cancelTasks dismisses it.
      adapter.owner.progressDialog.setCancelable( false );
      adapter.owner.progressDialog.show();
    }
  }
}
