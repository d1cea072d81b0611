// Stand-in for the Maps library's GoogleMap, as this project calls it: each marker's title and
// coordinates, and the camera, are shown as text.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	private final UiSettings uiSettings = new UiSettings();
	private final List<MarkerOptions> markers = new ArrayList<>();
	private CameraPosition camera;
	private TextView view;

	GoogleMap() {
	}

	/** UI settings. */
	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/** Adds a marker. */
	public void addMarker(MarkerOptions marker) {
		markers.add(marker);
		show(view);
	}

	/** Moves the camera. */
	public void moveCamera(CameraUpdate update) {
		camera = update.position;
		show(view);
	}

	void show(TextView view) {
		this.view = view;
		if (view == null) {
			return;
		}
		StringBuilder text = new StringBuilder();
		for (MarkerOptions marker : markers) {
			text.append(marker.getTitle()).append('\n')
					.append(marker.getPosition().latitude).append(", ").append(marker.getPosition().longitude).append('\n');
		}
		if (camera != null) {
			text.append("zoom ").append(camera.zoom);
		}
		view.setText(text);
	}
}
