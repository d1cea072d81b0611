/*
 * Forwards each swipe-to-refresh gesture on the request detail view to the fragment's startLoading
 * method.
 */
package com.ralnetix.service.android.ui.preferences;

import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;

class RequestDetailRefreshListener implements OnRefreshListener
{
	RequestDetailRefreshListener(RequestDetailFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onRefresh()
	{
		fragment.startLoading();
	}

	final RequestDetailFragment fragment;
}
