/*
 * Runs a search along the route in the background, using the activity's static destination
 * coordinates. On the UI thread it replaces the previous search's markers with one marker per
 * result. Results are read from the activity's static searchResults list. The markers removed are
 * the last resultCount overlays, so resultCount must hold the number of overlays the previous
 * search added. Empty results and failed searches each show a toast, and the progress dialog is
 * dismissed in every case.
 */
package com.ralrino.android.todomapr;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

class SearchResultsTask extends AsyncTask<String, Void, Integer> {

	private static final int SUCCESSFUL = 0;
	private static final int SEARCH_FAILED = 1;

	private final MapViewActivitySearchAlongRoute activity;

	SearchResultsTask(MapViewActivitySearchAlongRoute activity) {
		this.activity = activity;
	}

	@Override
	protected Integer doInBackground(String... params) {
		return searchPlaces(params);
	}

	@Override
	protected void onPostExecute(Integer result) {
		showSearchResults(result);
	}

	protected Integer searchPlaces(String... params) {
		boolean success = activity.searchAlongRoute(
				MapViewActivitySearchAlongRoute.destLat, MapViewActivitySearchAlongRoute.destLng);

		if (success) {
			return SUCCESSFUL;
		}
		else {
			return SEARCH_FAILED;
		}
	}

	protected void showSearchResults(Integer result) {
		if (result == SUCCESSFUL) {
			// A successful search can still return no places; that case goes to the else branch,
			// which shows a toast.
			if (MapViewActivitySearchAlongRoute.searchResults.size() > 0) {
				// increase number of searches
				activity.failCount++;

				// Removes the previous search's markers, the last resultCount overlays. It walks
				// down from the end so that each removal leaves the lower indices where they are.
				if (activity.failCount > 0) {
					// remove the existing place markers
					int keep = activity.mapView.getOverlays().size() - activity.resultCount;
					for (int j = activity.mapView.getOverlays().size()-1; j >= keep; j--) {
						activity.mapView.getOverlays().remove(j);
					}
				}

				// add the results as location markers
				for (int i=0; i<MapViewActivitySearchAlongRoute.searchResults.size(); i++) {
					String name = MapViewActivitySearchAlongRoute.searchResults.get(i).getName();
					// Degrees are scaled to microdegrees for GeoPoint, and the int cast truncates
					// toward zero. For example, 1.5 becomes 1500000, and about -0.0000015 becomes
					// -1 rather than -2.
					int latitude = (int) (MapViewActivitySearchAlongRoute.searchResults.get(i).getLatitude()*1E6);
					int longitude = (int) (MapViewActivitySearchAlongRoute.searchResults.get(i).getLongitude()*1E6);
					GeoPoint point = new GeoPoint(latitude, longitude);
					// The item's snippet packs the start coordinates and this result's microdegree
					// coordinates into one pipe-separated string, in the order
					// startLat|startLng|lat|lng.
					OverlayItem overlayItem = new OverlayItem(point, name,
							MapViewActivitySearchAlongRoute.startLat + "|" +
									MapViewActivitySearchAlongRoute.startLng + "|" +
									latitude + "|" + longitude);
					
					// The drawable is looked up by name at runtime; getIdentifier returns 0 when
					// no drawable has that name.
					int resId = activity.getResources().getIdentifier("map_pin_new_noshadow", "drawable", activity.getPackageName());
					Drawable d = activity.getResources().getDrawable(resId);
					// Each result gets its own single-item overlay, so n results add n overlays.
					// The count-based removal of earlier markers depends on this one-to-one match.
					activity.markerOverlay = new SingleLocationOverlay(d, activity.context);
					activity.markerOverlay.addItem(overlayItem);

					activity.overlays.add(activity.markerOverlay);
				}

				activity.mapView.invalidate();
			}
			else {
				Toast.makeText(activity, activity.getResources().getString(
						R.string.NoResults), Toast.LENGTH_LONG).show();

				// With resultCount at zero there are no earlier markers to remove, so the search
				// counter is reset instead.
				if (activity.resultCount == 0) {
					activity.failCount = 0;
				}
				else {
					// Uses the same top-down removal of the previous search's markers.
					int keep = activity.mapView.getOverlays().size() - activity.resultCount;
					for (int k = activity.mapView.getOverlays().size()-1; k >= keep; k--) {
						activity.mapView.getOverlays().remove(k);
					}
				}
			}
		}
		else {
			// A failed search only shows a toast and leaves any existing markers in place.
			Toast.makeText(activity, activity.getResources().getString(
					R.string.MapViewUnableConnect), Toast.LENGTH_LONG).show();
		}

		// Runs for every result. An IllegalArgumentException from a detached dialog window is
		// ignored.
		try {
			activity.progressDialog.dismiss();
		} catch (IllegalArgumentException e) {
			// the dialog's window is no longer attached
		}
	}

}
