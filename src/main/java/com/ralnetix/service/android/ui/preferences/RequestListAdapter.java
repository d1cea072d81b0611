package com.ralnetix.service.android.ui.preferences;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnetix.service.android.R;
import com.ralnetix.service.android.model.Request;
import com.ralnetix.service.android.ui.content.Formatter;
import com.ralnetix.service.android.ui.content.TimezoneDateFormatter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Extension of the stock BaseAdapter that adapts and displays the custom object.
 * 
 */
@SuppressWarnings( { "rawtypes", "unchecked" } )
public class RequestListAdapter extends BaseAdapter {
  
  // RequestListFragment passes itself for both owner and fragment.
  final RequestListFragment owner;
  
  // formatter for this set of requests
  private Formatter formatter = null;
  
  // fragment of calling object
  RequestListFragment fragment = null;
    
  // map of available requests (id, request)
  private Map requests = null;
  
  // ordered list of keys for the above map; allows the map to return objects based on index
  private List requestIds = null;

  
  /**
   * Constructor to match the specified requests
   * 
   * @param owner enclosing fragment
   * @param fragment fragment showing the list
   * @param requests map of requests
   */
  public RequestListAdapter( RequestListFragment owner, RequestListFragment fragment, Map requests ) {
    
    super();
    this.owner = owner;
    
    this.fragment = fragment;
    
    this.requests = requests;
    // Keys are snapshotted once, in the map's iteration order. Positions stay valid only while the
    // map is not changed after construction.
    if ( requests != null ) {    
      // retrieve list of keys for this map
      requestIds = new ArrayList< String >( requests.keySet() );
    }
    else {
      // this is to prevent nullpointer exceptions later on
      requestIds = new ArrayList< String >();
    }
  }
  
  /**
   * Get the formatter for this adapter.
   * 
   * @param ctx current context
   * @param request sample request (used to resolve timezone, assumes all requests have the same timezone)
   * 
   * @return the initialized formatter
   */
  protected Formatter getFormatter( Context ctx, Request request ) {
    
    // Built once, from the first request rendered, so that request's date format applies to every
    // row. Needs owner.dataManager to be set.
    if ( formatter == null ) {
    
      String dateFormat = request.getDateFormat();
      DateFormat formatDatePart = android.text.format.DateFormat.getDateFormat( ctx );
      DateFormat formatTimePart = android.text.format.DateFormat.getTimeFormat( ctx );
      String serverTimeZone = owner.dataManager.getServerTimeZone();

      formatter = new TimezoneDateFormatter( dateFormat, formatDatePart, formatTimePart, serverTimeZone );
    }
      
    return formatter;
  }

  /**
   * Get the number of requests available
   */
  @Override
  public int getCount() {
    
    int count = 0;
    if ( requests != null ) {
      // Counts the map, while getItem and getView index the key snapshot. Both agree only while
      // the map is unchanged.
      count = requests.size();
    }
    
    return count;
  }

  /**
   * Get the object corresponding to the specified index (in the requests map)
   */
  @Override
  public Object getItem (int position) {
    
    // retrieve the key based on the position
    String requestId = (String) requestIds.get( position );    
    return requests.get( requestId );
  }

  /**
   * Get the unique identifier (based on the key) for the specified index
   */
  @Override
  public long getItemId ( int position ) {
    
    // retrieve the key based on the position
    String requestId = ( String ) requestIds.get( position ); 
    // Keys must be decimal strings; any other key throws NumberFormatException.
    return Long.parseLong( requestId );
  }

  /**
   * Create the view holding the request details.
   */
  @Override
  public View getView ( int position, View convertView, ViewGroup parent ) {
    
    // retrieve the key based on the position
    Object requestId = requestIds.get( position );
    Request request = ( Request ) requests.get( requestId );
    
    // re-use views if possible
    RelativeLayout layout = null;
    // A recycled row is reused as is. Every field below is rewritten, so no stale values remain.
    if ( convertView == null ) {
      layout = (RelativeLayout) LayoutInflater.from( fragment.getActivity() ).inflate( R.layout.request_list_entry, parent, false );
    }
    else {
      layout = (RelativeLayout) convertView;
    }
    
    ImageView iconView = (ImageView) layout.findViewById( R.id.requestProcessIcon );
    iconView.setContentDescription( owner.getString( request.getProcessNameResId() ) );
    iconView.setImageResource( request.getProcessIconResId() );
    
    TextView subjectView = (TextView) layout.findViewById( R.id.requestSubjectLine );
    subjectView.setText( request.getSubject() );
    
    TextView contactView = (TextView) layout.findViewById( R.id.requestContactLine );
    StringBuilder builder = new StringBuilder();
    if ( request.getCustomer() != null ) {
      builder.append( request.getCustomer() );
    }
    if ( request.getOrgUnit() != null ) {
      // Gives "customer, unit", only one of them without a comma, or an empty line when both are
      // null.
      builder.append( builder.length() > 0 ? ", " : "" ).append( request.getOrgUnit() );
    }      
    contactView.setText( builder.toString() );

    TextView idField = (TextView) layout.findViewById( R.id.requestIdField );
    idField.setText( request.getRequestId() );
    
    TextView dateField = (TextView) layout.findViewById( R.id.requestDateField );
    dateField.setText( getFormatter( fragment.getAppContext(), request ).format( request.getDateCreated() ) );
    
    TextView statusField = (TextView) layout.findViewById( R.id.requestStatusField );
    statusField.setText( request.getStatus() );
    
    TextView descriptionText = (TextView) layout.findViewById( R.id.requestDescriptionLine );
    // Line breaks, non-breaking spaces (char 160) and U+FFFC object placeholders become plain
    // spaces, so the preview reads as running text.
    String threadText = request.getDescriptionHtml().toString().replace( '\n', ' ' ).replace( (char) 160, ' ' ).replace( '\uFFFC', ' ' ).trim();
    // Longer text is cut to 509 characters plus "...". For example, 600 characters become exactly
    // 512.
    if ( threadText.length() > 512 ) {
      threadText = threadText.substring( 0, 509 ) + "..."; 
    }
    descriptionText.setText( threadText );
    
    // A new listener is set on every bind, because a recycled row must open the request it now
    // shows.
    layout.setOnClickListener( new RequestClickListener( this, request ) );

    return layout;
  }

}
