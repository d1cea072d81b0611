/*
 * Reacts to the system's download-complete broadcast by looking up the DownloadTask's id in
 * DownloadManager. On success it opens the file with a view intent, starts a
 * DisconnectDownloadTask to close the session and reports the id to the callback.
 */
package com.ralnetix.service.android.task;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

class DownloadCompleteReceiver extends BroadcastReceiver {
    final DownloadTask task;

    DownloadCompleteReceiver(DownloadTask task) {
        this.task = task;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            DownloadManager.Query query = new DownloadManager.Query();
            // The query is restricted to the task's own download id, so the cursor holds at most
            // that one row.
            query.setFilterById(task.downloadId);
            Cursor cursor = task.downloadManager.query(query);

            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                // Failed or pending downloads fall through, leaving the session open and
                // onDownloadId uncalled.
                if (DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(columnIndex)) {
                    String mimeType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
                    Uri localUri = Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
                    Intent intentView = new Intent(Intent.ACTION_VIEW);

                    intentView.setDataAndType(localUri, mimeType);
                    task.callback.startActivity(intentView);
                    new DisconnectDownloadTask(task).execute();
                    task.callback.onDownloadId(task.downloadId);
                }
            }
            cursor.close();
        }
    }
}
