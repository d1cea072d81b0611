/*
 * Shows the dashboard fragment under a toolbar whose home button opens the request navigation
 * panel. When the application has no data manager, the activity instead starts the launcher with a
 * reconnecting message and finishes. The launcher then reconnects before any screen that needs the
 * data manager can appear.
 */
package com.ralnetix.service.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.ralnetix.service.android.R;
import com.ralnetix.service.android.Service;
import com.ralnetix.service.android.ui.preferences.DashboardFragment;

/**
 * Hosts the dashboard fragment.
 */
public class Dashboard extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// make sure our data manager is active -- if not then we need to bounce back to the launcher...
		final Service service = (Service) getApplication();
		setContentView(R.layout.dashboard_container);

		// The launcher reads this extra as its splash text, so the user sees why the app went back
		// to it.
		if (service.getDataManager() == null) {
			final Intent launcherIntent = new Intent(getBaseContext(), Launcher.class);
			launcherIntent.putExtra("com.ralnetix.service.android.ui.Launcher.splashMessage", getString(R.string.misc_reconnecting));
			startActivity(launcherIntent);
			finish();

		} else {
			// set up the toolbar
			final Toolbar toolbar = (Toolbar) findViewById(R.id.dashboardToolbar);
			toolbar.setTitle(R.string.misc_dashboard);
			setSupportActionBar(toolbar);

			// The support action bar is the toolbar set just above, so it is not null here.
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// Only on a fresh start. After recreation, the fragment manager restores the dashboard
		// fragment itself, and adding one again would stack a duplicate. This also runs when the
		// activity is finishing toward the launcher.
		if (savedInstanceState == null) {
			// insert the dashboard fragment
			getFragmentManager().beginTransaction().replace(R.id.dashboardFrame, new DashboardFragment()).commit();
		}
	}



	/**
	 * Only the home button is handled; it opens the request navigation panel.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem menuItem) {
		// Stays false for every other item, telling the framework the press was not consumed.
		boolean processed = false;
		if (menuItem != null && android.R.id.home == menuItem.getItemId()) {
			final Intent requestNavIntent = new Intent(getBaseContext(), RequestNavPanel.class);
			startActivity(requestNavIntent);
			processed = true;
		}
		return processed;
	}

}
