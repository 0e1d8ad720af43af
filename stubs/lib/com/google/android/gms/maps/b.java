// Stand-in for the Google Maps Android API v2 CameraUpdateFactory (Google Play services, not
// served), under the names the project's code uses: a(LatLng, zoom) is newLatLngZoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class b {

	private b() {
	}

	public static CameraUpdate a(LatLng target, float zoom) {
		return new CameraUpdate(target, zoom);
	}
}
