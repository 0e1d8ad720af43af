/*
 * Follows location updates on the tracker screen. Each fix centers the map on the new position and
 * animates to it, turns the bearing into one of eight compass labels and shows the speed in miles
 * or kilometres per hour below it. Provider and status changes are ignored.
 */
package com.ralrino.android.todomapr;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.view.View;

import com.google.android.maps.GeoPoint;

class MapLocationListener implements LocationListener {
	final TodoMaprMapTracker tracker;
	
	MapLocationListener(TodoMaprMapTracker c) {
		tracker=c;
	}

	@Override
	public void onLocationChanged(Location location) {
		tracker.speedHeadingView.setVisibility(View.VISIBLE);
		// The controller is fetched again on every fix and stored on the tracker, replacing
		// whatever it held before.
		tracker.mapController = tracker.mapView.getController();
		// GeoPoint takes integer microdegrees, so degrees are multiplied by one million and
		// truncated; 51.5 becomes 51500000.
		tracker.mapController.setCenter(new GeoPoint((int)(location.getLatitude()*1E6), (int)(location.getLongitude()*1E6)));
		tracker.mapController.animateTo(new GeoPoint((int)(location.getLatitude()*1E6), (int)(location.getLongitude()*1E6)));
		String direction="  ";
		// Each bearing in [0, 360) falls into one of eight 45-degree sectors; for example 30 is
		// above 22.5 and at most 67.5, so it shows NE. A fix with no bearing reports 0.0, which
		// shows N.
		float bearing=location.getBearing();
		// North wraps around 0 degrees
		if (bearing>337.5 || bearing<=22.5) { direction="N"; }
		else if (bearing>22.5 && bearing<=67.5) { direction="NE"; }
		else if (bearing>67.5 && bearing<=112.5) { direction="E"; }
		else if (bearing>112.5 && bearing<=157.5) { direction="SE"; }
		else if (bearing>157.5 && bearing<=202.5) { direction="S"; }
		else if (bearing>202.5 && bearing<=247.5) { direction="SW"; }
		else if (bearing>247.5 && bearing<=292.5) { direction="W"; }
		else if (bearing>292.5 && bearing<=337.5) { direction="NW"; }

		// getSpeed is in metres per second. A unitLabel of exactly "m" multiplies by 2.23693629
		// for MPH; any other value multiplies by 3.6 for KPH. So 10 m/s shows as 22 MPH or 36 KPH
		// after the int cast truncates.
		if (tracker.unitLabel.equals("m")) {
			tracker.speedHeadingView.setText((int)(location.getSpeed()*2.23693629)+" MPH\n"+direction);
		} else {
			tracker.speedHeadingView.setText((int)(location.getSpeed()*3.6)+" KPH\n"+direction);
		}

		// Asks the map view to redraw around its new center.
		tracker.mapView.invalidate();
	}

	@Override
	public void onProviderDisabled(String provider) {
		// No-op method
	}

	@Override
	public void onProviderEnabled(String provider) {
		// No-op method
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// No-op method
	}
}
