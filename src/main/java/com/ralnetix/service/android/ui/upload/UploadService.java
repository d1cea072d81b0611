/*
 * Uploads one file per start request on the IntentService worker thread and reports progress
 * through notifications and broadcasts. startUpload packs a request's id, entity id and path into
 * an intent. onHandleIntent holds a partial wake lock, runs in the foreground under notification
 * 2001 and uploads through the application's SOAP client. Afterwards 2001 is replaced by a result
 * notification with id 2002. Results are also broadcast with status 1 for started, 2 for complete
 * or 3 for failed, which UploadStatusReceiver decodes. One notification builder is shared by all
 * of these notifications, so each call sets the fields it shows.
 */
package com.ralnetix.service.android.ui.upload;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.ralnetix.service.android.R;
import com.ralnetix.service.android.Service;
import com.ralnetix.service.soapclient.ServiceClient;

import java.io.File;
import java.io.FileInputStream;

/**
 * Raises notifications and a broadcast with its status for a file upload. For broadcast message, see
 * {@link UploadStatusReceiver}.
 * 
 */
public class UploadService extends IntentService {

	/**
	 * Passed to the IntentService constructor as the name of its worker thread.
	 */
	private static final String TAG = UploadService.class.getName();

	private NotificationManager notificationManager;
	private NotificationCompat.Builder notificationBuilder;

	/**
	 * Partial wake lock that keeps the CPU running during an upload; it is created in onCreate and
	 * tagged with the pref_server_instance preference.
	 */
	private PowerManager.WakeLock wakeLock;

	public UploadService() {
		super(TAG);
	}

	/**
	 * Ongoing notification with an indeterminate progress bar, shown in the foreground under id
	 * 2001; onHandleIntent has already started the foreground, so this call updates the same
	 * notification.
	 */
	private void showProgressNotification() {
		notificationBuilder.setContentTitle(getString(R.string.fileUpload_fileUpload))
				.setContentText(getString(R.string.fileUpload_inProgress)).setSmallIcon(R.drawable.ic_notify_upload)
				.setProgress(0, 0, true).setOngoing(true);
		startForeground(2001, notificationBuilder.build());
	}

	/**
	 * A null request is ignored. The action and the extra keys must match the ones onHandleIntent
	 * reads, or the intent is skipped.
	 */
	public static void startUpload(UploadRequest request) {
		if (request != null) {
			Intent intent = new Intent(request.getContext(), UploadService.class);
			intent.setAction("com.ralnetix.service.android.ui.uploadAction");
			intent.putExtra("com.ralnetix.service.android.ui.uploadAction.uploadId", request.getId());
			intent.putExtra("com.ralnetix.service.android.ui.uploadAction.uploadEntityId", request.getEntityId());
			intent.putExtra("com.ralnetix.service.android.ui.uploadAction.uploadPath", request.getPath());
			request.getContext().startService(intent);
		}
	}

	/**
	 * The 2001 notification is removed, and the result is posted separately under id 2002.
	 */
	private void showErrorNotification(Exception e) {
		stopForeground(true);
		// Gives an empty detail when the exception is null, as it is for a -1 result, or has no
		// message.
		String message = e != null && e.getMessage() != null ? e.getMessage() : "";
		notificationBuilder.setContentTitle(getString(R.string.fileUpload_fileUpload))
				.setContentText(getString(R.string.fileUpload_error, message))
				.setSmallIcon(R.drawable.ic_notify_upload).setProgress(0, 0, false).setOngoing(false);
		notificationManager.notify(2002, notificationBuilder.build());
	}

	/**
	 * Updates the notification first, then broadcasts status 1 with the upload id.
	 */
	private void broadcastStarted(String uploadId) {
		showProgressNotification();
		Intent intent = new Intent("com.ralnetix.service.android.ui.uploadAction.broadcastAction");
		intent.putExtra("com.ralnetix.service.android.ui.uploadAction.uploadId", uploadId);
		intent.putExtra("com.ralnetix.service.android.ui.uploadAction.uploadStatus", 1);
		sendBroadcast(intent);
	}

