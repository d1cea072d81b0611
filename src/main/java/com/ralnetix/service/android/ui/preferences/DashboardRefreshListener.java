/*
 * Connects the swipe-to-refresh gesture to the dashboard: each pull calls loadDashboard, which
 * starts a new sync task.
 */
package com.ralnetix.service.android.ui.preferences;

import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;

/**
 * Refresh listener for dashboard
 */
class DashboardRefreshListener implements OnRefreshListener
{
	DashboardRefreshListener(DashboardFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onRefresh()
	{
		fragment.loadDashboard();
	}

	final DashboardFragment fragment;
}
