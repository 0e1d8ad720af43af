// Stand-in for the Google Maps Android API v2 MarkerOptions (Google Play services, not served),
// under the member names the project's code uses: a(LatLng) sets the position.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	private LatLng position;

	public MarkerOptions a(LatLng position) {
		this.position = position;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}
}
