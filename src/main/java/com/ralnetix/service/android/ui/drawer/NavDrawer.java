/*
 * Drawer layout that lists DrawerItems and carries out selections. setup must run before
 * selectItem: it copies the items, installs DrawerAdapter and the click listener, and wires an
 * ActionBarDrawerToggle to the toolbar and action bar. selectItem ignores headers and otherwise
 * closes the drawer and posts an ItemSelectRunnable. That runnable reads and updates the
 * package-private containerId, checkedPosition and listView fields.
 */
package com.ralnetix.service.android.ui.drawer;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.widget.ListView;

import com.ralnetix.service.android.R;

import java.util.ArrayList;
import java.util.List;

public class NavDrawer extends DrawerLayout {

	private ArrayList items;
	private DrawerAdapter adapter;
	int containerId, checkedPosition;
	ListView listView;
	private Toolbar toolbar;
	private ActionBarDrawerToggle drawerToggle;

	public NavDrawer(Context context) {
		super(context);
	}

	public NavDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NavDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Requires the hosting context to be a FragmentActivity, and getActionBar further needs an
	 * AppCompatActivity; any other context makes the cast throw ClassCastException.
	 */
	final FragmentActivity getActivity() {
		return (FragmentActivity)getContext();
	}

	final ActionBar getActionBar() {
		return ((AppCompatActivity)getActivity()).getSupportActionBar();
	}

	public void setup(ListView drawerList, Toolbar toolbar, int containerId, List drawerItems) {
		listView = drawerList;
		this.toolbar = toolbar;
		// -1 marks that no fragment row has been checked yet.
		checkedPosition = -1;
		// Items are copied, so later changes to the caller's list do not reach the adapter.
		items = new ArrayList();
		if (drawerItems != null && drawerItems.size() > 0) {
			items.addAll(drawerItems);
		}
		this.containerId = containerId;
		adapter = new DrawerAdapter(getActivity(), null, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new NavDrawerItemClickListener(this));
		drawerToggle =
				new ActionBarDrawerToggle(getActivity(), this, this.toolbar, R.string.misc_open, R.string.misc_close);
		setDrawerListener(drawerToggle);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
	}

	public ActionBarDrawerToggle getDrawerToggle() {
		return drawerToggle;
	}

	public void selectItem(int position) {
		DrawerItem drawerItem = (DrawerItem)items.get(position);
		// Tapping a header must not leave it checked, so the check is put back on the last
		// fragment row if there is one.
		if (drawerItem.getType() == 0) {
			if (checkedPosition != -1) {
				listView.setItemChecked(checkedPosition, true);
			}
		}
		else {
			closeDrawer(listView);
			// The runnable runs 250 ms later on the calling thread's looper, after closeDrawer has
			// started.
			new Handler().postDelayed(new ItemSelectRunnable(this, drawerItem, position), 250);
		}
	}
}
