package com.ralrino.android.todomapr;

import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;

import java.util.Iterator;
import java.util.List;

/**
 * Follows the same flow as ByDatePathTask for the search-along-route map, with one retry counted
 * in taskCount.
 */
class SearchPathTask extends AsyncTask<String, Void, Integer> {

	private static final int SUCCESSFUL = 0;
	private static final int NO_MAP_DATA = 998;

	private final MapViewActivitySearchAlongRoute activity;

	SearchPathTask(MapViewActivitySearchAlongRoute activity) {
		this.activity = activity;
	}

	@Override
	protected Integer doInBackground(String... params) {
		return checkPathIntersection(params);
	}

	@Override
	protected void onPostExecute(Integer result) {
		showSearchPaths(result);
	}

	/**
	 * Start and end points are paired by position, and extra points in the longer list are
	 * ignored. The first NO_MAP_DATA ends the loop.
	 */
	protected Integer checkPathIntersection(String... params) {
		Iterator<GeoPoint> i = activity.startPoints.iterator();
		Iterator<GeoPoint> j = activity.endPoints.iterator();

		// fetch directions for each pair of start and end points
		while (i.hasNext() && j.hasNext()) {
			int result = activity.loadRoute(i.next(), j.next(), Color.BLUE);

			if (result == NO_MAP_DATA) {
				return NO_MAP_DATA;
			}
		}

		return SUCCESSFUL;
	}

	protected void showSearchPaths(Integer result) {
		if (result == SUCCESSFUL) {
			// add an overlay for each path
			Iterator<List<GeoPoint>> i = activity.routePoints.iterator();

			while (i.hasNext()) {
				activity.mapView.getOverlays().add(
						new RouteOverlay(i.next()));
			}
		}
		else {
			if (activity.taskCount == 0) {
				activity.taskCount++;

				SearchPathTask pathTask = new SearchPathTask(activity);
				pathTask.execute(new String[0]);
				return; // The retry dismisses the dialog and zooms when it finishes
			}
			else {
				Toast.makeText(activity, activity.getResources().getString(
						R.string.MapViewUnableGeneratePath), Toast.LENGTH_LONG).show();
				activity.finish();
			}
		}

		// dismiss throws IllegalArgumentException when the dialog's window is no longer attached.
		try {
			activity.progressDialog.dismiss();
		}
		catch (IllegalArgumentException e) {
			// view was not attached
		}

		// The map zooms to the route whatever the result.
		activity.zoomToRoute();

		activity.mapView.invalidate();
	}

}
