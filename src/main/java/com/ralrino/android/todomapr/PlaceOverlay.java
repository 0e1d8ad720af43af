package com.ralrino.android.todomapr;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map overlay of place markers. Tapping a marker looks up the place's details
 * and shows them in a dialog.
 */
public class PlaceOverlay extends ItemizedOverlay<OverlayItem> {
	/**
	 * Backing list for createItem and size. Every change to it must be followed by populate().
	 */
	private ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
	private String placeId;
	private TaskDatabase database;
	ProgressDialog progressDialog;
	LocationDialog resultDialog;
	String lookupResult, address, sourceType;
	String[] resultParts;

	/**
	 * boundCenterBottom anchors the marker image at its bottom centre on the point. populate()
	 * runs with no items so the overlay is usable before any addItem call.
	 */
	public PlaceOverlay(Drawable marker) {
		super(boundCenterBottom(marker));
		populate();
	}
	
	/**
	 * Adds a marker to this overlay.
	 */
	public void addItem(OverlayItem item) {
		items.add(item);
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return(items.get(i));
	}

	@Override
	public int size() {
		return(items.size());
	}
	
	/**
	 * Override parent's onTap handler with dialog to display retrieved location data.
	 */
	@Override
		protected boolean onTap(int i) {
			// Titles are pipe-delimited: index 0 is not read here, then address, source type and
			// place id. A title with fewer than four parts throws ArrayIndexOutOfBoundsException.
			String[] title = items.get(i).getTitle().split("\\|"); // Contains attached extras such as source type
			address = title[1];
			sourceType = title[2];
			placeId = title[3];
			
			// Indeterminate, non-cancelable progress dialog. PlaceLookupTask dismisses it when the
			// lookup ends.
			progressDialog = ProgressDialog.show(
					LocationsMapViewActivity.appContext, LocationsMapViewActivity.appContext.getResources().getString(R.string.AddressLookup), 
					LocationsMapViewActivity.appContext.getResources().getString(R.string.LookupDestDetails), true, false);
			
			// The task reads address, sourceType and placeId from these fields, so they must be
			// set before it starts.
			new PlaceLookupTask(this).execute();
			
			return(true);
	}

	/**
	 * Retrieves data about the indicated place using the passed reference id.
	 * 
	 * @param reference the reference identifier used as part of the query
	 * 
	 * @return a pipe-delimited String containing the details about the place
	 */
	String lookupPlaceDetails(String reference) {
		/* DB CODE */
		database = new TaskDatabase(LocationsMapViewActivity.appContext);
		database.openDatabase();
		
		// The cache is keyed by placeId, while the network query uses the reference argument.
		boolean cacheExists = database.hasPlaceCache(placeId);
		
		database.close();
		/* END DB CODE */
		
		if (cacheExists) {
			// Check cache expiration
			database.openDatabase();
			boolean cacheInvalid = database.isPlaceCacheExpired(placeId, System.currentTimeMillis());		
			database.close();
			
			if (!cacheInvalid) { // Return earlier result if cache exists and is still valid
				database.openDatabase();
				
				Cursor c = database.getPlaceCache(placeId);
				c.moveToFirst();
				// Coordinates are cached as microdegrees, e.g. 40712776 / 1000000 gives 40.712776.
				// The field order matches the network result: name|address|phone|lat|lng.
				String s =  c.getString(c.getColumnIndexOrThrow("title")) + "|" + 
						c.getString(c.getColumnIndexOrThrow("location")) + "|" + 
						c.getString(c.getColumnIndexOrThrow("phone_number")) + "|" + 
						(double) c.getInt(c.getColumnIndexOrThrow("locGeocodeLat")) / 1000000 + "|" + 
						(double) c.getInt(c.getColumnIndexOrThrow("locGeocodeLng")) / 1000000;
				
				c.close();
				database.close();
				
				return s;
			} else { // Clear existing expired cache for this entry and query for new results
				database.openDatabase();
				database.deletePlaceCache(placeId);
				database.close();
			}
		}
		
		try {
			URL url = new URL(AppSettings.serviceUrl("https://maps.googleapis.com/maps/api/place/details/json?reference=" + reference + 
					"&sensor=true&key=YOUR_GOOGLE_API_KEY"));
			URLConnection conn = url.openConnection();
			// Connecting waits up to 10 s and each read up to 8 s. A timeout ends in
			// SocketTimeoutException and returns "999".
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(8000);

			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuilder sb = new StringBuilder();

			String line;
			try {
				while ((line = rd.readLine()) != null) {
					sb.append(line);
				}
			} finally {
				rd.close();
			}
			
			String json = sb.toString();
			String resultString;
			
			try {
				JSONObject jsonResults = new JSONObject(json);
				JSONObject locationInfo = jsonResults.getJSONObject("result");
				
				double lat = locationInfo.getJSONObject("geometry").getJSONObject("location").getDouble("lat");
				double lng = locationInfo.getJSONObject("geometry").getJSONObject("location").getDouble("lng");
				String name = locationInfo.getString("name");
				String vicinity = locationInfo.getString("formatted_address");
				String phone = "";
				// formatted_phone_number is optional. Without it phone stays empty, so the third
				// field of the result is blank.
				if (json.contains("formatted_phone_number")) { // If a phone number exists, grab it as well
					phone = locationInfo.getString("formatted_phone_number");
				}
				
				resultString = name + "|" + vicinity + "|" + phone + "|" + lat + "|" + lng;
				
				/* DB CODE */
				database.openDatabase();
				// Only the cached name is trimmed, dropping everything from the first hyphen and
				// any surrounding whitespace, e.g. "Cafe - Main St" becomes "Cafe". resultString
				// keeps the full name.
				name = name.replaceAll("-.*", "");
				name = name.replaceAll("\\s+$", "");
				name = name.replaceAll("^\\s+", "");
				vicinity = vicinity.replaceAll(", United States", "");
				// Truncated to microdegrees, e.g. 40.7127761 becomes 40712776.
				database.insertPlaceCache(name, vicinity, phone, reference, placeId, (int) (lat * 1E6), (int) (lng * 1E6), System.currentTimeMillis());
				database.close();
				/* END DB CODE */
				
			} catch (JSONException e) {
				// "999" is the failure marker that PlaceLookupTask checks for.
				return "999";
			} catch (ArrayIndexOutOfBoundsException e2) {
				return "999";
			}
			
			return resultString;
		} catch (SocketTimeoutException e) {
			return "999";
		} catch (MalformedURLException e3) {
			return "999";
		} catch (IOException e1) {
			return "999";
		} catch (ArrayIndexOutOfBoundsException e2) {
			return "999";
		}
	}
	
	/**
	 * Queries the application-specific default shared preferences to determine if
	 * the user has opted in for usage statistics.
	 * 
	 * @return boolean indicating true if user selected option to provide statistics or
	 * false otherwise 
	 */
	final boolean isStatsEnabled(){
		return PreferenceManager.getDefaultSharedPreferences(LocationsMapViewActivity.appContext)
				.getBoolean("stats", true);
	}
}
