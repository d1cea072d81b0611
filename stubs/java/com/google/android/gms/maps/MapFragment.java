// Stand-in for the Maps library's MapFragment, as this project calls it: no map is drawn, its view
// lists the markers as text.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	/** Hands the callback this fragment's map. */
	public void getMapAsync(OnMapReadyCallback callback) {
		callback.onMapReady(map);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView view = new TextView(inflater.getContext());
		map.show(view);
		return view;
	}
}
