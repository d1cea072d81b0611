/*
 * Keeps an edit-text preference's value encrypted at rest through the PasswordEncoder singleton.
 * setText encrypts input before handing it to the base class, which stores it, and getText
 * decrypts what the base class holds. Values loaded from storage or taken from defaults go
 * straight to the base setter, so they are treated as already encrypted.
 */
package com.ralnetix.service.android.ui.comps;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

import com.ralnetix.service.android.security.PasswordEncoder;

public class EncryptedEditTextPreference extends EditTextPreference {

	public EncryptedEditTextPreference(Context context) {
		super(context);
	}

	public EncryptedEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EncryptedEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private String encrypt(String value) {
		return PasswordEncoder.getInstance().encrypt(value);
	}

	private String decrypt(String value) {
		return PasswordEncoder.getInstance().decrypt(value);
	}

	private boolean isBlank(String theString) {
		return theString == null || theString.trim().length() == 0;
	}

	@Override
	public String getText() {
		return decrypt(super.getText());
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// Goes straight to the superclass, so the value is stored without being encrypted again
		super.setText(restoreValue ? getPersistedString(null) : (String)defaultValue);
	}

	@Override
	public void setText(String text) {
		// Whitespace-only text counts as blank, so "  " is stored as null instead of being
		// encrypted.
		if (isBlank(text)) {
			super.setText(null);
		}
		else {
			super.setText(encrypt(text));
		}
	}
}
