/*
 * Closes a download task's service session on a background thread; a failure is only logged, and
 * nothing is reported to any caller.
 */
package com.ralnetix.service.android.task;

import android.os.AsyncTask;
import android.util.Log;

public class DisconnectDownloadTask extends AsyncTask<String, Void, Void> {
    final DownloadTask task;

    public DisconnectDownloadTask(DownloadTask task) {
        this.task = task;
    }

    protected Void disconnectSession(String... params) {
        try {
            // Uses the session DownloadTask opened for the download; the string arguments are
            // ignored.
            task.session.disconnect();
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Failed to disconnect download session :: " + e.getMessage());
        }

        return null;
    }

    @Override
    protected Void doInBackground(String... params) {
        return disconnectSession(params);
    }
}
