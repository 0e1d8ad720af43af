// Stand-in for the Google Maps Android API v2 OnMapClickListener (Google Play services, not
// served), under the names the project's code uses: a(LatLng) gets the tapped map point.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public interface f {

	void a(LatLng point);
}
