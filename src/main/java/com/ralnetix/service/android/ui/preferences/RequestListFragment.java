package com.ralnetix.service.android.ui.preferences;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnetix.service.android.R;
import com.ralnetix.service.android.Service;
import com.ralnetix.service.android.requests.RequestLoader;
import com.ralnetix.service.android.model.TypeOption;
import com.ralnetix.service.android.task.RequestDetailsTask;
import com.ralnetix.service.android.task.FilterRefreshTask;
import com.ralnetix.service.android.task.RequestUpdateTask;
import com.ralnetix.service.android.task.ResultCallback;
import com.ralnetix.service.android.ui.Launcher;
import com.ralnetix.service.android.ui.RequestContainer;
import com.ralnetix.service.android.ui.refresh.ListRefreshFragment;

import java.util.Map;

/**
 * List of requests for the currently requested filter.
 * 
 */
@SuppressWarnings( { "rawtypes", "unchecked" } )
// TODO Use more specific type parameters when handling Map objects
public class RequestListFragment extends ListRefreshFragment implements ResultCallback {

  // Set only in onCreate, on a fresh start that has arguments.
  RequestLoader dataManager;
  
  ProgressDialog progressDialog;
  
  // onResult tells which operation finished by which of these task fields is set, so each must be
  // cleared through cancelTasks once handled.
  RequestUpdateTask filterTask = null;
  
  RequestDetailsTask requestTask = null;

  // Set by RequestClickListener before details are opened and cleared at the end of onResult.
  String requestId;
  
  private FilterRefreshTask refreshTask = null;
  
  private TypeOption selectedFilter = null;
  
  private Map requestsById = null;
  
  private Integer pageIndex = null;
  
  private Integer totalCount = null;
  
  private TextView footerView = null;

  /**
   * Refresh the request list for the currently selected filter.
   */
  final void reloadRequests() {
    
    // onResult treats a finished refreshTask like a filter load and rebuilds the list from the
    // data manager.
    refreshTask = new FilterRefreshTask( this );
    refreshTask.execute( selectedFilter.getId() );
  }

  /**
   * Cancel any active tasks. 
   */
  private void cancelTasks() {
    
    // cancel any remaining tasks
    if ( isRefreshing() ) {
      setRefreshing( false );
    }
    if ( requestTask != null ) {
      requestTask.cancel( true );
      requestTask = null;
    }
    if ( filterTask != null ) {
      filterTask.cancel( true );
      filterTask = null;
    }
    if ( refreshTask != null ) {
      refreshTask.cancel( true );
      refreshTask = null;
    }
    // Dialogs opened by NextPageClickListener and RequestClickListener are kept here, so this is
    // where they are dismissed.
    if ( progressDialog != null ) {
      progressDialog.dismiss();
      progressDialog = null;
    }
  }

  /**
   * Get the base context of the current activity.
   * 
   * @return activity's base context, or null if there is no activity
   */
  public Context getAppContext() {
    
    Context ctx = null;
    // getActivity is null while the fragment is detached, and callers then get a null context.
    if ( getActivity() != null ) {
      ctx = getActivity().getBaseContext();
    }
    return ctx;
  }

