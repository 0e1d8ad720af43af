package com.ralrino.android.todomapr;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;

import java.text.DecimalFormat;

/**
 * Computes the route off the UI thread, then draws it and fills the summary labels on the UI
 * thread. Result codes match the other map tasks: 0 is success and 998 means no usable route data.
 */
class MapViewRouteTask extends AsyncTask<String, Void, Integer> {

	private static final int SUCCESSFUL = 0;
	private static final int NO_MAP_DATA = 998;
	private static final int OPERATION_TIME_OUT = 999;

	private final MapViewActivity activity;

	MapViewRouteTask(MapViewActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Integer doInBackground(String... params) {
		return calculateRoute(params);
	}

	@Override
	protected void onPostExecute(Integer result) {
		showRouteResult(result);
	}

	/**
	 * Builds activity.waypoints in a fixed order: the start point, then the stops, then the final
	 * destination last.
	 */
	protected Integer calculateRoute(String... params) {
		activity.loadStops();

		if (activity.hasFinalDestination) {
			SharedPreferences sharedPrefs = PreferenceManager
					.getDefaultSharedPreferences(activity.getBaseContext());

			// Keys that are not stored read as 0.
			activity.finalLatE6 = sharedPrefs.getInt("finalDestLat", 0);
			activity.finalLngE6 = sharedPrefs.getInt("finalDestLng", 0);
		}

		// if the user did not select a destination, then we should automatically
		// create a destination based on the farthest point from the starting point
		if (!activity.hasFinalDestination) {
			// determine the farthest point
			GeoPoint fartherstPoint = activity.findFarthestStop();

			// With no stops there is no farthest point, so the final coordinates keep whatever
			// values they already held.
			if (fartherstPoint != null) {
				// set the final latitude and longitude to the farthest point
				activity.finalLatE6 = fartherstPoint.getLatitudeE6();
				activity.finalLngE6 = fartherstPoint.getLongitudeE6();
			}
		}

		// waypoints includes the final destination (in the last position) and all of
		// the stops along the route.
		// this list ensures that the final destination is in the last position
		activity.waypoints.clear();

		// add the start point as the first position
		activity.waypoints.add(new GeoPoint(MapViewActivity.startLatE6,
				MapViewActivity.startLngE6));

		// populate the waypoints list with stops 
		for (GeoPoint p : activity.stops) {
			// A stop at the destination's point is dropped; the destination is added last.
			if (!(p.getLatitudeE6() == activity.finalLatE6
					&& p.getLongitudeE6() == activity.finalLngE6)) {
				activity.waypoints.add(p);
			}
		}

		// add the final destination point as the last position
		activity.waypoints.add(new GeoPoint(activity.finalLatE6, activity.finalLngE6));

		int locationCount = activity.stopsCursor.getCount();

		Integer result = SUCCESSFUL;

		// When the stops cursor is empty, no route is requested and the result stays SUCCESSFUL.
		if (locationCount > 0) {
			boolean success = activity.requestOptimizedRoute();

			// The request must succeed and also produce at least one ordered stop; anything else
			// becomes NO_MAP_DATA.
			if (!activity.orderedStops.isEmpty() && success) {
				result = SUCCESSFUL;
			} else {
				result = NO_MAP_DATA;
			}
		}

		return result;
	}

	/**
	 * Each failure retries once with a fresh task. errorReportingLevel counts that retry, so a
	 * second failure shows a message and finishes the activity.
	 */
	protected void showRouteResult(Integer result) {
		// on an error, retry once and then report the error
		if (result == OPERATION_TIME_OUT) {
			if (activity.errorReportingLevel == 0) {
				activity.errorReportingLevel++;

				MapViewRouteTask route = new MapViewRouteTask(activity);
				route.execute(new String[0]);
			}
			else {
				Toast.makeText(activity, activity.getResources().
						getString(R.string.OperationTimedOut), Toast.LENGTH_LONG).show();
				activity.finish();
			}
			return;
		}
		else if (result == NO_MAP_DATA) {
			// try again
			if (activity.errorReportingLevel == 0) {
				activity.errorReportingLevel++;

				MapViewRouteTask route = new MapViewRouteTask(activity);
				route.execute(new String[0]);
			}
			else {
				Toast.makeText(activity, activity.
						getResources().getString(R.string.MapViewNoMapData),
						Toast.LENGTH_LONG).show();
				activity.finish();
			}
			return;
		}
		else {
			// if we have stop markers available to display, then...
			if (activity.orderedStops.size() > 0) {
				// add a pin for all of the stops 
				int response = activity.addStopOverlays();
				
				if (response != SUCCESSFUL) {
					// try again
					if (activity.errorReportingLevel == 0) {
						activity.errorReportingLevel++;

						MapViewRouteTask route = new MapViewRouteTask(activity);
						route.execute(new String[0]);
					}
					else {
						Toast.makeText(activity, activity.
								getResources().getString(R.string.MapViewUnableConnect),
								Toast.LENGTH_LONG).show();
						activity.finish();
					}
					return;
				}
				
				// zoom the map to fit the stops
				activity.zoomToFitStops();

				// get references to the summary labels
				TextView methodText = (TextView) activity.findViewById(R.id.txtMappedMethod);
				TextView distanceText = (TextView) activity.findViewById(R.id.txtMappedDistance);
				TextView timeText = (TextView) activity.findViewById(R.id.txtMappedTime);
				TextView fuelText = (TextView) activity.findViewById(R.id.txtMappedFuel);

				// get units of measure from preferences and format units appropriately
				String distance;
				String volume;

				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
				activity.unitPreference = sharedPrefs.getString("unit", "1");

				// Unit preference "3" means kilometres and litres, "1" (the default) means miles
				// and gallons, and "2" means miles and litres.
				if (activity.unitPreference.equals("3")) {
					activity.distanceUnit = "k";
				}
				else {
					activity.distanceUnit = "m";
				}

				if (activity.distanceUnit.equals("m") && activity.unitPreference.equals("1")) {
					distance = " mi";
					volume = " gal";
				}
				else if (activity.distanceUnit.equals("m") && activity.unitPreference.equals("2")) {
					distance = " mi";
					volume = " L";

					// fuelUsed arrives in gallons and may use a decimal comma, which parseDouble
					// rejects, so commas become dots first. For example, "2,5" gives 2.5 ×
					// 3.78541178 = 9.4635..., which is shown as "9.46". DecimalFormat follows the
					// default locale, so the output may contain a comma again.
					if (activity.fuelUsed != null) {
						// convert gallons to L
						double convertedVolume = Double.parseDouble(
								activity.fuelUsed.replace(",", ".")) * 3.78541178;
						DecimalFormat df = new DecimalFormat("#.##");
						activity.fuelUsed = df.format(convertedVolume);
					}
				}
				else {
					distance = " km";
					volume = " L";

					// This is the same gallon-to-litre conversion as the miles-and-litres case.
					if (activity.fuelUsed != null) {
						// convert gallons to L
						double convertedVolume = Double.parseDouble(
								activity.fuelUsed.replace(",", ".")) * 3.78541178;
						DecimalFormat df = new DecimalFormat("#.##");
						activity.fuelUsed = df.format(convertedVolume);
					}
				}

				if (activity.tripDb.countIncompleteTopLevel() > 0) {
					// Distance, time and fuel are filled only when both fuel and time are known;
					// otherwise only the method label is set.
					if (activity.fuelUsed != null && activity.formattedTime != null) {
						methodText.setText(activity.getResources().getString(R.string.OptimalPath1));
						distanceText.setText(activity.formattedDistance + distance);
						timeText.setText(activity.formattedTime);
						fuelText.setText(activity.fuelUsed + volume);
					}
					else {
						methodText.setText(activity.getResources().getString(R.string.OptimalPath1));
					}
				}
				else {
					if (activity.fuelUsed != null && activity.formattedTime != null) {
						methodText.setText(activity.getResources().getString(R.string.OptimalPath1));
						distanceText.setText(activity.formattedDistance + distance);
						timeText.setText(activity.formattedTime);
						fuelText.setText(activity.fuelUsed + volume);
					}
					else {
						methodText.setText(activity.getResources().getString(R.string.OptimalPath1));
					}
				}
			}
			else {
				// With no ordered stops, a direct segment to the chosen destination is drawn and
				// RouteFetchTask fetches its directions.
				if (activity.hasFinalDestination) {
					// display the direct route to final destination
					activity.addSegment(MapViewActivity.startLatE6,
							MapViewActivity.startLngE6, activity.finalLatE6,
							activity.finalLngE6);

					// update the pending point
					activity.pendingPoint = new GeoPoint(activity.finalLatE6,
							activity.finalLngE6);

					// read the unit preference
					SharedPreferences sharedPrefs = PreferenceManager
							.getDefaultSharedPreferences(activity);
					activity.unitPreference = sharedPrefs.getString("unit", "1");

					if (activity.unitPreference.equals("3")) {
						activity.distanceUnit = "k";
					}
					else {
						activity.distanceUnit = "m";
					}

					RouteFetchTask routeFetch = new RouteFetchTask(activity);
					routeFetch.execute(new String[0]);
				}
			}
		}

		// This runs for every result that did not retry or finish above.
		activity.progressDialog.setMessage(activity.getResources().
				getString(R.string.MapViewDrawing));
		RoutePathTask pathTask = new RoutePathTask(activity);
		pathTask.execute(new String[0]);
	}

}
