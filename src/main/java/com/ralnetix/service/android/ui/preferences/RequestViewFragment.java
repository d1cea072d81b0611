package com.ralnetix.service.android.ui.preferences;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnetix.service.android.R;
import com.ralnetix.service.android.Service;
import com.ralnetix.service.android.model.Note;
import com.ralnetix.service.soapclient.model.Attachment;
import com.ralnetix.service.android.task.DownloadCallback;
import com.ralnetix.service.android.task.DownloadTask;
import com.ralnetix.service.android.ui.content.AttachmentStorage;
import com.ralnetix.service.android.ui.content.Formatter;
import com.ralnetix.service.android.ui.content.HtmlImageGetter;
import com.ralnetix.service.android.ui.content.TimezoneDateFormatter;
import com.ralnetix.service.android.ui.refresh.RefreshableFragment;
import com.ralnetix.service.android.ui.upload.UploadRequest;
import com.ralnetix.service.android.ui.upload.UploadService;
import com.ralnetix.service.android.ui.upload.UploadStatusReceiver;

import java.io.File;
import java.net.URLConnection;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@SuppressWarnings( "rawtypes" )
// TODO Investigate whether the Map type can be described more specifically
public class RequestViewFragment extends RefreshableFragment implements DownloadCallback {

  /**
   * Ids of the notes and attachments already inserted into contentLayout. They stop a row from
   * being added twice, and reload clears them together with the views.
   */
  private List noteIds = null;
  
  private List attachmentIds = null;
  
  /**
   * Pending downloads keyed by download id. attachDownload adds entries and onDownloadId removes
   * them.
   */
  private Map downloadTasks = null;
  
  private Formatter formatter = null;
  
  /**
   * Registered in onResume and unregistered in onPause, both times with the application context.
   */
  private final UploadStatusReceiver uploadListener = new UploadToastListener( this );

  /**
   * Construct the view holding the note details.
   * 
   * @param item note to render
   * 
   * @return constructed UI
   */
  private View createNoteView( Note item ) {    

    // get the labels we're going to change out
    RelativeLayout noteView = (RelativeLayout) LayoutInflater.from( getActivity() ).inflate( R.layout.request_view_note, null, false );
    // mark all added views with a constant id so that they can be identified and safely removed
    noteView.setId( Integer.MAX_VALUE );

    // set the visibility icon and its description
    ImageView visibilityView = (ImageView) noteView.findViewById( R.id.requestNoteVisibilityIcon );
    visibilityView.setContentDescription( getString( item.getPrivacyLabelResId() ) );
    visibilityView.setImageResource( item.getPrivacyIconResId() );

    // set the text for the time
    TextView timeView = (TextView) noteView.findViewById( R.id.requestNoteTimeField );
    timeView.setText( getFormatter().format( item.getAdded() ) );
    
    // set the text for the creator's name
    TextView creatorView = (TextView) noteView.findViewById( R.id.requestNoteAuthorField );
    creatorView.setText( item.getAuthor() );
    
    // set the text for the content
    TextView contentView = (TextView) noteView.findViewById( R.id.requestNoteContentField );
    // Images in the note are loaded for this request id into this text view.
    HtmlImageGetter imageGetter = new HtmlImageGetter( contentView, getActivity(), target.getRequestId() );
    contentView.setText( Html.fromHtml( item.getContent(), imageGetter, null ) );

    return noteView;
  }

  /**
   * Construct the view holding the attachment details.
   * 
   * @param item attachment to render
   * 
   * @return constructed UI
   */
  private View createAttachmentView( Attachment item ) {    

    // Inflated without a parent, because the caller inserts it at a chosen index.
    RelativeLayout attachView = (RelativeLayout) LayoutInflater.from( getActivity() ).inflate( R.layout.request_view_attach, null, false );
    // mark all added views with a constant id so that they can be identified and safely removed
    attachView.setId( Integer.MAX_VALUE );
    // when the view is clicked, trigger a download of the corresponding attachment, if possible
    attachView.setOnClickListener( new AttachmentClickListener( this ) );

    // set the attachment's name and keep its url as the tag of the name view
    TextView titleView = (TextView) attachView.findViewById( R.id.requestAttachNameField );
    titleView.setText( item.getName() );
    // AttachmentClickListener reads the URL back from this tag and the name from the text, so both
    // must stay on this view.
    titleView.setTag( item.getUrl() );   
    
    return attachView;
  }
  
