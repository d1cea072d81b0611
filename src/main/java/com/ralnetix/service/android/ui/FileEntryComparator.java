/*
 * Orders file browser entries so that the up entry comes first and the rest follow by name,
 * ignoring case.
 */
package com.ralnetix.service.android.ui;

import com.ralnetix.service.android.R;

import java.util.Comparator;

class FileEntryComparator implements Comparator
{
	FileEntryComparator(FileBrowser browser)
	{
		this.browser = browser;
	}

	// Null and "up" entries sort before all others
	public int compareEntries(FileEntry a, FileEntry b)
	{
		// a is checked first, so two up entries or two nulls compare as -1 in either order.
		if (a == null || a.iconId == R.drawable.ic_file_browser_up)
			return -1;
		else if (b == null || b.iconId == R.drawable.ic_file_browser_up)
			return 1;
		else
			return a.toString().compareToIgnoreCase(b.toString());
	}

	public int compare(Object a, Object b)
	{
		return compareEntries((FileEntry)a, (FileEntry)b);
	}

	final FileBrowser browser;
}
