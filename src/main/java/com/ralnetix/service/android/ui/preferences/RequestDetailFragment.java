package com.ralnetix.service.android.ui.preferences;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnetix.service.android.R;
import com.ralnetix.service.android.Service;
import com.ralnetix.service.android.ui.content.Formatter;
import com.ralnetix.service.android.ui.content.TimezoneDateFormatter;
import com.ralnetix.service.android.ui.refresh.RefreshableFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Request Detail Fragment
 */
public class RequestDetailFragment extends RefreshableFragment
{	
	//
	// Request properties
	//

	/**
	 * Keys for Request customer info
	 */
	private final static String[] customerKeys   = {"customer",    "orgUnit",      "customerPhone"};
	
	/**
	 * Labels for request customer info. Corresponds to keys
	 */
	private final static int[]    customerLabels = 
		{R.string.requestProps_customer, R.string.requestProps_organization, R.string.requestProps_phone};
	
	/**
	 * Keys for request item info
	 */
	private final static String[] itemKeys       = 
		{"itemType",       "itemNumber",       "itemCriticality",                "itemStatus"};

	/**
	 * Labels for the request item info. Correspond to keys.
	 */
	private final static int[]    itemLabels     = 
	{
		R.string.requestProps_itemType, R.string.requestProps_itemNumber, 
		R.string.requestProps_criticality, R.string.requestProps_itemStatus
	};

	/**
	 * Keys for dates
	 */
	private final static String[] dateKeys = {"dateCreated",                 "lastUpdated",                 "dateDue"};
	
	/**
	 * Labels for dates. Correspond to keys
	 */
	private final static int[]    dateLabels = 
		{R.string.requestProps_created, R.string.requestProps_updated, R.string.requestProps_due};
	
	/**
	 * Keys for status
	 */
	private final static String[] statusKeys   = 
		{"status",         "technician",       "team",                  "classification", "priorityType",  "urgency", "impact"};
	
	/**
	 * Labels for status. Correspond to keys.
	 */
	private final static int[]    statusLabels = 
		{
			R.string.requestProps_status,         R.string.requestProps_technician,
			R.string.requestProps_team,           R.string.requestProps_classification,
			R.string.requestProps_priority, R.string.requestProps_urgency, R.string.requestProps_impact
		};
	
	/**
	 * Runs again on every refresh. It depends on the fill methods removing the rows they added
	 * last time before adding new ones.
	 */
	@Override
	protected void reload()
	{
		TextView customer = (TextView)contentLayout.findViewById(R.id.requestDetailCustomerLabel);
		TextView item     = (TextView)contentLayout.findViewById(R.id.requestDetailItemLabel);
		TextView date     = (TextView)contentLayout.findViewById(R.id.requestDetailDatesLabel);
		TextView status   = (TextView)contentLayout.findViewById(R.id.requestDetailRequestLabel);
		
		// No formatter is passed, so these values show exactly as stored.
		fillAttributes(customer, customerKeys, customerLabels, target.getValues(), null);
		fillAttributes(item,     itemKeys,     itemLabels,     target.getValues(), null);
		
		// Dates use the device's date and time formats. Both the request's time zone and the
		// server time zone go to the formatter.
		Formatter formatter = new TimezoneDateFormatter(target.getDateFormat(), 
			DateFormat.getDateFormat(getActivity()), DateFormat.getTimeFormat(getActivity()),
			 ((Service)getActivity().getApplication()).getDataManager().getServerTimeZone());
		fillAttributes(date, dateKeys, dateLabels, target.getValues(), formatter);

		// Now do the item states. This can be a variable number of possibilities
		List<String>  outLabels = new ArrayList<String>();
		List<String>  outKeys   = new ArrayList<String>();

		// The fixed status rows come first in statusKeys order, and custom fields follow them.
		for (int i = 0; i < statusKeys.length; i++)
		{
			outLabels.add(getString(statusLabels[i]));
			outKeys.add(statusKeys[i]);
		}

		// Custom fields are numbered 0 to 9. A label key adds a row that reads its matching value
		// key, so "custom3label" pairs with "custom3value". Missing numbers are skipped, and
		// numbers above 9 are never shown.
		for (int i = 0; i < 10; i++)
		{
			String labelKey = "custom" + i + "label";
			String valueKey = "custom" + i + "value";

			if (target.getValues().containsKey(labelKey))
			{
				String label = (String) target.getValues().get(labelKey);
				outLabels.add(label);
				outKeys.add(valueKey);
			}
		}

		String[] keyBuffer   = outKeys.toArray(new String[outKeys.size()]);
		String[] labelBuffer = outLabels.toArray(new String[outLabels.size()]);

		// The labels here are already strings, so fillAttributeRows is used instead of
		// fillAttributes.
		fillAttributeRows(status, keyBuffer, labelBuffer, target.getValues());

		// Setup refresh listener
		setRefreshListener(new RequestDetailRefreshListener(this));
	}

	//
	// Utility
	//

