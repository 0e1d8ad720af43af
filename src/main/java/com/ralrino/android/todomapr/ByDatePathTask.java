/*
 * Fetches directions for each start/end point pair in the background. On the UI thread it then
 * adds a RouteOverlay for each polyline the activity collected, dismisses the progress dialog and
 * redraws the map. A failure triggers one retry, counted by the activity's routeCount. A second
 * failure shows a message and finishes the activity.
 */
package com.ralrino.android.todomapr;

import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;

import java.util.Iterator;
import java.util.List;

class ByDatePathTask extends AsyncTask<String, Void, Integer> {

	private static final int SUCCESSFUL = 0;
	private static final int NO_MAP_DATA = 998;

	private final MapViewActivityByDate activity;

	ByDatePathTask(MapViewActivityByDate activity) {
		this.activity = activity;
	}

	@Override
	protected Integer doInBackground(String... params) {
		return checkPathsConflict(params);
	}

	@Override
	protected void onPostExecute(Integer result) {
		showPaths(result);
	}

	protected Integer checkPathsConflict(String... params) {
		Iterator<GeoPoint> i = activity.startPoints.iterator();
		Iterator<GeoPoint> j = activity.endPoints.iterator();

		// fetch directions for each pair of start and end points
		while (i.hasNext() && j.hasNext()) {
			int result = activity.fetchDirections(i.next(), j.next(), Color.BLUE);

			if (result == NO_MAP_DATA) {
				return NO_MAP_DATA;
			}
		}

		return SUCCESSFUL;
	}

	protected void showPaths(Integer result) {
		if (result == SUCCESSFUL) {
			// add an overlay for each path
			Iterator<List<GeoPoint>> i = activity.polylines.iterator();

			while (i.hasNext()) {
				activity.mapView.getOverlays().add(
						new RouteOverlay(i.next()));
			}
		}
		else {
			// The retry needs a new task object, since an AsyncTask instance cannot be executed
			// twice.
			if (activity.routeCount == 0) {
				activity.routeCount++;

				ByDatePathTask pathTask = new ByDatePathTask(activity);
				pathTask.execute(new String[0]);
				return; // The retry dismisses the dialog when it finishes
			}
			else {
				Toast.makeText(activity, activity.getResources().getString(
						R.string.MapViewUnableGeneratePath), Toast.LENGTH_LONG).show();
				activity.finish();
			}
		}

		// dismiss can throw IllegalArgumentException when the dialog's window is no longer
		// attached; that case is ignored, and the map is still invalidated.
		try {
			activity.progressDialog.dismiss();
		}
		catch (IllegalArgumentException e) {
			// view was not attached
		}

		activity.mapView.invalidate();
	}

}
