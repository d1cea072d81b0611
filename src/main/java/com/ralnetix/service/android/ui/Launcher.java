/*
 * Splash screen that tries to connect using the saved settings before showing anything else.
 * onResume starts an attempt when none is running, onPause cancels it, and onResult clears it and
 * moves on. On success it opens the request panel; otherwise it opens the settings screen, flagged
 * to show a failure. onResult is called by CommsInitTask, or directly when the attempt is skipped.
 * The task lives in a static field shared by every Launcher instance, and its presence is what
 * stops onResume from starting a second one.
 */
package com.ralnetix.service.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnetix.service.android.R;
import com.ralnetix.service.android.Service;
import com.ralnetix.service.android.task.CommsInitTask;
import com.ralnetix.service.android.task.ResultCallback;

/**
 * If configuration is available, will attempt to connect to the configured server before
 * moving on to the "real" initial screen.
 */
public class Launcher extends Activity implements ResultCallback {
	private static CommsInitTask connectTask = null;
	private String splashMessage = null;

	private void startConnection() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		final Service application = (Service) getApplication();
		connectTask = new CommsInitTask(this, prefs);

		// if the network isn't available or we aren't yet configured, then bypass the connect attempt
		if (application.isNetworkAvailable() && connectTask.isConfigured()) {
			// Keeps the screen on only while connecting; onResult clears the flag on every path.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			final ProgressBar progress = (ProgressBar) findViewById(R.id.launcherProgressBar);
			progress.setVisibility(View.VISIBLE);
			connectTask.execute();
		} else {
			onResult(false);
		}
	}

	@Override
	public void onResult(final boolean initialized) {
		// Cancelling a task that has already finished does nothing. Clearing the field is what
		// lets a later onResume start a fresh attempt.
		if (connectTask != null) {
			connectTask.cancel(true);
			connectTask = null;
		}

		final Intent launchedIntent;
		if (initialized) {
			launchedIntent = new Intent(getBaseContext(), RequestNavPanel.class); // all is good, let's move on...
		} else {
			// the initialization failed, so send the user to the settings pane to correct
			// the configuration from there
			launchedIntent = new Intent(getBaseContext(), Settings.class);
			launchedIntent.putExtra("com.ralnetix.service.android.ui.Preferences.failMessage", true);
		}

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		startActivity(launchedIntent);
		finish();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		getWindow().setFormat(PixelFormat.RGBA_8888);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher);

		// The splash text arrives from screens that bounced here without a data manager. With no
		// extra it becomes empty, and the text view is hidden.
		splashMessage = getIntent().getStringExtra("com.ralnetix.service.android.ui.Launcher.splashMessage");
		if (splashMessage == null) {
			splashMessage = "";
		}
		
		final TextView detail = (TextView) findViewById(R.id.launcherActivityDetail);
		detail.setText(splashMessage);
		detail.setVisibility(splashMessage.length() > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// cancel connection attempts if we happen to be paused...
		if (connectTask != null) {
			connectTask.cancel(true);
			connectTask = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (connectTask == null) {
			startConnection();
		}
	}

}
