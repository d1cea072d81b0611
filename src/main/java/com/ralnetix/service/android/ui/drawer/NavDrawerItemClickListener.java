/*
 * Forwards each tap on a drawer row to NavDrawer.selectItem with the tapped position; the view and
 * id are not used.
 */
package com.ralnetix.service.android.ui.drawer;

import android.view.View;
import android.widget.AdapterView;

class NavDrawerItemClickListener implements AdapterView.OnItemClickListener {

	final NavDrawer drawer;

	NavDrawerItemClickListener(NavDrawer drawer) {
		this.drawer = drawer;
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		drawer.selectItem(position);
	}
}
