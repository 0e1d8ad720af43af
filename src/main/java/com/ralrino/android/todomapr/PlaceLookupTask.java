package com.ralrino.android.todomapr;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.util.Linkify;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * This class asynchronously handles retrieving location data and then displaying
 * it in a dialog.
 */
class PlaceLookupTask extends AsyncTask<String, Integer, Integer> {
	
	final PlaceOverlay overlay;
	
	PlaceLookupTask(PlaceOverlay overlay) {
		this.overlay = overlay;
	}

	/**
	 * args go unused; the input comes from the overlay's fields.
	 */
	protected Integer doInBackground(String... args) {
		return fetchDetails(args);
	}
	
	protected void onPostExecute(Integer result) {
		showResult(result);
	}
	
	/**
	 * Runs on a background thread in order to avoid looking up location data synchronously.
	 * 
	 * @see AsyncTask
	 * 
	 * @param args any arguments to this function
	 * 
	 * @return an int indicating success or failure of retrieving location data
	 */
	protected Integer fetchDetails(String... args) {		
		// The result is stored on the overlay so that showResult and the click listeners can read
		// it on the main thread.
		overlay.lookupResult = overlay.lookupPlaceDetails(overlay.address);
		
		// Status 1 means the failure marker "999" came back; 0 means a pipe-delimited result.
		if (overlay.lookupResult.equals("999")) {
			return 1;
		}
		
		return 0;
	}
	
	/**
	 * Runs on the main GUI thread to safely display location data.
	 * 
	 * @param result the return status from the fetchDetails method that
	 * indicates success or failure
	 */
	protected void showResult(Integer result) {
		try {
			// An IllegalArgumentException from dismissing a dialog whose window is already gone is
			// ignored, so the result is still shown.
			overlay.progressDialog.dismiss(); // Remove the progress dialog showing during location lookup
		} catch (IllegalArgumentException e) {
		}
		
		overlay.resultDialog = new LocationDialog(LocationsMapViewActivity.appContext); // Create a dialog to display location info
		overlay.resultDialog.setContentView(R.layout.customdialog_select_location);

		TextView locationName = (TextView) overlay.resultDialog.findViewById(R.id.txtLocationName);
		locationName.setTextSize(24);
		TextView locationDetails = (TextView) overlay.resultDialog.findViewById(R.id.txtAddressPhone);
		locationDetails.setTextSize(16);
		ImageView callButton = (ImageView) overlay.resultDialog.findViewById(R.id.btnCall);
		Button selectLocationButton = (Button) overlay.resultDialog.findViewById(R.id.btnSelectLocation);
		selectLocationButton.setTextSize(22);
		TextView source = (TextView) overlay.resultDialog.findViewById(R.id.txtAttributions);
			
		if (overlay.sourceType.equals("MyPlaces")) {
			selectLocationButton.setText(LocationsMapViewActivity.appContext.getResources().getString(R.string.AddToMyPlaces));
		}

		if (result == 1) { // Check lookup return status for success or failure
			Toast.makeText(LocationsMapViewActivity.appContext, LocationsMapViewActivity.appContext.getResources().getString(R.string.OperationTimedOut), 
					Toast.LENGTH_SHORT).show();
			
			if (overlay.isStatsEnabled()) {
				com.a.a.e.a("LocationsMap - Query - Failed");
			}
		} else {
			// Expected field order: name|address|phone|lat|lng.
			overlay.resultParts = overlay.lookupResult.split("\\|");
			
			// Show the stored attribution text
			SharedPreferences appPrefs = LocationsMapViewActivity.appContext.getSharedPreferences("attributions", 0);
			source.setText(appPrefs.getString("attribute", ""));
			Linkify.addLinks(source, Linkify.ALL);
			
			// If fewer fields come back, only the name and address are shown.
			try {
				locationName.setText(overlay.resultParts[0].replaceAll("-.*", ""));
				locationDetails.setText(overlay.resultParts[1].replaceAll(", United States", "") + "\n" + overlay.resultParts[2]);
			} catch (ArrayIndexOutOfBoundsException e) {
				locationName.setText(overlay.resultParts[0].replaceAll("-.*", ""));
				locationDetails.setText(overlay.resultParts[1].replaceAll(", United States", ""));
			}

			selectLocationButton.setOnClickListener(new SelectLocationListener(this));
			
			// With an empty phone field the call button is hidden, not just left without a
			// listener.
			if (!overlay.resultParts[2].equals("")) { // If a phone number exists for this location, enable calling
				callButton.setOnClickListener(new CallButtonListener(this));
			} else {
				callButton.setVisibility(ImageView.INVISIBLE);
			}
			
			overlay.resultDialog.show();
		}
		if (result != 1 && overlay.isStatsEnabled()) { // Log success of API usage if enabled
			com.a.a.e.a("LocationsMap - Query - Success");
		}
		if (overlay.isStatsEnabled()) {
			com.a.a.e.a("PlacesAPI - Query - PlacesLookup");
		}
	}
}
