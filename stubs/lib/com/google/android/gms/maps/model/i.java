// Stand-in for the Google Maps Android API v2 Marker (Google Play services, not served), under the
// class name the project's code uses: a marker placed on the map at a position.
package com.google.android.gms.maps.model;

public final class i {

	private final LatLng position;

	public i(MarkerOptions options) {
		this.position = options.getPosition();
	}

	public LatLng getPosition() {
		return position;
	}
}
