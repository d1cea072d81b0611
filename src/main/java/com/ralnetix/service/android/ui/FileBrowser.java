/*
 * Lets the user pick a file from device storage and returns its path to the caller. It starts at
 * external storage when that is a readable directory, otherwise at the filesystem root. It lists
 * the readable, non-hidden entries of the current directory as FileEntry rows, sorted by
 * FileEntryComparator. On navigation it clears and rebuilds that same list. Its helpers reach into
 * the package-level state: FileEntryAdapter reads entries by position, and CancelClickListener
 * ends the activity through finishWithPath.
 */
package com.ralnetix.service.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetix.service.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileBrowser extends Activity {
	/**
	 * Absolute path of the starting directory, reset by each onCreate. Static, so it is shared by
	 * all instances. refreshEntries compares against it to decide whether an up row is shown.
	 */
	private static String currentPath = "";
	File currentDir = null;
	/**
	 * The starting path split into names; navigateUp removes the last one. It must mirror
	 * currentDir, because labels are read from its tail.
	 */
	List pathParts = new ArrayList();
	List entries = new ArrayList();
	ArrayAdapter adapter;
	boolean folderEmpty = false;
	boolean directoryMode = false;

	/**
	 * File system starting point when activity is loaded.
	 */
	private void initCurrentDirectory() {
		if (Environment.getExternalStorageDirectory().isDirectory() &&
				Environment.getExternalStorageDirectory().canRead()) {
			currentDir = Environment.getExternalStorageDirectory();
		} else {
			currentDir = new File(File.separator);
		}

		currentPath = currentDir.getAbsolutePath();

		// now get the path parts
		pathParts.clear();

		if (currentDir.exists() && currentDir.canRead()) {
			// The leading separator yields an empty first element: "/storage/emulated/0" becomes
			// "", "storage", "emulated", "0". The root "/" splits into no parts at all.
			final String[] parts = currentPath.split(File.separator);
			for (int index = 0; index < parts.length; index++) {
				pathParts.add(parts[index]);
			}
		}
	}

	/**
	 * Final call for the activity to return the result to the caller.
	 * 
	 * @param filePath	Full path and name of the selected file. If null or blank then the assumption
	 * 					is that the user canceled.
	 */
	final void finishWithPath(final String filePath) {
		final Intent resultIntent = new Intent();
		// A null or whitespace-only path counts as a cancel. The intent is still attached, but
		// without data.
		if (filePath != null && filePath.trim().length() > 0) {
			resultIntent.putExtra("com.ralnetix.service.android.ui.FileBrowser.filePath", filePath);
			// The path goes out both as an extra and as a file URI, so the caller can read it
			// either way.
			resultIntent.setData(Uri.fromFile(new File(filePath)));
			setResult(RESULT_OK, resultIntent);
		} else {
			setResult(RESULT_CANCELED, resultIntent);
		}

		finish();
	}

	/**
	 * Refreshes the set of possible file system objects that can be selected. Also
	 * takes care of updating the path view to reflect the current location.
	 */
	final void refreshEntries() {
		entries.clear();
		String initialDirLabel = getString(R.string.fileBrowser_internalStorage);
		String dirLabel = initialDirLabel;

		// When the directory is missing or unreadable, entries stays empty and the path label is
		// not updated.
		if (currentDir.exists() && currentDir.canRead()) {
			// The up row appears only away from the starting directory; paths are compared
			// ignoring case.
			if (!currentPath.equalsIgnoreCase(currentDir.getAbsolutePath())) {
				dirLabel = (String) pathParts.get(pathParts.size() - 1);
				String upToLabel = initialDirLabel;

				// The up label names the parent, unless the parent is the starting directory,
				// which shows the storage label. Example: starting at /storage/emulated/0 and
				// standing in .../0/Download/Pics, with pathParts ending in Download and Pics, the
				// screen shows "Pics" with "up to Download". One level higher, in .../0/Download,
				// the up label is the storage label.
				if (!currentPath.equalsIgnoreCase(currentDir.getParent()) && pathParts.size() >= 2) {
					upToLabel = (String) pathParts.get(pathParts.size() - 2);
				}

				final FileEntry parentEntry = new FileEntry(this, getString(R.string.fileBrowser_upTo, upToLabel),
						R.drawable.ic_file_browser_up);
				entries.add(parentEntry);
			}

			final String[] list = currentDir.list(new ReadableFileFilter(this));
			folderEmpty = list.length > 0 ? false : true;

			for (String file : list) {
				final File candidate = new File(currentDir, file);
				final FileEntry fileEntry = new FileEntry(this, file,
						candidate.isDirectory() ? R.drawable.ic_file_browser_folder : R.drawable.ic_file_browser_file);
				entries.add(fileEntry);
			}

			if (folderEmpty) {
				// This placeholder has icon -1, which FileEntryAdapter renders with no icon. It is
				// not sorted with the rest.
				entries.add(new FileEntry(this, getString(R.string.fileBrowser_emptyFolder), -1));
			} else {
				Collections.sort(entries, new FileEntryComparator(this));
			}

			final TextView currentDirView = (TextView) findViewById(R.id.fileBrowserDirTextView);
			currentDirView.setText(dirLabel);
		}
	}

	private void bindCancelButton() {
		final Button cancelButton = (Button) findViewById(R.id.fileBrowserCancelButton);
		cancelButton.setOnClickListener(new CancelClickListener(this));
	}

	private void setupList() {
		final ListView fileList = (ListView) findViewById(R.id.fileBrowserListView);
		fileList.setBackgroundColor(Color.WHITE);
		fileList.setAdapter(adapter);
		fileList.setOnItemClickListener(new FileBrowserItemClickListener(this));
	}

	/**
	 * Handles the up-directory logic at the view level.
	 */
	final void navigateUp() {
		// Removes the last name and cuts currentDir's path at the last occurrence of that name.
		// Example: /storage/emulated/0/Download with last part "Download" becomes
		// "/storage/emulated/0/", and File drops the trailing separator. The result then matches
		// currentPath, so no up row is shown. pathParts must not be empty here, or the removal
		// throws.
		final String trailingFragment = (String) pathParts.remove(pathParts.size() - 1);
		currentDir = new File(currentDir.toString().substring(0, currentDir.toString().lastIndexOf(trailingFragment)));
		refreshEntries();
	}


	// ============================ PUBLIC API OVERRIDES ==============================

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must exist before refreshEntries, which looks up the directory text view.
		setContentView(R.layout.file_browser);

		initCurrentDirectory();
		refreshEntries();

		// The adapter wraps the same entries object that refreshEntries fills. That list must
		// therefore be cleared and refilled, never replaced.
		adapter = new FileEntryAdapter(this, this,
				R.layout.file_list_entry, R.id.fileListEntryTextView, entries);

		bindCancelButton();
		setupList();
	}
}
