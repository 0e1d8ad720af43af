package com.ralrino.android.todomapr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/**
 * Draws the proximity alert area: a circle of the given radius in metres around the given point.
 */
class CurrentLocationOverlay extends Overlay {
	private int radius;
	private int latitudeE6;
	private int longitudeE6;
	private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);

	CurrentLocationOverlay(Context context, MapView mapView) {
		fill.setColor(Color.BLUE);
		fill.setAlpha(40);
		fill.setStyle(Paint.Style.FILL);
		border.setColor(Color.BLUE);
		border.setAlpha(160);
		border.setStyle(Paint.Style.STROKE);
		border.setStrokeWidth(2);
	}

	void setRadius(int metres) {
		radius = metres;
	}

	void setLatitudeE6(int latitudeE6) {
		this.latitudeE6 = latitudeE6;
	}

	void setLongitudeE6(int longitudeE6) {
		this.longitudeE6 = longitudeE6;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) {
			return;
		}
		Point centre = mapView.getProjection().toPixels(new GeoPoint(latitudeE6, longitudeE6), null);
		// The map draws a metre larger away from the equator, so the equator scale is divided by
		// the cosine of the latitude.
		float pixels = (float) (mapView.getProjection().metersToEquatorPixels(radius)
				/ Math.cos(Math.toRadians(latitudeE6 / 1E6)));
		canvas.drawCircle(centre.x, centre.y, pixels, fill);
		canvas.drawCircle(centre.x, centre.y, pixels, border);
	}
}
