/*
 * Handles a tap on a file browser row. The row with the up icon moves to the parent directory. A
 * directory row is appended to the path and opened. A plain file ends browsing with its absolute
 * path, unless the browser is in directory mode. Each navigation changes browser.entries, so the
 * adapter is notified afterward.
 */
package com.ralnetix.service.android.ui;

import android.view.View;
import android.widget.AdapterView;

import com.ralnetix.service.android.R;

import java.io.File;

class FileBrowserItemClickListener implements AdapterView.OnItemClickListener
{
	FileBrowserItemClickListener(FileBrowser browser)
	{
		this.browser = browser;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		// Get the clicked item name
		String selectedFileString = ((FileEntry)browser.entries.get(position)).name;

		// The up row is recognised by its icon id, not by its name.
		if (R.drawable.ic_file_browser_up == ((FileEntry)browser.entries.get(position)).iconId)
		{
			browser.navigateUp();
			browser.adapter.notifyDataSetChanged();
		}
		else
		{
			File sel = new File(browser.currentDir + File.separator + selectedFileString);
			if (sel.isDirectory())
			{
				// Adds chosen directory to list
				browser.pathParts.add(selectedFileString);
				browser.currentDir = sel;
				browser.refreshEntries();
				browser.adapter.notifyDataSetChanged();
			}
			else if (!browser.directoryMode)
				browser.finishWithPath(sel.getAbsolutePath());
		}
	}

	final FileBrowser browser;
}
