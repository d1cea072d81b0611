/*
 * Holds one file browser row: the displayed name, which toString returns for list display, and the
 * icon id.
 */
package com.ralnetix.service.android.ui;

/**
 * File Entry class
 */
class FileEntry
{
	public FileEntry(FileBrowser browser, String name, int iconId)
	{
		this.browser = browser;

		this.name = name;
		this.iconId = iconId;
	}

	public String toString()
	{
		return name;
	}

	public String name;
	public int    iconId;

	final FileBrowser browser;
}
