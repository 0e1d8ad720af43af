// Stand-in for the Google Maps Android API v2 LatLng (Google Play services, not served), under the
// member names the project's code uses: a = latitude, b = longitude, in degrees.
package com.google.android.gms.maps.model;

public final class LatLng {

	public final double a;
	public final double b;

	public LatLng(double latitude, double longitude) {
		this.a = latitude;
		this.b = longitude;
	}
}
