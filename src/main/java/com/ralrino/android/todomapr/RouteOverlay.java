/*
 * Turns a list of map points into one stroked path on each redraw, converting every point to
 * screen pixels first. The paint is set up once in the constructor and reused for every draw.
 */
package com.ralrino.android.todomapr;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.util.List;

/**
 * Draws one road leg, the decoded polyline of its points, as a blue line on the map.
 */
class RouteOverlay extends Overlay {
	private final List<GeoPoint> points;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	RouteOverlay(List<GeoPoint> points) {
		this.points = points;
		paint.setColor(Color.BLUE);
		// An alpha of 160 out of 255 leaves the map partly visible under the line.
		paint.setAlpha(160);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Nothing is drawn in the shadow pass. A line also needs at least two points, so an empty
		// or single-point list draws nothing.
		if (shadow || points.size() < 2) {
			return;
		}
		// Pixels are worked out again on every draw, so the line follows the map when it pans or
		// zooms.
		Projection projection = mapView.getProjection();
		Path path = new Path();
		// One Point is reused for every point, because toPixels fills it in place.
		Point pixel = new Point();
		for (int i = 0; i < points.size(); i++) {
			projection.toPixels(points.get(i), pixel);
			if (i == 0) {
				path.moveTo(pixel.x, pixel.y);
			} else {
				path.lineTo(pixel.x, pixel.y);
			}
		}
		canvas.drawPath(path, paint);
	}
}
