/*
 * Keeps only the entries the app can read and that are not hidden, so the browser lists nothing it
 * cannot open.
 */
package com.ralnetix.service.android.ui;

import java.io.File;
import java.io.FilenameFilter;

class ReadableFileFilter implements FilenameFilter {
	final FileBrowser browser;

	ReadableFileFilter(FileBrowser browser) {
		this.browser = browser;
	}

	@Override
	public boolean accept(File dir, String filename) {
		final File candidate = new File(dir, filename);
		return candidate.canRead() && !candidate.isHidden();
	}

}