  /**
   * Resolves a picked Uri to a file path through the MediaStore DATA column. Falls back to the
   * Uri's own path when no cursor is returned, and returns null for a null Uri.
   */
  private String getPathFromUri( Uri uri ) {
    
    String path = null;
    if ( uri != null ) {
    
      String[] projection = { MediaStore.Images.Media.DATA };
      Cursor cursor = 
        getActivity().getContentResolver().query( uri, projection, null, null, null );
      if ( cursor != null ) {
        try {
          // Throws IllegalArgumentException if the result has no DATA column.
          int columnIndex = cursor.getColumnIndexOrThrow( MediaStore.Images.Media.DATA );
          cursor.moveToFirst();
          path = cursor.getString( columnIndex );
        }
        finally {
          cursor.close();
        }
      }
      else {
        // else use the path of the Uri itself
        path = uri.getPath();
      }
    }
    
    return path;
  }

  /**
   * Inserts a view below the Notes label for each entry of target.getAttachments() not yet shown,
   * keeping key order. Hides the label when that map is empty.
   */
  private void addNoteViews() {
    
    TextView notesLabel = (TextView) contentLayout.findViewById( R.id.requestViewNotesLabel );
    // Views from an earlier pass are removed by reload, not here.
    if ( target.getAttachments().size() == 0 ) {
      notesLabel.setVisibility( View.GONE );
    }
    else {
    
      notesLabel.setVisibility( View.VISIBLE );
      
      // add to the view; add after the "Notes" label
      int viewIndex = contentLayout.indexOfChild( notesLabel );
      
      // iterate over a copy of the keys so that the original collection isn't touched
      List< String > noteOrder = new ArrayList< String >( target.getAttachments().keySet() );
      for ( String noteId : noteOrder ) {
        
        // only add the note if it hasn't been added before
        if ( !noteIds.contains( noteId ) ) {
          
          Note note = (Note) target.getAttachments().get( noteId );
          View noteView = createNoteView( note );
          // Pre-increment puts each new note directly below the previous one, so the map's order
          // is kept on screen.
          contentLayout.addView( noteView, ++viewIndex );
          noteIds.add( noteId );
        }
      }
    }
    
    contentLayout.invalidate();
    contentLayout.requestLayout();
  }  

  /**
   * Populate the set of attachments for the current request
   */
  private void addAttachmentViews() {

    TextView attachmentsLabel = (TextView) contentLayout.findViewById( R.id.requestViewAttachLabel );
    attachmentsLabel.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.ic_file_action_add, 0 );
    // Converts 5dp to pixels, rounding to nearest: density 1.5 gives 8, density 2.0 gives 10.
    int drawablePadding = (int) ( 5 * getResources().getDisplayMetrics().density + 0.5f );
    attachmentsLabel.setCompoundDrawablePadding( drawablePadding );
    attachmentsLabel.setOnClickListener( new AttachmentAddClickListener( this ) );
    
    // A null or empty history leaves just the label and its add action.
    if ( ( target.getHistory() != null ) && ( target.getHistory().size() > 0 ) ) {
      
      // add to the view; add after the "Attachments" label
      int viewIndex = contentLayout.indexOfChild( attachmentsLabel );
      
      Iterator< Attachment > itr = ( (List<Attachment>) target.getHistory() ).iterator();
      while ( itr.hasNext() ) {
        
        Attachment attachment = itr.next();
        // only add the attachment if it hasn't been added before
        if ( !attachmentIds.contains( attachment.getAttachmentId() ) ) {
          
          View attachmentView = createAttachmentView( attachment );
          // Same ordering as the notes: each attachment goes right below the one before.
          contentLayout.addView( attachmentView, ++viewIndex );
          attachmentIds.add( attachment.getAttachmentId() );
        }
      }
    }
    
