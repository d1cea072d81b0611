package com.ralnetix.service.android.ui.drawer;

/**
 * Entry in the navigation drawer. getType decides how the entry is drawn and what selecting it
 * does.
 */
public interface DrawerItem {

	public String getTitle();

	public int getIconRes();

	/**
	 * 0 for a header, 1 for a fragment, 2 for an activity, 3 for a link.
	 */
	public int getType();
}
