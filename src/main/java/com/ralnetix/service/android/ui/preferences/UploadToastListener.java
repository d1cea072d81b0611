/*
 * Shows a long toast for each upload status event, using the owning fragment's strings. A finished
 * upload also makes the owner start loading again.
 */
package com.ralnetix.service.android.ui.preferences;

import android.content.Context;
import android.widget.Toast;

import com.ralnetix.service.android.R;
import com.ralnetix.service.android.ui.upload.UploadStatusReceiver;

class UploadToastListener extends UploadStatusReceiver {

    final RequestViewFragment owner;

    UploadToastListener(RequestViewFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onUploadStarted(Context context, String requestId) {
        Toast.makeText(context, owner.getString(R.string.fileUpload_inProgress), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onUploadFailed(Context context, String requestId, Exception error) {
        // A missing error or message leaves an empty string, so the format string still receives
        // its argument.
        String errorMessage = "";

        if (error != null && error.getMessage() != null) {
            errorMessage = error.getMessage();
        }

        errorMessage = owner.getString(R.string.fileUpload_error, errorMessage);

        Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onUploadComplete(Context context, String requestId) {
        // Called before the toast so that reloading begins at once.
        owner.startLoading();

        Toast.makeText(context, owner.getString(R.string.fileUpload_complete), Toast.LENGTH_LONG).show();
    }
}