	/**
	 * Fills in the attribute data for the request detail view.
	 * @param originAnchor LABEL that serves as the view that all the new dynamic items need to be added after
	 * @param attributeKeys String[] of keys that need to be inserted
	 * @param labelIds int[] of string resource IDs corresponding to the keys
	 * @param data Map of the data to pull attribute values from
	 * @param formatter Optional Formatter interface used to format the value
	 */
	private void fillAttributes
	(View originAnchor, String[] attributeKeys, int[] labelIds, Map<String, String> data, Formatter formatter)
	{
		LinearLayout parent = (LinearLayout)originAnchor.getParent();
		// New rows go directly after the anchor label.
		int startIndex = parent.indexOfChild(originAnchor) + 1;
		boolean checkingForExtra = true;

		// Remove rows added by a previous fill, which are tagged with Integer.MAX_VALUE
		for (int i = startIndex; i < parent.getChildCount() && checkingForExtra; i++)
		{
			View child = parent.getChildAt(i);
			if (child.getId() == Integer.MAX_VALUE)
			{
				parent.removeViewAt(i);
				// Stepping back keeps i on the child that has just moved into the removed slot.
				i--;
			}
			else
			{
				// Stops at the first untagged child, so only the run of tagged rows right after
				// this anchor is removed. Rows of the next section stay.
				checkingForExtra = false;
			}
		}

		for (int i = 0; i < attributeKeys.length; i++)
		{
			String label = getString(labelIds[i]);
			// A missing key gives a null value, which the formatter then receives.
			String value = data.get(attributeKeys[i]);

			String outputValue = value;
			if (formatter != null)
				outputValue = formatter.format(value);

			LinearLayout anchor = parent;

			RelativeLayout entry =
				(RelativeLayout)LayoutInflater.from(getActivity()).inflate(R.layout.request_attribute,
					anchor, false);

			// This id marks the row as generated, and the removal loop depends on it. No static
			// child of this layout may use Integer.MAX_VALUE.
			entry.setId(Integer.MAX_VALUE);

			((TextView)entry.findViewById(R.id.requestDetailAttribLabel)).setText(label);
			((TextView)entry.findViewById(R.id.requestDetailAttribValue)).setText(outputValue);

			int count = anchor.getChildCount();
			int index = startIndex + i;

			// An index past the end appends the row instead. For example, with the anchor at 2 the
			// first row goes to index 3.
			if (index > count)
				anchor.addView(entry);
			else
				anchor.addView(entry, index);
		}

		// Children changed, so a redraw and a new layout pass are requested.
		parent.invalidate();
		parent.requestLayout();
	}

	/**
	 * Fills in the attribute data for the request detail view.
	 * This differs somewhat from the method above in that the keys and labels are already retrieved.
	 * @param originAnchor LABEL that serves as the view that all the new dynamic items need to be added after
	 * @param attributeKeys String[] of keys that need to be inserted
	 * @param labels String[] of labels corresponding to the keys
	 * @param data Map of the data to pull attribute values from
	 */
	private void fillAttributeRows
	(View originAnchor, String[] attributeKeys, String[] labels, Map<String, String> data)
	{
		LinearLayout parent = (LinearLayout)originAnchor.getParent();
		
		int startIndex = parent.indexOfChild(originAnchor) + 1;
		boolean checkingForExtra = true;

		// Remove rows added by a previous fill, which are tagged with Integer.MAX_VALUE
		for (int i = startIndex; i < parent.getChildCount() && checkingForExtra; i++)
		{
			View child = parent.getChildAt(i);
			if (child.getId() == Integer.MAX_VALUE)
			{
				parent.removeViewAt(i);
				
				// Stepping back keeps i on the child that has shifted into this slot.
				i--;
			}
			else
			{
				checkingForExtra = false;
			}
		}

		for (int i = 0; i < attributeKeys.length; i++)
		{
			String label = labels[i];
			String value = data.get(attributeKeys[i]);

			LinearLayout anchor = parent;

			RelativeLayout entry =
				(RelativeLayout)LayoutInflater.from(getActivity()).inflate(R.layout.request_attribute,
					anchor, false);

			entry.setId(Integer.MAX_VALUE);

			((TextView)entry.findViewById(R.id.requestDetailAttribLabel)).setText(label);
			((TextView)entry.findViewById(R.id.requestDetailAttribValue)).setText(value);

			int count = anchor.getChildCount();
			int index = startIndex + i;

			if (index > count)
				anchor.addView(entry);
			else
				anchor.addView(entry, index);
		}

		parent.invalidate();
		parent.requestLayout();
	}

	//
	// Layout
	//

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState)
	{
		View view = inflateLayout(R.layout.request_detail);

		contentLayout = (LinearLayout)view.findViewById(R.id.requestDetailLayout);

		// reload reads contentLayout, so it must be assigned first.
		reload();

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// Ids 1004 and 1006 match the notes and location items in RequestEditFragment's menu.
		menu.add(Menu.NONE, 1007, Menu.NONE, R.string.misc_edit).setIcon(R.drawable.ic_action_edit).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(Menu.NONE, 1004, Menu.NONE,  R.string.misc_notes).setIcon(R.drawable.ic_action_view).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(Menu.NONE, 1006, Menu.NONE,  R.string.misc_location).setIcon(R.drawable.ic_action_place).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}
}
