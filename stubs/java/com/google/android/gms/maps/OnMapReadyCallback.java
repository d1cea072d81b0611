// Stand-in for the Maps library's OnMapReadyCallback, as this project calls it.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
