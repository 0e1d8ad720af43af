// Stand-in for the Google Maps Android API v2 GoogleMap (Google Play services, not served), under
// the names the project's code uses: a(boolean) setMyLocationEnabled, a(CameraUpdate) moveCamera,
// a(f) setOnMapClickListener, a(g) setOnMarkerClickListener, b() clear, a(MarkerOptions) addMarker.
// No map tiles are drawn: the view shows the markers over a plain background (Web-Mercator around
// the camera target) and hands taps to the listeners.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.i;

import java.util.ArrayList;
import java.util.List;

public final class c {

	private final List<i> markers = new ArrayList<i>();
	private LatLng target = new LatLng(0, 0);
	private float zoom = 2;
	private f mapClickListener;
	private g markerClickListener;
	private View view;

	/** The device position dot is not drawn by this stand-in. */
	public void a(boolean myLocationEnabled) {
	}

	public void a(CameraUpdate update) {
		target = update.target;
		zoom = update.zoom;
		refresh();
	}

	public void a(f listener) {
		mapClickListener = listener;
	}

	public void a(g listener) {
		markerClickListener = listener;
	}

	public void b() {
		markers.clear();
		refresh();
	}

	public i a(MarkerOptions options) {
		i marker = new i(options);
		markers.add(marker);
		refresh();
		return marker;
	}

	View createView(Context context) {
		view = new MapSurface(context);
		return view;
	}

	private void refresh() {
		if (view != null) {
			view.invalidate();
		}
	}

	private static double mercatorX(double lng) {
		return (lng + 180.0) / 360.0;
	}

	private static double mercatorY(double lat) {
		double sin = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, lat))));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	private class MapSurface extends View {

		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final float radius;
		private float downX, downY;

		MapSurface(Context context) {
			super(context);
			radius = 10 * context.getResources().getDisplayMetrics().density;
			paint.setColor(Color.RED);
			paint.setStrokeWidth(radius / 3);
		}

		private double worldSize() {
			return 256.0 * Math.pow(2, zoom);
		}

		private float x(LatLng p) {
			return (float) ((mercatorX(p.b) - mercatorX(target.b)) * worldSize() + getWidth() / 2);
		}

		private float y(LatLng p) {
			return (float) ((mercatorY(p.a) - mercatorY(target.a)) * worldSize() + getHeight() / 2);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(Color.rgb(232, 228, 220));
			for (i marker : markers) {
				// A pin: a head two radii above its point.
				float px = x(marker.getPosition());
				float py = y(marker.getPosition());
				canvas.drawLine(px, py, px, py - 2 * radius, paint);
				canvas.drawCircle(px, py - 2 * radius, radius, paint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				downX = event.getX();
				downY = event.getY();
				return true;
			}
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (event.getAction() == MotionEvent.ACTION_UP
					&& Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
				tap(event.getX(), event.getY());
				performClick();
				return true;
			}
			return super.onTouchEvent(event);
		}

		/** A tap on a pin (top first) goes to the marker listener, any other to the map listener. */
		private void tap(float tx, float ty) {
			for (int n = markers.size() - 1; n >= 0; n--) {
				i marker = markers.get(n);
				float dx = tx - x(marker.getPosition());
				float dy = ty - (y(marker.getPosition()) - 2 * radius);
				if (dx * dx + dy * dy <= 4 * radius * radius) {
					// Unhandled, the map centres on the marker, as the library does.
					if (markerClickListener == null || !markerClickListener.a(marker)) {
						target = marker.getPosition();
						invalidate();
					}
					return;
				}
			}
			if (mapClickListener != null) {
				double world = worldSize();
				double mx = mercatorX(target.b) + (tx - getWidth() / 2) / world;
				double my = mercatorY(target.a) + (ty - getHeight() / 2) / world;
				double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
				mapClickListener.a(new LatLng(lat, mx * 360.0 - 180.0));
			}
		}
	}
}
