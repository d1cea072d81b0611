/*
 * Carries out a drawer selection after NavDrawer's delay, choosing what to do by the item's type.
 * For type 1 it builds the fragment through its no-argument constructor, stops refreshing on the
 * current fragment if it is Refreshable, and replaces the container's content. It then checks the
 * row, sets the action bar title and records the position. Types 2 and 3 start an activity instead
 * and move the check back to the last fragment row.
 */
package com.ralnetix.service.android.ui.drawer;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ralnetix.service.android.ui.refresh.Refreshable;

class ItemSelectRunnable implements Runnable {

	final NavDrawer drawer;
	final DrawerItem item;
	final int position;

	ItemSelectRunnable(NavDrawer drawer, DrawerItem item, int position) {
		this.drawer = drawer;
		this.item = item;
		this.position = position;
	}

	public void run() {
		if (1 == item.getType()) {
			Fragment fragment = null;
			try {
				fragment = (Fragment)((FragmentDrawerItem)item).getFragmentClass().newInstance();
			}
			catch (Exception e) {
				Log.w(getClass().getSimpleName(), "An error occurred whilst generating the fragment", e);
			}
			if (fragment != null) {
				Bundle arguments = ((FragmentDrawerItem)item).getArguments();
				// An empty bundle, such as FilterDrawerItem returns without a filter, is not set
				// on the fragment.
				if (arguments != null && arguments.size() > 0) {
					fragment.setArguments(arguments);
				}
				FragmentManager fragmentManager = drawer.getActivity().getFragmentManager();
				Fragment frag = fragmentManager.findFragmentById(drawer.containerId);
				if (frag instanceof Refreshable) {
					((Refreshable)frag).stopRefreshing();
				}
				fragmentManager.beginTransaction().replace(drawer.containerId, fragment).commit();
			}
			// Runs even when instantiation failed, so the row, the title and checkedPosition still
			// change.
			drawer.listView.setItemChecked(position, true);
			drawer.getActionBar().setTitle(item.getTitle());
			drawer.checkedPosition = position;
		}
		else if (2 == item.getType()) {
			drawer.getActivity().startActivity(new Intent(drawer.getActivity(), ((ActivityDrawerItem)item).getActivityClass()));
			// Activity and link rows do not keep the check; it returns to the last fragment row,
			// with -1 meaning none has been checked yet.
			if (drawer.checkedPosition != -1) {
				drawer.listView.setItemChecked(drawer.checkedPosition, true);
			}
		}
		else if (3 == item.getType()) {
			drawer.getActivity().startActivity(((LinkDrawerItem)item).getIntent());
			if (drawer.checkedPosition != -1) {
				drawer.listView.setItemChecked(drawer.checkedPosition, true);
			}
		}
	}
}
