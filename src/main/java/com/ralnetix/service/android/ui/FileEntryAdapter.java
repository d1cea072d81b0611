/*
 * Adapts the file browser's entries to list rows. It decorates each row's text view with the
 * entry's icon, no ellipsizing, fixed icon padding and a white background. Icons are looked up by
 * position in browser.entries, so that list must be the one the adapter was built with.
 */
package com.ralnetix.service.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralnetix.service.android.R;

import java.util.List;

class FileEntryAdapter extends ArrayAdapter {
	final FileBrowser browser;

	FileEntryAdapter(FileBrowser browser, Context context, int resource, int textViewResourceId,
			List objects) {
		super(context, resource, textViewResourceId, objects);
		this.browser = browser;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View result = super.getView(position, convertView, parent);
		final TextView entry = (TextView) result.findViewById(R.id.fileListEntryTextView);
		// An iconId of -1 marks a row with no icon and maps to 0, which clears the left drawable
		// instead of reusing the one from a recycled view.
		entry.setCompoundDrawablesWithIntrinsicBounds(
				(((FileEntry) browser.entries.get(position)).iconId != -1 ? ((FileEntry) browser.entries.get(position)).iconId : 0),
				0, 0, 0);
		entry.setEllipsize(null);
		// Converts 5dp to pixels, rounded to nearest. At density 2.0 that is 10.5, stored as 10;
		// at 1.5 it is 7.5 + 0.5, giving 8.
		entry.setCompoundDrawablePadding((int) (5 * browser.getResources().getDisplayMetrics().density + 0.5f));
		entry.setBackgroundColor(Color.WHITE);

		return result;
	}

}
