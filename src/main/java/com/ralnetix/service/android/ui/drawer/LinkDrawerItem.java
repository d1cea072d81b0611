/*
 * Drawer entry of type 3 for a URL: each getIntent call builds a new ACTION_VIEW intent from the
 * parsed url, which ItemSelectRunnable starts as an activity.
 */
package com.ralnetix.service.android.ui.drawer;

import android.content.Intent;
import android.net.Uri;

public class LinkDrawerItem implements DrawerItem {

	private String title;
	private int iconRes;
	private String url;

	public LinkDrawerItem(String title, int iconRes, String url) {
		this.title = title;
		this.iconRes = iconRes;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public int getIconRes() {
		return iconRes;
	}

	public int getType() {
		return 3;
	}

	public Intent getIntent() {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}
}
