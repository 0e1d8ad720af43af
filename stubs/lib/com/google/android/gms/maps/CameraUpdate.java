// Stand-in for the Google Maps Android API v2 CameraUpdate (Google Play services, not served): a
// camera target and zoom, made by b.a(LatLng, zoom) and applied by the map's a(CameraUpdate).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
