// Stand-in for the Maps library's CameraPosition, as this project calls it.
package com.google.android.gms.maps.model;

public final class CameraPosition {
	public final LatLng target;
	public final float zoom;

	private CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	public static final class Builder {
		private LatLng target;
		private float zoom;

		/** Target. */
		public Builder target(LatLng target) {
			this.target = target;
			return this;
		}

		/** Zoom. */
		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		/** Builds the position. */
		public CameraPosition build() {
			return new CameraPosition(target, zoom);
		}
	}
}
