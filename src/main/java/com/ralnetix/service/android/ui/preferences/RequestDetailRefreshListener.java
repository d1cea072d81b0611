package com.ralnetix.service.android.ui.preferences;

import android.support.v4.widget.T;

class RequestDetailRefreshListener implements T
{
	RequestDetailRefreshListener(RequestDetailFragment fragment)
	{
		this.fragment = fragment;
	}

	/**
	 * A refresh gesture passes straight to the fragment's startLoading.
	 */
	@Override
	public void a()
	{
		fragment.startLoading();
	}

	final RequestDetailFragment fragment;
}
