package com.ralnetix.service.android.ui.preferences;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ralnetix.service.android.R;

/**
 * Listener on an attachment view to download or open the attachment.
 * 
 */
class AttachmentClickListener implements View.OnClickListener {
  
  final RequestViewFragment owner;

  /**
   * Constructor that accepts the enclosing fragment.
   * 
   * @param owner enclosing fragment
   */
  AttachmentClickListener( RequestViewFragment owner ) {
    
    this.owner = owner;
  }

  @Override
  public void onClick( View view ) {
    
    // Downloads need the fragment's activity. While it is detached, a click only logs a warning.
    if ( owner.getActivity() != null ) {
      
      TextView attachmentView = (TextView) view.findViewById( R.id.requestAttachNameField );
      String displayName = attachmentView.getText().toString();
      // Needs the tag set in createAttachmentView, which holds the attachment URL.
      String attachmentUrl = attachmentView.getTag().toString();
      owner.downloadAttachment( owner.target.getRequestId(), attachmentUrl, displayName );
    }
    else {
      Log.w( getClass().getSimpleName(), "Download trigger failed. The Activity is not DownloadTaskActivity." );
    }
  }
}
