// Stand-in for the Maps library's UiSettings, as this project calls it.
package com.google.android.gms.maps;

public final class UiSettings {

	UiSettings() {
	}

	/** Map controls on or off: the text view of this stand-in has none. */
	public void a(boolean enabled) {
	}
}
