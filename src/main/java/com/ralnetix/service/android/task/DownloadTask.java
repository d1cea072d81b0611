/*
 * Enqueues an authenticated file download with Android's DownloadManager. doInBackground validates
 * the request id, path and file id, opens a new service session, rebuilds the URL against the
 * current service base and copies the session's headers onto the request. It then registers a
 * DownloadCompleteReceiver that reads this task's downloadManager, downloadId, session and
 * callback fields, and onPostExecute hands the task to callback.attachDownload.
 */
package com.ralnetix.service.android.task;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.ralnetix.service.android.Service;
import com.ralnetix.service.android.ui.content.AttachmentStorage;
import com.ralnetix.service.soapclient.ServiceClient;

import java.io.File;
import java.util.List;

import org.ksoap2.HeaderProperty;

public class DownloadTask extends AsyncTask<String, Void, Void> {

    public DownloadCallback callback;
    ServiceClient session;
    DownloadManager downloadManager;
    /**
     * Reset to null at the start of each run and set only once enqueue succeeds.
     */
    Long downloadId;
    private BroadcastReceiver receiver;

    public DownloadTask(DownloadCallback caller) {
        callback = caller;
    }

    public Long getDownloadId() {
        return downloadId;
    }

    protected Void runDownload(String... params) {
        String requestId = params[0];
        String path = params[1];
        String fileId = params[2];

        downloadId = null;

        // Any missing or blank argument, or a path without /wa/DownloadAction, only logs and
        // leaves downloadId null.
        if (fileId == null || fileId.trim().length() <= 0 || path == null || path.trim().length() <= 0 || !path.contains("/wa/DownloadAction") || requestId == null || requestId.trim().length() <= 0) {
            Log.e(getClass().getSimpleName(), "Failed to obtain file information.");
        } else {
            String attachmentPrefix = AttachmentStorage.prefixWithAttachmentId(path, fileId);
            downloadManager = (DownloadManager) callback.getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

            try {
                Service app = (Service) callback.getActivity().getApplication();
                session = app.getCommsManager().openNewSession();

                // A path like /ctx/wa/DownloadAction?id=7 keeps only /wa/DownloadAction?id=7,
                // which is appended to the URL buildServiceUrl returns.
                String rebuiltUrl = app.getCommsManager().buildServiceUrl() + path.substring(path.indexOf("/wa/DownloadAction"));
                DownloadManager.Request downloadRequest = new DownloadManager.Request(Uri.parse(rebuiltUrl));

                downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                downloadRequest.setDestinationUri(Uri.fromFile(new File(AttachmentStorage.getCaseDirectory(requestId), attachmentPrefix)));

                // Copying the session's headers lets DownloadManager, which runs outside this
                // app's service client, send the same headers that client uses.
                for (HeaderProperty header : (List<HeaderProperty>) session.getHeaders()) {
                    downloadRequest.addRequestHeader(header.getKey(), header.getValue());
                }

                downloadId = downloadManager.enqueue(downloadRequest);
                // The receiver is registered after enqueue, so it reads a downloadId that is
                // already set.
                receiver = new DownloadCompleteReceiver(this);
                callback.getActivity().registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), "Failed to obtain download session :: " + e.getMessage());
            }
        }

        return null;
    }

    @Override
    protected Void doInBackground(String... params) {
        return runDownload(params);
    }

    protected void onDownloadDone(Void result) {
        callback.attachDownload(this);
    }

    @Override
    protected void onPostExecute(Void result) {
        onDownloadDone(result);
    }

    public BroadcastReceiver getReceiver() {
        return receiver;
    }

}
