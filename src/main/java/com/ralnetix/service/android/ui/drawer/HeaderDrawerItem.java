/*
 * Section heading of type 0 with icon -1; DrawerAdapter draws it disabled with a separator, and
 * NavDrawer ignores taps on it.
 */
package com.ralnetix.service.android.ui.drawer;

public class HeaderDrawerItem implements DrawerItem {

	private String title;

	public HeaderDrawerItem(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public int getIconRes() {
		return -1;
	}

	public int getType() {
		return 0;
	}
}
