// Stand-in for the Google Maps Android API v2 OnMarkerClickListener (Google Play services, not
// served), under the names the project's code uses: a(marker) gets the tapped marker and returns
// true when it handled the tap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.i;

public interface g {

	boolean a(i marker);
}
