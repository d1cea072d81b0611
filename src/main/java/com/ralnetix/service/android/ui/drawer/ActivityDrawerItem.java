/*
 * Drawer entry of type 2 holding a title, an icon resource and an activity class;
 * ItemSelectRunnable starts that class with an explicit intent when the entry is tapped.
 */
package com.ralnetix.service.android.ui.drawer;

public class ActivityDrawerItem implements DrawerItem {

	private String title;
	private int iconRes;
	private Class activityClass;

	public ActivityDrawerItem(String title, int iconRes, Class activityClass) {
		this.title = title;
		this.iconRes = iconRes;
		this.activityClass = activityClass;
	}

	public String getTitle() {
		return title;
	}

	public int getIconRes() {
		return iconRes;
	}

	public int getType() {
		return 2;
	}

	public Class getActivityClass() {
		return activityClass;
	}
}