  /**
   * Handler.
   * 
   * Complete the requested tasks and display any error messages to the user
   * 
   * @param dataLoaded true if the request data was downloaded/refreshed successfully
   */
  @Override
  public void onResult( boolean dataLoaded ) {
    
    Intent intent = null;    
    Toast toast = null;
    if ( dataLoaded ) {
      // requestTask is also set when details are already loaded, because RequestClickListener then
      // calls this method directly to open the request.
      if ( requestTask != null ) {        
        intent = new Intent( getAppContext(), RequestContainer.class );
        intent.putExtra( "com.ralnetix.service.android.data.Request.requestId", requestId );
      }
      
      // force requests list to be redisplayed with the updated filter (or updated content)
      if ( ( filterTask != null ) || ( refreshTask != null ) ) {
        // The list is rebuilt from the data manager's map for the filter, not from the task's own
        // result.
        Map requests = dataManager.getRequests( selectedFilter.getId() );
        if ( requests != null ) {

          requestsById = requests;          
          pageIndex = dataManager.getPagesLoaded( selectedFilter.getId() );
          totalCount = dataManager.getRequestCount( selectedFilter.getId() );
          
          // add the footer separately to ensure that the text is refreshed properly when the page index
          // changes
          if ( footerView == null ) {
            footerView = (TextView) getActivity().getLayoutInflater().inflate( R.layout.request_list_footer, null );
          }
          else {
            // remove the existing footer and reset it
            getListView().removeFooterView( footerView );
            footerView.setText( null );
            
            // disable and hide the button if nothing was found
            footerView.setOnClickListener( null );
            footerView.setEnabled( false );
            footerView.setVisibility( View.GONE );
          }
          
          // determine if we may want to update the button or add the field altogether
          // (25 requests per page)
          if ( ( totalCount != null ) && ( totalCount > ( pageIndex + 1 ) * 25 ) ) {

            footerView.setText( R.string.requestList_loadNextPage );
            footerView.setOnClickListener( new NextPageClickListener( this, selectedFilter, pageIndex ) );
            footerView.setEnabled( true );
            footerView.setVisibility( View.VISIBLE );
            
            getListView().addFooterView( footerView );
          }
          else if ( ( totalCount == null ) || ( totalCount == 0 ) ) {

            footerView.setText( R.string.requestList_emptyList );
            footerView.setOnClickListener( null );
            footerView.setEnabled( false );
            footerView.setVisibility( View.VISIBLE );
            
            getListView().addFooterView( footerView );
          }
          
          // add handler to refresh current filter when the list is swiped
          setRefreshListener( new RequestListRefresher( this ) );
          
          // The adapter is set after the footer, because before API 19 ListView accepts footers
          // only if they are added before the adapter.
          RequestListAdapter adapter = new RequestListAdapter( this, this, requestsById );
          setListAdapter( adapter );
        }
        else {
          String msg = getString( R.string.errors_unableToLoadFilter );        
          toast = Toast.makeText( getAppContext(), msg, Toast.LENGTH_LONG );          
        }
      }      
    }
    else {
      String msg = null;
      // The checks run in order, so if several tasks are set the last match wins: refresh, then
      // filter, then request.
      if ( requestTask != null ) {
        msg = getString( R.string.errors_unableToLoadRequest, requestId );
      }
      if ( filterTask != null ) {
        msg = getString( R.string.errors_unableToLoadFilter );
      }
      if ( refreshTask != null ) {
        msg = getString( R.string.errors_unableToRefreshFilter );
      }
      toast = Toast.makeText( getAppContext(), msg, Toast.LENGTH_LONG );
    }
    
    // This must come after the checks above, because it nulls the task fields they read. It also
    // dismisses any progress dialog.
    cancelTasks();
    requestId = null;
    
    // open the request
    if ( intent != null ) {
      startActivity( intent );
    }
    
    // bring the notification up to the user (if needed)
    if ( toast != null ) {
      toast.show();
    }
  }

  /**
   * Get the current application.
   */
  @Override
  public Application getApplication() {
    
    Application app = null;
    if ( getActivity() != null ) {  
      app = getActivity().getApplication();
    }
    return app;
  }  

  /**
   * Handler.
   * 
   * Look up the selected filter and remember it as the initial filter.
   * 
   * @param savedInstanceState data from a previously killed session (if any)
   */
  @Override
  public void onCreate( Bundle savedInstanceState ) {
    
    super.onCreate( savedInstanceState );

    // Runs only on a fresh start. On a restore, the filter and data manager are not looked up
    // again.
    if ( ( getArguments() != null ) && ( savedInstanceState == null ) ) {
      
      int objectId = getArguments().getInt( "selectedFilterId" );
      Service app = (Service) getApplication();
      
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( app );
      dataManager = app.getDataManager();
      if ( dataManager == null ) {
        // send the user back to the initial screen        
        Intent intent = new Intent( getAppContext(), Launcher.class );
        intent.putExtra( "com.ralnetix.service.android.ui.Launcher.splashMessage", getString( R.string.misc_reconnecting ) );
        startActivity( intent );
      }
      else {
        selectedFilter = (TypeOption) dataManager.getFilters().get( objectId );
        
        // remember what was selected
        prefs.edit().putInt( "dataMgr.initialFilter", selectedFilter.getId() ).commit();
      }
    }
  }
  
  /**
   * Handler.
   * 
   * Load up the listing.  On the first creation, create a task to pull down the latest requests.
   * 
   * @param inflater main layout's inflater
   * @param container parent view
   * @param savedInstanceState data from a previously killed session (if any)
   * 
   * @return the populated view
   */
  @Override
  public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
    
    // on the first creation, we need to get the latest set of data from the server
    if ( ( savedInstanceState == null ) && ( selectedFilter != null ) ) {
      // Runs only on a fresh start that found its filter; without a data manager onCreate has
      // already sent the user back to the Launcher. Page 0 is the first page, and
      // NextPageClickListener asks for the later ones.
      filterTask = new RequestUpdateTask( this );
      filterTask.execute( selectedFilter.getId(), 0 );
    }
    
    return super.onCreateView( inflater, container, savedInstanceState );
  }

  /**
   * Handler.
   * 
   * Cancel any active tasks.
   */
  @Override
  public void onPause() {
    super.onPause();
    
    // Drops running loads and dismisses any progress dialog whenever the fragment pauses.
    cancelTasks();
  }
}
