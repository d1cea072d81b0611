/*
 * Click handler that starts the file browser for a result from the owning request view fragment.
 * Because the fragment starts it, the picked file comes back to that fragment and not to its
 * activity.
 */
package com.ralnetix.service.android.ui.preferences;

import android.content.Intent;
import android.view.View;

import com.ralnetix.service.android.ui.FileBrowser;

/**
 * Listener on the Attachments label: opens the file browser to pick a file to upload. The result
 * comes back to the fragment's onActivityResult under request code 3001.
 */
class AttachmentAddClickListener implements View.OnClickListener {

  final RequestViewFragment owner;

  AttachmentAddClickListener( RequestViewFragment owner ) {

    this.owner = owner;
  }

  @Override
  public void onClick( View view ) {

    owner.startActivityForResult( new Intent( owner.getActivity(), FileBrowser.class ), 3001 );
  }
}
