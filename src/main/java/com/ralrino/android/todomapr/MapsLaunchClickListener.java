/*
 * Opens the maps app with directions from the location library's last reported position to the
 * stored location of the current task.
 */
package com.ralrino.android.todomapr;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

class MapsLaunchClickListener implements android.view.View.OnClickListener {
	final TodoMaprTaskDetailsProximity proximity;

	MapsLaunchClickListener(final TodoMaprTaskDetailsProximity proximity){
		this.proximity = proximity;
	}

    @Override
    public void onClick(View v) {

        // A new LocationInfo is created on each click and refreshed before its lastLat and
        // lastLong are read.
        proximity.locationManager = new com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo(proximity);
        proximity.locationManager.refresh(proximity);

        // Degrees are scaled to integer microdegrees and divided back in the URL, so 51.5074
        // becomes 51507400 and then 51.5074 again; digits past the sixth decimal are dropped. The
        // task's coordinates are divided by 1E6 the same way.
        int currentGeoPointLatitude = (int)(1E6 * proximity.locationManager.lastLat);
        int currentGeoPointLongitude = (int)(1E6 * proximity.locationManager.lastLong);
        Toast.makeText(proximity, proximity.getResources().getString(R.string.LaunchGoogleMaps),
                Toast.LENGTH_SHORT).show();
        Intent googleMaps = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?saddr="+currentGeoPointLatitude/1E6+","+currentGeoPointLongitude/1E6+"&daddr="+proximity.database.getTaskLat(proximity.rowId)/1E6+","+proximity.database.getTaskLng(proximity.rowId)/1E6));

        // Setting the class name sends the intent straight to the maps activity instead of letting
        // the system choose a handler.
        googleMaps.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        proximity.startActivity(googleMaps);
    }
}
