package com.ralrino.android.todomapr;

import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;

import java.util.Iterator;
import java.util.List;

/**
 * This class asynchronously fetches route path data and displays route(s) on the map.
 */
class RoutePathTask extends AsyncTask<String, Integer, Integer> {
	
	final MapViewActivity activity;
	
	RoutePathTask(MapViewActivity activity) {
		this.activity = activity;
	}

	protected Integer doInBackground(String... args) {
		return checkPathsUnchanged(args);
	}
	
	protected void onPostExecute(Integer result) {
		showPaths(result);
	}
	
	/**
	 * Fetches directions for each route segment.
	 * 
	 * @param args any arguments to this method
	 * 
	 * @return 998 if directions for any segment could not be fetched, otherwise 0
	 */
	protected Integer checkPathsUnchanged(String... args) {
		// Starts and ends are paired by position. Iteration stops at the shorter list, so any
		// extra start or end is skipped.
		Iterator<GeoPoint> start = activity.segmentStarts.iterator();
		Iterator<GeoPoint> end = activity.segmentEnds.iterator();
		while (start.hasNext() && end.hasNext()) {
			// Stops at the first segment whose fetchDirections call returns 998.
			if (activity.fetchDirections(start.next(), end.next(), Color.BLUE) == 998) return 998;
		}
		return 0;
	}
	
	/**
	 * Displays the requested paths on the map on the main GUI thread.
	 * 
	 * @param result a integer indicating whether or not all routes in question were
	 * loaded and pathed successfully
	 */
	protected void showPaths(Integer result) {
		if (result == 0) { // Paths seem to be good
			Iterator<List<GeoPoint>> i = activity.routePolylines.iterator(); 
			while (i.hasNext()) { // Retrieve each existing polyline and add to list for later overlay
				activity.mapView.getOverlays().add(new RouteOverlay(i.next()));
			}
		} else if (activity.lastStatus == 0) {
			activity.lastStatus++; // Retry once
			new RoutePathTask(activity).execute();
			return; // The retry dismisses the dialog when it finishes
		} else { // A previous attempt has been made
			Toast.makeText(activity, activity.getResources().getString(R.string.MapViewUnableGeneratePath), 
					Toast.LENGTH_LONG).show();
			
			activity.finish();
		}

		// Errors from dismissing a dialog whose window is gone are ignored.
		try {
			activity.progressDialog.dismiss();
		} catch (IllegalArgumentException e) {
		}
		
		activity.mapView.invalidate();
	}
}
