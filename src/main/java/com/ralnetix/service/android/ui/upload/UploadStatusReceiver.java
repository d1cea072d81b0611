/*
 * Turns UploadService's status broadcasts into callbacks that subclasses implement. register
 * listens for the broadcast action on a given context, and unregister must get a context it was
 * registered with. onReceive maps status 1 to started, 2 to complete and 3 to failed, reading the
 * failure's exception from a serializable extra.
 */
package com.ralnetix.service.android.ui.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class UploadStatusReceiver extends BroadcastReceiver {

	public UploadStatusReceiver() {
	}

	public void register(Context context) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ralnetix.service.android.ui.uploadAction.broadcastAction");
		context.registerReceiver(this, intentFilter);
	}

	public abstract void onUploadStarted(Context context, String uploadId);

	public abstract void onUploadFailed(Context context, String uploadId, Exception exception);

	public void unregister(Context context) {
		context.unregisterReceiver(this);
	}

	public abstract void onUploadComplete(Context context, String uploadId);

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			String intentAction = intent.getAction();
			if ("com.ralnetix.service.android.ui.uploadAction.broadcastAction".equals(intentAction)) {
				// A missing status defaults to 0, which matches no case, so the broadcast is
				// ignored.
				int uploadStatus = intent.getIntExtra("com.ralnetix.service.android.ui.uploadAction.uploadStatus", 0);
				String uploadId = intent.getStringExtra("com.ralnetix.service.android.ui.uploadAction.uploadId");
				switch (uploadStatus) {
				case 1:
					onUploadStarted(context, uploadId);
					break;
				case 2:
					onUploadComplete(context, uploadId);
					break;
				case 3:
					// Null when the service reported a -1 result instead of an exception.
					Exception exception = (Exception)intent.getSerializableExtra("com.ralnetix.service.android.ui.uploadAction.exception");
					onUploadFailed(context, uploadId, exception);
					break;
				}
			}
		}
	}
}
