// Stand-in for com.google.android.maps.MapView (Google Maps v1 add-on, not served). No map tiles
// are drawn: it keeps its overlays, centre and zoom, draws the overlays over a plain background
// with a Web-Mercator projection around the centre, and passes taps to the overlays.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain View in this stub, whereas the add-on's MapView is a ViewGroup, so no child views can be
 * added to it; it also draws no map tiles.
 */
public class MapView extends View {

	private static final int MIN_ZOOM = 1;
	private static final int MAX_ZOOM = 21;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new MercatorProjection();
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = MIN_ZOOM;
	private boolean traffic;
	// A span asked for before the view has a size; applied once it has one.
	private int pendingLatSpanE6, pendingLonSpanE6;
	private float downX, downY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoom;
	}

	/**
	 * Only the flag is kept and the view redrawn; no traffic is drawn, unlike the add-on, which
	 * shows traffic on the map when this is on.
	 */
	public void setTraffic(boolean on) {
		traffic = on;
		invalidate();
	}

	public boolean isTraffic() {
		return traffic;
	}

	/** No zoom buttons are drawn by this stand-in. */
	public void setBuiltInZoomControls(boolean on) {
	}

	void setCenter(GeoPoint point) {
		center = point;
		invalidate();
	}

	int setZoom(int zoomLevel) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
		invalidate();
		return zoom;
	}

	/** Picks the closest zoom at which the span around the centre fits in the view. */
	void zoomToSpan(int latSpanE6, int lonSpanE6) {
		if (getWidth() == 0 || getHeight() == 0) {
			pendingLatSpanE6 = latSpanE6;
			pendingLonSpanE6 = lonSpanE6;
			return;
		}
		int c = center.getLatitudeE6();
		int z = MAX_ZOOM;
		while (z > MIN_ZOOM) {
			double world = worldSize(z);
			double w = lonSpanE6 / 360e6 * world;
			double h = Math.abs(mercatorY(c - latSpanE6 / 2) - mercatorY(c + latSpanE6 / 2)) * world;
			if (w <= getWidth() && h <= getHeight()) {
				break;
			}
			z--;
		}
		setZoom(z);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0 && (pendingLatSpanE6 != 0 || pendingLonSpanE6 != 0)) {
			zoomToSpan(pendingLatSpanE6, pendingLonSpanE6);
			pendingLatSpanE6 = 0;
			pendingLonSpanE6 = 0;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(232, 228, 220));
		// Each overlay is drawn once per frame with shadow false, whereas the add-on calls draw
		// twice, a shadow pass first and then the normal pass.
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
				GeoPoint p = projection.fromPixels((int) event.getX(), (int) event.getY());
				// The top overlay (last added) gets the tap first.
				List<Overlay> copy = new ArrayList<Overlay>(overlays);
				for (int i = copy.size() - 1; i >= 0; i--) {
					if (copy.get(i).onTap(p, this)) {
						break;
					}
				}
				performClick();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	private static double worldSize(int zoomLevel) {
		return 256.0 * (1 << zoomLevel);
	}

	private static double mercatorX(int lonE6) {
		return (lonE6 / 1e6 + 180.0) / 360.0;
	}

	private static double mercatorY(int latE6) {
		double sin = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, latE6 / 1e6))));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	private class MercatorProjection implements Projection {

		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			double world = worldSize(zoom);
			out.x = (int) Math.round((mercatorX(in.getLongitudeE6()) - mercatorX(center.getLongitudeE6())) * world) + getWidth() / 2;
			out.y = (int) Math.round((mercatorY(in.getLatitudeE6()) - mercatorY(center.getLatitudeE6())) * world) + getHeight() / 2;
			return out;
		}

		public GeoPoint fromPixels(int x, int y) {
			double world = worldSize(zoom);
			double mx = mercatorX(center.getLongitudeE6()) + (x - getWidth() / 2) / world;
			double my = mercatorY(center.getLatitudeE6()) + (y - getHeight() / 2) / world;
			double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
			return new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round((mx * 360.0 - 180.0) * 1e6));
		}

		public float metersToEquatorPixels(float meters) {
			return (float) (meters * worldSize(zoom) / 40075016.686);
		}
	}
}
