// Stand-in for the Maps library's MarkerOptions, as this project calls it.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	private LatLng position;
	private String title;

	/** Position. */
	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	/** Title. */
	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}
}
