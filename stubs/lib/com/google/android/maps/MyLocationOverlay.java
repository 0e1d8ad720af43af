// Stand-in for com.google.android.maps.MyLocationOverlay (Google Maps v1 add-on, not served):
// draws the device position, taken from LocationManager's newest last known location, as a dot.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;

public class MyLocationOverlay extends Overlay {

	private final LocationManager locationManager;
	private final MapView mapView;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean myLocationEnabled;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.mapView = mapView;
		paint.setColor(Color.BLUE);
	}

	/** Returns whether a location provider is enabled. */
	public boolean enableMyLocation() {
		myLocationEnabled = true;
		mapView.invalidate();
		return !locationManager.getProviders(true).isEmpty();
	}

	public void disableMyLocation() {
		myLocationEnabled = false;
		mapView.invalidate();
	}

	/** No compass is drawn: returns false, as on a device without one. */
	public boolean enableCompass() {
		return false;
	}

	public void disableCompass() {
	}

	/** The newest last known location of the enabled providers, or null. */
	public GeoPoint getMyLocation() {
		if (!myLocationEnabled) {
			return null;
		}
		Location best = null;
		for (String provider : locationManager.getProviders(true)) {
			Location l;
			try {
				l = locationManager.getLastKnownLocation(provider);
			} catch (SecurityException e) {
				l = null;
			}
			if (l != null && (best == null || l.getTime() > best.getTime())) {
				best = l;
			}
		}
		return best == null ? null
				: new GeoPoint((int) (best.getLatitude() * 1E6), (int) (best.getLongitude() * 1E6));
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		GeoPoint me = getMyLocation();
		if (me != null) {
			Point p = mapView.getProjection().toPixels(me, null);
			canvas.drawCircle(p.x, p.y, 8 * mapView.getResources().getDisplayMetrics().density, paint);
		}
	}
}
