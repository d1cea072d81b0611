/*
 * Adapts a raw list of DrawerItem objects to a ListView, using each position as its id and filling
 * one drawer_nav_item row per item. Type 0 rows (headers) are drawn disabled, with no icon and a
 * visible separator. All other rows get the list selector background, an optional left icon and a
 * hidden separator.
 */
package com.ralnetix.service.android.ui.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnetix.service.android.R;

import java.util.List;

@SuppressWarnings("unchecked")
public class DrawerAdapter extends BaseAdapter {

	private Context context;
	private ViewGroup parent;
	private List items;

	public DrawerAdapter(Context context, ViewGroup parent, List items) {
		this.context = context;
		this.items = items;
		this.parent = parent;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		DrawerItem item = (DrawerItem)items.get(position);
		if (convertView == null) {
			// NavDrawer passes null as the stored parent, so inflate returns the row view itself
			// instead of attaching it to a root.
			convertView = LayoutInflater.from(context).inflate(R.layout.drawer_nav_item, this.parent);
		}
		RelativeLayout drawerItemLayout = (RelativeLayout)convertView.findViewById(R.id.drawerItemLayout);
		View drawerItemSeparator = convertView.findViewById(R.id.drawerItemSeparator);
		TextView drawerItemTitle = (TextView)convertView.findViewById(R.id.drawerItemTitle);
		drawerItemTitle.setText(item.getTitle());
		// Recycled rows may have been set up for the other kind of item, so each branch sets the
		// enabled state, the drawables, the padding and the separator visibility again.
		if (item.getType() == 0) {
			drawerItemTitle.setEnabled(false);
			drawerItemTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			drawerItemTitle.setCompoundDrawablePadding(0);
			drawerItemSeparator.setVisibility(View.VISIBLE);
		}
		else {
			drawerItemLayout.setBackgroundResource(R.drawable.list_selector);
			drawerItemTitle.setEnabled(true);
			// -1 means no icon, as HeaderDrawerItem and FragmentDrawerItem's two-argument
			// constructor supply; such a row gets no drawable and zero padding, while any other
			// value is drawn on the left with 10 px padding.
			if (item.getIconRes() != -1) {
				drawerItemTitle.setCompoundDrawablesWithIntrinsicBounds(item.getIconRes(), 0, 0, 0);
				drawerItemTitle.setCompoundDrawablePadding(10);
			}
			else {
				drawerItemTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				drawerItemTitle.setCompoundDrawablePadding(0);
			}
			drawerItemTitle.setText(item.getTitle());
			drawerItemSeparator.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
}
