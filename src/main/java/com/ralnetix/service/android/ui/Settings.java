/*
 * Hosts SettingsFragment and offers a connect action. The action checks the saved server and
 * account preferences, shows a progress dialog and runs CommsInitTask with this activity as the
 * result callback. On success it resets the stored initial filter and opens the request panel. On
 * failure it dismisses the dialog and shows a toast naming the host. When the launcher opens it
 * after a failed connect, the up button is hidden.
 */
package com.ralnetix.service.android.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.ralnetix.service.android.R;
import com.ralnetix.service.android.Service;
import com.ralnetix.service.android.task.CommsInitTask;
import com.ralnetix.service.android.task.ResultCallback;
import com.ralnetix.service.android.ui.preferences.SettingsFragment;

/**
 * UI container for the application configuration/settings editor.
 */
public class Settings extends AppCompatActivity implements ResultCallback {
	private SettingsFragment settingsFragment;
	private boolean showFailMessage;
	private ProgressDialog progressDialog;

	/**
	 * Checks host, instance, username and password in that order. The first one that is empty or
	 * only whitespace shows its own toast and stops the attempt.
	 */
	private void attemptConnect() {
		final Service application = (Service) getApplication();

		if (!application.isNetworkAvailable()) {
			Toast.makeText(getBaseContext(), R.string.errors_noDataConnection, Toast.LENGTH_LONG).show();

		} else {
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			String value = prefs.getString("pref_server_host", "");
			// The host is kept apart because value is reused for the later checks; the dialog
			// message needs the host.
			final String host = value;

			if (value == null || value.trim().length() == 0) {
				Toast.makeText(getBaseContext(), R.string.errors_domainNotDefined, Toast.LENGTH_LONG).show();

			} else {
				value = prefs.getString("pref_server_instance", "");

				if (value == null || value.trim().length() == 0) {
					Toast.makeText(getBaseContext(), R.string.errors_instanceNotDefined, Toast.LENGTH_LONG).show();

				} else {
					value = prefs.getString("pref_account_username", "");

					if (value == null || value.trim().length() == 0) {
						Toast.makeText(getBaseContext(), R.string.errors_usernameNotDefined, Toast.LENGTH_LONG).show();

					} else {
						value = prefs.getString("pref_account_password", "");

						if (value == null || value.trim().length() == 0) {
							Toast.makeText(getBaseContext(), R.string.errors_passwordNotDefined, Toast.LENGTH_LONG).show();

						} else {
							// A dialog is created only when none is showing, so repeated taps do
							// not stack dialogs. Each tap still starts another task.
							if (progressDialog == null) {
								final String title = getString(R.string.preferences_connecting);
								final String message = getString(R.string.preferences_connectingToHost, host);
								progressDialog = new ProgressDialog(this);
								progressDialog.setTitle(title);
								progressDialog.setMessage(message);
								progressDialog.setIcon(R.drawable.app_icon_rounded);
								progressDialog.setCanceledOnTouchOutside(false);
								// The dialog cannot be dismissed by the user, so onResult is the
								// only place that closes it.
								progressDialog.setCancelable(false);
								progressDialog.show();
							}
							
							final CommsInitTask init = new CommsInitTask(this, prefs);
							init.execute((Void[]) null);
						}
					}
				}
			}
		}
	}

//============================ PUBLIC API OVERRIDES ==============================

	@Override
	public void onResult(final boolean initialized) {
		String failMessage = null;
		try {
			if (initialized) {
				// go ahead and hop out to the request nav panel
				final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				// Resetting to -1 makes RequestNavPanel pick the first filter instead of one saved
				// from the previous connection.
				prefs.edit().putInt("dataMgr.initialFilter", -1).commit(); // reset the stored filter selection

				final Intent requestNavIntent = new Intent(getBaseContext(), RequestNavPanel.class);
				startActivity(requestNavIntent);

			} else {
				final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				final String value = prefs.getString("pref_server_host", "");
				failMessage = getString(R.string.errors_unableToConnect, value);
			}
		} finally {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}

		if (failMessage != null) {
			Toast.makeText(getBaseContext(), failMessage, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		showFailMessage = false;
		if (getIntent() != null && getIntent().getExtras() != null) {
			// getBoolean gives false when the extra is absent.
			showFailMessage = getIntent().getExtras().getBoolean("com.ralnetix.service.android.ui.Preferences.failMessage");
		}

		settingsFragment = new SettingsFragment();
		getFragmentManager().beginTransaction().replace(R.id.settingsFrame, settingsFragment).commit();

        // set up the toolbar
        final Toolbar toolbar = (Toolbar) findViewById(R.id.settingsToolbar);
        toolbar.setTitle(R.string.misc_settings);
        setSupportActionBar(toolbar);

        if (!showFailMessage) {
        	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
        	getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// The id 1009 is the one onOptionsItemSelected matches to start a connect.
		menu.add(Menu.NONE, 1009, Menu.NONE, R.string.misc_connect).setIcon(R.drawable.ic_action_save).
			setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem menuItem) {
		switch (menuItem.getItemId()) {
			case 1009:
				attemptConnect();

				break;

			case android.R.id.home:
				// Unsaved-looking changes are tested by connecting first. With no changes, the
				// panel opens directly, without a new connection.
				if (settingsFragment.hasChanged()) {
					attemptConnect();

				} else {
					final Intent intent = new Intent(getBaseContext(), RequestNavPanel.class);
					startActivity(intent);
				}

				break;
			default:
				break;
		}

		// Every item is reported as handled, including unmatched ones, so the superclass never
		// sees a press.
		return true;
	}

}
