/*
 * Drawer entry of type 1 naming a fragment class that ItemSelectRunnable instantiates and shows;
 * the two-argument constructor stores -1 as the icon, which DrawerAdapter draws as no icon.
 */
package com.ralnetix.service.android.ui.drawer;

import android.os.Bundle;

public class FragmentDrawerItem implements DrawerItem {

	private Bundle arguments;
	private String title;
	private int iconRes;
	private Class fragmentClass;

	public FragmentDrawerItem(String title, int iconRes, Class fragmentClass) {
		this.title = title;
		this.iconRes = iconRes;
		this.fragmentClass = fragmentClass;
	}

	public FragmentDrawerItem(String title, Class fragmentClass) {
		this(title, -1, fragmentClass);
	}

	public String getTitle() {
		return title;
	}

	public int getIconRes() {
		return iconRes;
	}

	public int getType() {
		return 1;
	}

	/**
	 * ItemSelectRunnable applies the returned bundle only when it is non-null and non-empty.
	 */
	public Bundle getArguments() {
		return arguments;
	}

	public Class getFragmentClass() {
		return fragmentClass;
	}
}
