package com.ralnetix.service.android.task;

import android.app.Activity;
import android.content.Intent;

public interface DownloadCallback {

    /**
     * Called after a download this task started finished successfully.
     */
    void onDownloadId(Long download_id);

    /**
     * Called on post-execute even when nothing was enqueued.
     */
    void attachDownload(DownloadTask download_request);

    Activity getActivity();

    void startActivity(Intent intent);

}
