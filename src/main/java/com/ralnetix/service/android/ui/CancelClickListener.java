/*
 * Handles the file browser's cancel button by finishing it with a null path, which finishWithPath
 * reports as RESULT_CANCELED.
 */
package com.ralnetix.service.android.ui;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
	final FileBrowser browser;

	CancelClickListener(FileBrowser browser) {
		this.browser = browser;
	}

	@Override
	public void onClick(View v) {
		browser.finishWithPath(null);
	}

}
