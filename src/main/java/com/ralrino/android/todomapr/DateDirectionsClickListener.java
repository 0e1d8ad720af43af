/*
 * Opens a route in the Google Maps app for a tapped date-map item. The snippet holds four
 * comma-separated integers in millionths of a degree, a start pair then a destination pair, and
 * these become the saddr and daddr of a maps URL.
 */
package com.ralrino.android.todomapr;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.google.android.maps.OverlayItem;

class DateDirectionsClickListener implements View.OnClickListener {
	final DateMapOverlay owner;
	final boolean loggingEnabled;
	final OverlayItem overlayItem;
	
	DateDirectionsClickListener(DateMapOverlay parent, boolean loggingFlag, OverlayItem overlay) {
		this.owner = parent;
		this.loggingEnabled = loggingFlag;
		this.overlayItem = overlay;
	}

	@Override
	public void onClick(View v) {
		if (loggingEnabled) {
			com.a.a.e.a("MapDateTime - Directions - Success");
		}
    	String[] fields = overlayItem.getSnippet().split(",");
		Toast.makeText(owner.context, owner.context.getResources().getString(R.string.LaunchGoogleMaps), Toast.LENGTH_SHORT).show();
        // Each part is divided by 1e6 in double math, so 40712800 becomes 40.7128. A part that is
        // not an integer throws NumberFormatException, and fewer than four parts throw
        // ArrayIndexOutOfBoundsException.
        Intent intent = new Intent(Intent.ACTION_VIEW,
            Uri.parse("http://maps.google.com/maps?saddr="+(Integer.parseInt(fields[0])/1e6)+","+(Integer.parseInt(fields[1])/1e6)+"&daddr="+(Integer.parseInt(fields[2])/1e6)+","+(Integer.parseInt(fields[3])/1e6)));
        intent.setClassName("com.google.android.apps.maps","com.google.android.maps.MapsActivity");
        // The intent names the Maps activity explicitly, so it is started only when that package
        // is installed; otherwise a long toast is shown.
        if (AppSettings.isPackageInstalled("com.google.android.apps.maps", owner.context)) {
            owner.context.startActivity(intent);
        } else {
        	Toast.makeText(owner.context, owner.context.getResources().getString(R.string.NoGoogleMaps), Toast.LENGTH_LONG).show();
        }
	}
	
}
