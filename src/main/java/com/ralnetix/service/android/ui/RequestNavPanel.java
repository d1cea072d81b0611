/*
 * Main request screen, built around a navigation drawer. The drawer lists the dashboard, the
 * service web site and settings, then a header and one entry per request filter supplied by the
 * data manager. The filter selected first is the one saved as "dataMgr.initialFilter" when that id
 * is still known; otherwise it is the first filter in the map's iteration order. The drawer toggle
 * is kept in step with configuration changes, menu presses and restored state.
 */
package com.ralnetix.service.android.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import com.ralnetix.service.android.R;
import com.ralnetix.service.android.Service;
import com.ralnetix.service.android.model.TypeOption;
import com.ralnetix.service.android.requests.RequestLoader;
import com.ralnetix.service.android.ui.drawer.ActivityDrawerItem;
import com.ralnetix.service.android.ui.drawer.FilterDrawerItem;
import com.ralnetix.service.android.ui.drawer.HeaderDrawerItem;
import com.ralnetix.service.android.ui.drawer.LinkDrawerItem;
import com.ralnetix.service.android.ui.drawer.NavDrawer;
import com.ralnetix.service.android.ui.preferences.RequestListFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Activity that sets up and handles the primary view of the request related interaction area.
 */
public class RequestNavPanel extends AppCompatActivity {
	private NavDrawer navDrawer;

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		navDrawer.getDrawerToggle().onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.request_nav_panel);
		
        final Toolbar toolbar = (Toolbar) findViewById(R.id.requestNavToolbar);
        setSupportActionBar(toolbar);

        navDrawer = (NavDrawer) findViewById(R.id.requestNavPanel);
		FilterDrawerItem initiallySelected = null;
		final Service application = (Service) getApplication();

		// set up our drawer
		final List items = new ArrayList();

		// first the standard/descriptor items
		items.add(new ActivityDrawerItem(getString(R.string.misc_dashboard), R.drawable.ic_drawer_dash, Dashboard.class));
		// The site link is built from the comms manager before the data manager is checked.
		items.add(new LinkDrawerItem(getString(R.string.app_name), R.drawable.ic_drawer_web_site, application.getCommsManager().buildServiceUrl()));
		items.add(new ActivityDrawerItem(getString(R.string.misc_settings), R.drawable.ic_drawer_prefs, Settings.class));

		// and now for the request filters
		final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(application);
		final RequestLoader dataMgr = application.getDataManager();

		// Without a data manager this screen bounces to the launcher. The drawer is still set up
		// below, with only the three fixed items.
		if (dataMgr == null) {
			final Intent launcherIntent = new Intent(getBaseContext(), Launcher.class);
			launcherIntent.putExtra("com.ralnetix.service.android.ui.Launcher.splashMessage", getString(R.string.misc_reconnecting));
			startActivity(launcherIntent);
			finish();

		} else {
			final Map<Integer, TypeOption> filters = dataMgr.getFilters();
			if (filters != null && filters.size() > 0) {
				items.add(new HeaderDrawerItem(getString(R.string.requestNavPanel_filters)));

				// -1 means nothing stored. A stored id that is no longer among the filters is also
				// reset to -1.
				int initialFilter = sharedPrefs.getInt("dataMgr.initialFilter", -1);
				if (!filters.containsKey(Integer.valueOf(initialFilter))) {
					initialFilter = -1;
				}

				FilterDrawerItem candidate;
				for (final Object filterOption : filters.values()) {
					final TypeOption option = (TypeOption) filterOption;
					candidate = new FilterDrawerItem(option.getName(), RequestListFragment.class, option);
					items.add(candidate);

					// With no usable stored id, the first filter seen becomes the initial one.
					if (initialFilter == -1) {
						initialFilter = option.getId().intValue();
					}

					// Keeps the entry whose id matches the initial filter. Example: with filters 3
					// and 7 and stored 7, the entry for 7 is kept; with stored 5, the entry for
					// whichever id iterates first is kept.
					initiallySelected = initialFilter == option.getId().intValue() ? candidate : initiallySelected;
				}
			}
		}

        navDrawer.setup((ListView) findViewById(R.id.requestNavPanelList), toolbar, R.id.requestNavPanelFrame, items);

        if (initiallySelected != null) {
            // The index counts the three fixed items and the header. If the first filter is
            // selected, its entry sits at index 4.
            navDrawer.selectItem(items.indexOf(initiallySelected));
        }
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem menuItem) {
		// The drawer toggle gets the press first, so the home button opens and closes the drawer
		// instead of reaching the superclass.
		return navDrawer.getDrawerToggle().onOptionsItemSelected(menuItem) ? true : super.onOptionsItemSelected(menuItem);
	}

    @Override
   	protected void onPostCreate(final Bundle savedInstanceState) {
   		super.onPostCreate(savedInstanceState);
   		 
   		// sync the toggle state after onRestoreInstanceState has occurred.
   		navDrawer.getDrawerToggle().syncState();
   	}

}