	private void broadcastFailed(String uploadId, Exception exception) {
		showErrorNotification(exception);
		Intent intent = new Intent("com.ralnetix.service.android.ui.uploadAction.broadcastAction");
		intent.putExtra("com.ralnetix.service.android.ui.uploadAction.uploadId", uploadId);
		intent.putExtra("com.ralnetix.service.android.ui.uploadAction.uploadStatus", 3);
		// Exception is Serializable, so it can travel as an extra; it is null when the client
		// returned -1.
		intent.putExtra("com.ralnetix.service.android.ui.uploadAction.exception", exception);
		sendBroadcast(intent);
	}

	/**
	 * Mirrors showErrorNotification: the foreground notification 2001 is dropped and the
	 * completion notice is posted as 2002.
	 */
	private void showCompleteNotification() {
		stopForeground(true);
		notificationBuilder.setContentTitle(getString(R.string.fileUpload_fileUpload))
				.setContentText(getString(R.string.fileUpload_complete)).setSmallIcon(R.drawable.ic_notify_upload)
				.setProgress(0, 0, false).setOngoing(false);
		notificationManager.notify(2002, notificationBuilder.build());
	}

	private void broadcastComplete(String uploadId) {
		showCompleteNotification();
		Intent intent = new Intent("com.ralnetix.service.android.ui.uploadAction.broadcastAction");
		intent.putExtra("com.ralnetix.service.android.ui.uploadAction.uploadId", uploadId);
		intent.putExtra("com.ralnetix.service.android.ui.uploadAction.uploadStatus", 2);
		sendBroadcast(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created once per service instance and shared by every intent that instance handles.
		notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		notificationBuilder = new NotificationCompat.Builder(this);
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, prefs.getString("pref_server_instance",
				""));
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String intentAction = intent.getAction();
			// Intents that are null or carry any other action are skipped without touching the
			// wake lock.
			if (intentAction != null && intentAction.equals("com.ralnetix.service.android.ui.uploadAction")) {
				final String uploadId = intent.getStringExtra("com.ralnetix.service.android.ui.uploadAction.uploadId");
				final String uploadEntityId = intent.getStringExtra("com.ralnetix.service.android.ui.uploadAction.uploadEntityId");
				final String uploadPath = intent.getStringExtra("com.ralnetix.service.android.ui.uploadAction.uploadPath");
				// Acquired before the try, so the release in finally always matches it.
				wakeLock.acquire();
				ServiceClient client = null;
				FileInputStream stream = null;
				try {
					// The content intent is a broadcast PendingIntent wrapping an empty Intent; it
					// stays on the shared builder for the notifications that follow.
					notificationBuilder
							.setContentTitle(getString(R.string.fileUpload_fileUpload))
							.setContentText(getString(R.string.fileUpload_inProgress))
							.setContentIntent(PendingIntent.getBroadcast(UploadService.this, 0, new Intent(),
									PendingIntent.FLAG_UPDATE_CURRENT)).setSmallIcon(R.drawable.ic_notify_upload)
							.setProgress(100, 0, true).setOngoing(true);
					startForeground(2001, notificationBuilder.build());
					broadcastStarted(uploadId);
					final File fileToUpload = new File(uploadPath);
					// The path must name an existing, readable, regular file before a client is
					// obtained or anything is sent.
					if (fileToUpload.exists() && fileToUpload.canRead() && fileToUpload.isFile()) {
						client = ((Service)getApplication()).getCommsManager().getSoapClient();
						client.connect();
						// The stream is assigned inline so the finally block can close it; the
						// file's length is passed as the size to send.
						int handle = client.uploadFile(uploadEntityId, fileToUpload.getName(), stream = new FileInputStream(new File(uploadPath)), fileToUpload.length());
						// -1 means the upload did not succeed
						if (handle == -1) {
							broadcastFailed(uploadId, null);
						}
						else {
							broadcastComplete(uploadId);
						}
					}
				}
				catch (Exception ex) {
					// Any exception, including one from connect or from opening the stream, is
					// broadcast as a failure with that exception attached.
					broadcastFailed(uploadId, ex);
				}
				finally {
					// Errors from closing and refresh are swallowed, so the wake lock below is still
					// released. The stream is closed here too when the upload fails before sending it.
					try {
						if (stream != null) {
							stream.close();
						}
						if (client != null) {
							client.disconnect();
						}
					}
					catch (Exception e) {
					}
					wakeLock.release();
				}
			}
		}
	}
}
