/*
 * Contract a host implements so download tasks can reach its Activity, launch viewers and receive
 * download results.
 */
package com.ralnetix.service.android.task;

import android.app.Activity;
import android.content.Intent;

public interface DownloadCallback {

    void onDownloadId(Long downloadId);

    void attachDownload(DownloadTask downloadTask);

    Activity getActivity();

    void startActivity(Intent intent);

}