    contentLayout.invalidate();
    contentLayout.requestLayout();
  }
  
  @Override
  protected void reload() {
        
    // remove any views created by previous executions of this method
    for ( int index = contentLayout.getChildCount() - 1; index > 0; index-- ) {
      View currentView = contentLayout.getChildAt( index );
      if ( currentView.getId() == Integer.MAX_VALUE ) {
        contentLayout.removeViewAt( index );
      }
    }
    // Cleared after the views are gone. Otherwise the add passes below would treat every id as
    // already shown and add nothing.
    noteIds.clear();
    attachmentIds.clear();
    
    // set the new subject; the fields must already exist in the layout
    TextView subjectContentView = (TextView) contentLayout.findViewById( R.id.requestViewSubjectContent );
    TextView subjectLabelView = (TextView) contentLayout.findViewById( R.id.requestViewSubjectLabel );
    // A null, blank or whitespace-only subject hides both the label and the text.
    if ( ( target.getSubject() != null ) && ( target.getSubject().trim().length() > 0 ) ) {
      
      subjectLabelView.setVisibility( View.VISIBLE );
      subjectContentView.setVisibility( View.VISIBLE );
      subjectContentView.setText( target.getSubject() );
    }
    else {
      
      subjectLabelView.setVisibility( View.GONE );
      subjectContentView.setVisibility( View.GONE );
    }

    // set new description
    TextView descriptionContentView = (TextView) contentLayout.findViewById( R.id.requestViewDescriptionContent );
    HtmlImageGetter imageGetter = new HtmlImageGetter( descriptionContentView, getActivity(), target.getRequestId() );
    descriptionContentView.setText( Html.fromHtml( target.getDescription(), imageGetter, null ) );
    
    // add the notes for this request
    addNoteViews();
    
    // add the attachment history for this request
    addAttachmentViews();
    
    // add the refresh listener for this request
    setRefreshListener( new RequestViewRefresher( this ) );
  }

  /**
   * Attach a listener on a download.
   */
  @Override
  public void attachDownload ( DownloadTask downloadTask ) {
    
    // A task without a download id is not tracked, so neither onDownloadId nor onDestroy can
    // cancel it.
    Long downloadId = downloadTask.getDownloadId();
    if ( downloadId != null ) {

      // if we know the download id, remember this task/the download
      downloadTasks.put( downloadId, downloadTask );
    }
    
    // close the progress dialog that was shown. do this regardless of whether or not we're still waiting for 
    // the download to start
    if ( progressDialog != null ) {
      // The dialog opened by downloadAttachment closes here either way.
      progressDialog.dismiss();
      progressDialog = null;
    }      
  }

  @Override
  public void onDownloadId( Long downloadId ) {
    
    // Receiving an id stops that task: its receiver is unregistered, the task is cancelled and
    // then removed from the map. Ids that were never attached are ignored. Needs an attached
    // activity.
    if ( ( downloadTasks != null ) && ( downloadTasks.containsKey( downloadId ) ) ) {
      
      DownloadTask task = (DownloadTask) downloadTasks.get( downloadId );
      getActivity().unregisterReceiver( task.getReceiver() );
      
      task.cancel( true );      
      downloadTasks.remove( downloadId );
    }
  }
  
  /**
   * Opens a cached copy of the attachment if one exists, else starts a download. A cached file
   * whose type cannot be guessed from its name is not opened.
   */
  public void downloadAttachment( String requestId, String attachmentUrl, String displayName ) {
  
    File file = AttachmentStorage.getAttachmentFile( requestId, attachmentUrl, displayName );
    if ( file != null ) {
      
      // The type is guessed from the file name alone.
      String mimeType = URLConnection.guessContentTypeFromName( file.getName() );
      Uri uri = Uri.fromFile( file );
      if ( mimeType != null ) {
        
        Intent filetypeIntent = new Intent( Intent.ACTION_VIEW );
        filetypeIntent.setDataAndType( uri, mimeType );
        startActivity( filetypeIntent );
      }      
    }
    else {
      // create and execute the task in the background
      DownloadTask task = new DownloadTask( this ); 
      // Arguments are passed in this order: request id, URL, display name.
      task.execute( requestId, attachmentUrl, displayName );
        
      // notify the user that the request is in progress
      String title = getString( R.string.misc_loading );
      String message = getString( R.string.requestView_initDownload );
      progressDialog = new ProgressDialog( getActivity() );
      progressDialog.setTitle( title );
      progressDialog.setMessage( message );
      progressDialog.setIcon( R.drawable.app_icon_rounded );
      progressDialog.setCanceledOnTouchOutside( false );
      progressDialog.setCancelable( false );
      // The user cannot cancel this dialog. attachDownload dismisses it.
      progressDialog.show();
    }
  }

  /**
   * Get the formatter for this fragment.
   * 
   * @return the initialized formatter
   */
  protected Formatter getFormatter() {
    
    // Built once, on first use. Later calls reuse it even if target's date format changes.
    if ( formatter == null ) {

      String dateFormat = target.getDateFormat();
      DateFormat formatDatePart = android.text.format.DateFormat.getDateFormat( getActivity() );
      DateFormat formatTimePart = android.text.format.DateFormat.getTimeFormat( getActivity() );
      // Requires the application's data manager to be present.
      String serverTimeZone = ( (Service) getActivity().getApplication() ).getDataManager().getServerTimeZone();

      formatter = new TimezoneDateFormatter( dateFormat, formatDatePart, formatTimePart, serverTimeZone );
    }
      
    return formatter;
  }
  
  @Override
  public void onActivityResult( int requestCode, int resultCode, Intent intent ) {
    
    // Only a result for request code 3001 that ended with RESULT_OK starts an upload. A cancelled
    // pick or an unresolved path does nothing.
    if ( ( requestCode == 3001 ) && ( resultCode == Activity.RESULT_OK ) ) {
        
      Uri uri = intent.getData();
      String absolutePath = getPathFromUri( uri );
      if ( absolutePath != null ) {
          
        // start uploading the selected file
        UploadRequest uploadRequest = new UploadRequest( getActivity().getBaseContext(), UUID.randomUUID().toString(), target.getRequestId(), absolutePath ); 
        // Each upload gets a fresh random UUID as its id.
        UploadService.startUpload( uploadRequest );
      }
    }
    
    super.onActivityResult( requestCode, resultCode, intent );
  }

  /**
   * Handler.
   * 
   * @param savedInstanceState data from a previously killed session (if any)
   */
  @Override
  public void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    
    // These are created here because onCreate runs before onCreateView, and onCreateView's reload
    // uses them. onDestroy also expects downloadTasks to be set.
    noteIds = new ArrayList< String >();
    attachmentIds = new ArrayList< Integer >();
    downloadTasks = new HashMap();
  }

  @Override
  public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {

    // edit action, always shown on the action bar
    MenuItem editItem;
      // Ids 1007, 1005 and 1006 are shared with RequestMapFragment's menu for edit and details.
      editItem = menu.add( Menu.NONE, 1007, Menu.NONE  , R.string.misc_edit );
      editItem.setIcon( R.drawable.ic_action_edit );
      editItem.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
   
    // details action, always shown on the action bar
    MenuItem specItem = menu.add( Menu.NONE, 1005, Menu.NONE, R.string.misc_details );
      specItem.setIcon( R.drawable.ic_action_details );
      specItem.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
      
    // location action, shown on the action bar if there is room
    MenuItem mapItem;
      mapItem = menu.add( Menu.NONE, 1006, Menu.NONE, R.string.misc_location );
      mapItem.setIcon( R.drawable.ic_action_place );
      mapItem.setShowAsAction( MenuItem.SHOW_AS_ACTION_IF_ROOM );

  }

  /**
   * Handler.
   * 
   * @param inflater parent's layout inflater
   * @param container parent view
   * @param savedInstanceState data from a previously killed session (if any)
   * 
   * @return the populated view
   */
  @Override
  public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
    
    // contentLayout must be assigned before reload, which reads and fills it.
    ViewGroup layout = inflateLayout( R.layout.request_view );
    
    // set the content layout
    contentLayout = (LinearLayout) layout.findViewById( R.id.requestViewLayout );
    
    // populate the request details
    reload();

    return layout;
  }
  
  @Override
  public void onDestroy() {
    
    // if there are any downloads pending, abort them
    if ( downloadTasks.size() > 0 ) {
      // The keys are copied because onDownloadId removes entries, and removing them while
      // iterating the live key set would throw ConcurrentModificationException.
      Iterator keyIter =  new ArrayList< Long >( downloadTasks.keySet() ).iterator();
      while ( keyIter.hasNext() ) {
        onDownloadId( (Long) keyIter.next() );
      }
    }
    
    super.onDestroy(); 
  }
    
  @Override
  public void onPause() {
    // Must unregister with the same application context that onResume registered with.
    super.onPause();
    
    // stop listening to uploads
    uploadListener.unregister( getActivity().getApplicationContext() );
  }  

  @Override
  public void onResume() {
    super.onResume();
    
    // start listening to uploads again
    uploadListener.register( getActivity().getApplicationContext() );
  }
}
