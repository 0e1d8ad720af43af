// Stands in for the location library's LocationInfo: the last known position, in degrees, taken from
// Android's LocationManager (the newest fix of all providers). Without a fix both stay 0.
package com.littlefluffytoys.littlefluffylocationlibrary;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationInfo {

	public float lastLat;

	public float lastLong;

	public LocationInfo(Context context) {
		refresh(context);
	}

	public void refresh(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : manager.getAllProviders()) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		if (best != null) {
			lastLat = (float) best.getLatitude();
			lastLong = (float) best.getLongitude();
		}
	}
}
