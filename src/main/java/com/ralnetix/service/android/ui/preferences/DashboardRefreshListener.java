package com.ralnetix.service.android.ui.preferences;

import android.support.v4.widget.T;

/**
 * Refresh listener for dashboard
 */
class DashboardRefreshListener implements T
{
	DashboardRefreshListener(DashboardFragment fragment)
	{
		this.fragment = fragment;
	}

	/**
	 * A refresh gesture starts a new dashboard sync through the fragment.
	 */
	@Override
	public void a()
	{
		fragment.loadDashboard();
	}

	final DashboardFragment fragment;
}
