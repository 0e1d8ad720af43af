/*
 * Loads the by-date route in the background, then drives the next UI step. The background step
 * reads the route points and the saved final destination from default preferences. If that title
 * is still in the database, it also reads the stored coordinates, then asks the activity to
 * request the route. On success, the UI step adds markers, zooms, updates the summaries and starts
 * ByDatePathTask. On failure it retries once, counted in the activity's reportErrors, and
 * otherwise shows a message and finishes the activity.
 */
package com.ralrino.android.todomapr;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

class ByDateLoadTask extends AsyncTask<String, Void, Integer> {

	/**
	 * Only SUCCESSFUL is compared by value, so any other result counts as a failure.
	 */
	private static final int SUCCESSFUL = 0;
	private static final int NO_MAP_DATA = 998;
	/**
	 * Default returned when no final destination is saved. Both this value and the empty string
	 * mean there is no destination.
	 */
	private static final String NOT_SET = "NA";

	private final MapViewActivityByDate activity;

	ByDateLoadTask(MapViewActivityByDate activity) {
		this.activity = activity;
	}

	@Override
	protected Integer doInBackground(String... params) {
		return loadDestination(params);
	}

	@Override
	protected void onPostExecute(Integer result) {
		handleLoadResult(result);
	}

	protected Integer loadDestination(String... params) {
		activity.loadRoutePoints();

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(activity.getBaseContext());

		// read the final destination from preferences
		MapViewActivityByDate.flagLabel = prefs.getString("finalDestination", NOT_SET);

		// Example: an empty string or "NA" sets hasDestination false and skips the database check
		// and the coordinate reads.
		if (MapViewActivityByDate.flagLabel.equals("") || MapViewActivityByDate.flagLabel.equals(NOT_SET)) {
			MapViewActivityByDate.hasDestination = false;
		}
		else {
			MapViewActivityByDate.hasDestination = true;

			// check whether the location is still in the database
			boolean flagLabelInDb = activity.dbHelper.hasStoredLocationTitle(MapViewActivityByDate.flagLabel);

			// if it is in the database
			if (flagLabelInDb) {
				// load the destination and its coordinates from preferences
				MapViewActivityByDate.flagLabel = prefs.getString("finalDestination", NOT_SET);

				// The coordinates default to 0 when the keys are missing. If the title is no
				// longer in the database, destLat and destLng keep whatever values they had.
				activity.destLat = prefs.getInt("finalDestLat", 0);
				activity.destLng = prefs.getInt("finalDestLng", 0);
			}
		}

		int result = activity.requestRoute() ? SUCCESSFUL : NO_MAP_DATA;

		return result;
	}

	protected void handleLoadResult(Integer result) {
		if (result == SUCCESSFUL) {
			// add the markers
			activity.addMarkers();

			// zoom the map to the locations
			activity.zoomToFit();

			activity.updateSummaryViews();

			// draw the paths
			activity.progressDialog.setMessage(
					activity.getResources().getString(R.string.MapViewDrawing));

			ByDatePathTask pathTask = new ByDatePathTask(activity);
			pathTask.execute(new String[0]);
		}
		else {
			// reportErrors limits retries to one. The first failure raises it to 1 and launches a
			// new task, because an AsyncTask instance can run only once. A second failure shows a
			// toast and finishes the activity.
			if (activity.reportErrors == 0) {
				activity.reportErrors++;

				ByDateLoadTask loadTask = new ByDateLoadTask(activity);
				loadTask.execute(new String[0]);
			}
			else {
				Toast.makeText(activity, activity.getResources()
						.getString(R.string.UnableGenerateMap), Toast.LENGTH_LONG).show();

				activity.finish();
			}
		}
	}

}
