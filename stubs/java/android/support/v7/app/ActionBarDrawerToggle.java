// Stand-in for the Android support library's ActionBarDrawerToggle, as this project calls it.
package android.support.v7.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

/** The home button opens and closes the drawer; its description says which it will do. */
public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
	private final Activity activity;
	private final DrawerLayout drawer;
	private final int openRes, closeRes;

	public ActionBarDrawerToggle(Activity activity, DrawerLayout drawer, Toolbar toolbar, int openRes, int closeRes) {
		this.activity = activity;
		this.drawer = drawer;
		this.openRes = openRes;
		this.closeRes = closeRes;
	}

	/** Configuration changed. */
	public void onConfigurationChanged(Configuration newConfig) {
		syncState();
	}

	/** Toggles the drawer on home; true when handled. */
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item != null && item.getItemId() == android.R.id.home) {
			drawer.setDrawerOpen(!drawer.isDrawerOpen());
			return true;
		}
		return false;
	}

	/** Syncs the home button with the drawer's state. */
	public void syncState() {
		android.app.ActionBar bar = activity.getActionBar();
		if (bar != null) {
			bar.setHomeActionContentDescription(drawer.isDrawerOpen() ? closeRes : openRes);
		}
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		syncState();
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		syncState();
	}
}
