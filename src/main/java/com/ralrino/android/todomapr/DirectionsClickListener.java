/*
 * Opens directions in the Maps app for a tapped place. The overlay item's snippet supplies start
 * and end coordinates, which become the saddr and daddr parameters of a maps.google.com URL aimed
 * at that app's activity by explicit class name. If the package is not installed, a NoGoogleMaps
 * toast appears instead.
 */
package com.ralrino.android.todomapr;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.google.android.maps.OverlayItem;

class DirectionsClickListener implements View.OnClickListener {
	final PlacesOverlay owner;
	final boolean analyticsEnabled;
	final OverlayItem item;

	DirectionsClickListener(PlacesOverlay owner, boolean analyticsEnabled,
			OverlayItem item) {
		this.owner = owner;
		this.analyticsEnabled = analyticsEnabled;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		if (analyticsEnabled)
			com.a.a.e.a("MapProximity - Directions - Success");

		// The snippet holds four comma-separated integers in millionths of a degree, in the order
		// start latitude, start longitude, end latitude, end longitude; 40712800 / 1E6 gives
		// 40.7128.
		String[] slat_slon_elat_elon = item.getSnippet().split(",");
		Toast.makeText(owner.context,
						owner.context.getResources().getString(
								R.string.LaunchGoogleMaps),
						Toast.LENGTH_SHORT).show();

		Intent intent = new Intent(
				Intent.ACTION_VIEW,
				Uri.parse("http://maps.google.com/maps?saddr="
						+ Integer.parseInt(slat_slon_elat_elon[0]) / 1E6 +","+ 
						Integer.parseInt(slat_slon_elat_elon[1]) / 1E6 +"&daddr="+ 
						Integer.parseInt(slat_slon_elat_elon[2]) / 1E6 +","+ 
						Integer.parseInt(slat_slon_elat_elon[3]) / 1E6));

		intent.setClassName("com.google.android.apps.maps",
				"com.google.android.maps.MapsActivity");

		if (AppSettings.isPackageInstalled("com.google.android.apps.maps", owner.context))
			owner.context.startActivity(intent);
		else
			Toast.makeText(
					owner.context,
					owner.context.getResources().getString(
							R.string.NoGoogleMaps), Toast.LENGTH_LONG).show();
	}
}
