/*
 * Fetches a route summary from a directions web service on a background thread, then on the UI
 * thread places destination and start markers and fills the route text views. fetchRoute writes
 * fuelUsed, totalDistance and formattedTime into the activity, and showRouteInfo reads them back,
 * so those activity fields carry data between the two phases. A result of 0 means success, while
 * 998 stands for any network or JSON failure, and then nothing is drawn.
 */
package com.ralrino.android.todomapr;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class asynchronously retrieves and displays optimal path data.
 */
class RouteFetchTask extends AsyncTask<String, Integer, Integer> {
		
	final MapViewActivity activity;
	
	RouteFetchTask(MapViewActivity activity) {
			this.activity = activity;
		}

	protected Integer doInBackground(String... args) {
		return fetchRoute(args);
	}
	
	protected void onPostExecute(Integer result) {
		showRouteInfo(result);
	}
	
	/**
	 * Runs on background thread to avoid blocking GUI by fetching directions synchronously.
	 * 
	 * @param args any arguments passed to this method
	 * 
	 * @return an integer indicating success or failure for retrieving the directions in question
	 */
	protected Integer fetchRoute(String... args) {
		String path;
		// Coordinates are kept as integer microdegrees, and dividing by 1000000.0 gives decimal
		// degrees, so 40712800 becomes 40.7128. The start pair comes first, then &to= and the
		// destination pair.
		path = MapViewActivity.startLatE6 / 1000000.0 + "," + MapViewActivity.startLngE6 / 1000000.0 + "&to=" + 
				activity.finalLatE6 / 1000000.0 + "," + activity.finalLngE6 / 1000000.0;
		
		path = path.replaceAll(" ", "%20");
		path = path.replaceAll("'", "%27");
		
		try {
			// A unitPreference of "3" requests kilometres ("k"), and any other value requests
			// miles ("m").
			URL url = new URL(AppSettings.serviceUrl("http://open.mapquestapi.com/directions/v1/route?key=YOUR_MAPQUEST_API_KEY&outFormat=json&unit=" + (activity.unitPreference.equals("3") ? "k" : "m") + "&from=" + path));
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(8000);

			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line, json = "";

			try {
				while ((line = rd.readLine()) != null) {
					json += line + "\n";
				}
			} finally {
				rd.close();
			}
			
			// A missing route object or missing field throws JSONException and yields 998, and any
			// field already assigned before the failure stays set on the activity.
			try {
				JSONObject jsonResults = new JSONObject(json);
				JSONObject route = jsonResults.getJSONObject("route");
				activity.fuelUsed = route.getString("fuelUsed");
				activity.totalDistance = route.getString("distance");
				activity.formattedTime = route.getString("formattedTime");
			} catch (JSONException e) {
				return 998;
			}
		} catch (SocketTimeoutException e) {
			return 998;
		} catch (MalformedURLException e1) {
			return 998;
		} catch (IOException e2) {
			return 998;
		}

		return 0;
	}
	
	/**
	 * Displays the requested route's information in the GUI, after loading into the mapview.
	 * 
	 * @param result an integer indicating whether or not the operation's result was successful
	 */
	protected void showRouteInfo(Integer result) {
		if (result == 0) {
			// Rounds to at most two decimals, so "12.3456" becomes "12.35" and "3.0" becomes "3".
			activity.fuelUsed = new DecimalFormat("#.##").format(Double.parseDouble(activity.fuelUsed));
			activity.formattedDistance = new DecimalFormat("#.##").format(Double.parseDouble(activity.totalDistance));

			// The title is an underscore, then the destination name with plus signs turned into
			// spaces, then "~ ~ ". The snippet holds the four microdegree coordinates separated by
			// commas.
			String itemName = "_";
			itemName += activity.finalDestinationName.replaceAll("\\+", " ");
			itemName += "~ ~ ";
			String itemSnippet = MapViewActivity.startLatE6 + "," + MapViewActivity.startLngE6 + "," + activity.finalLatE6 + "," + activity.finalLngE6;
			
		    activity.currentMarker = new MarkerOverlay(activity.getResources().getDrawable(activity.getResources().getIdentifier("flag_map", 
		    		"drawable", activity.context.getPackageName())), activity.context); // Create overlay for pins
	
		    OverlayItem mapMarker = new OverlayItem(activity.pendingPoint, itemName, itemSnippet);
			
		    activity.currentMarker.addItem(mapMarker);
				
		    activity.overlays.add(activity.currentMarker);
		    
		    GeoPoint start = new GeoPoint(MapViewActivity.startLatE6, MapViewActivity.startLngE6);
		    OverlayItem mapMarkerStart = new OverlayItem(start, "Starting Location", "");

			// currentMarker is reassigned here, so afterwards it refers to the start-marker
			// overlay, and both overlays remain in activity.overlays.
			activity.currentMarker = new MarkerOverlay(activity.getResources().getDrawable(activity.getResources().getIdentifier("icon_maptasks_start", 
		    		"drawable", activity.context.getPackageName())), activity.context); // Create overlay for pins
			activity.currentMarker.addItem(mapMarkerStart);
			activity.overlays.add(activity.currentMarker);
			    

			activity.loadPreferences();

			final TextView method = (TextView) activity.findViewById(R.id.txtMappedMethod);
			final TextView distance = (TextView) activity.findViewById(R.id.txtMappedDistance);
			final TextView duration = (TextView) activity.findViewById(R.id.txtMappedTime);
			final TextView fuel = (TextView) activity.findViewById(R.id.txtMappedFuel);

			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
			// The unit is reread from the default preferences, so the labels follow the current
			// setting and not the one read when the request was built.
			activity.unitPreference = settings.getString("unit", "1");
			String unitString;
			String fuelString;
			
			if (activity.unitPreference.equals("3")) {
				activity.distanceUnit = "k";
			} else {
				activity.distanceUnit = "m";
			}
			
			// "1" shows miles and gallons with fuel as returned, "2" shows miles and litres, and
			// "3" or any other value shows kilometres and litres.
			if (activity.distanceUnit.equals("m") && activity.unitPreference.equals("1")) {
				unitString = " mi";
				fuelString = " gal";
			} else if (activity.distanceUnit.equals("m") && activity.unitPreference.equals("2")) {
				unitString = " mi";
				fuelString = " L";
				
				if (activity.fuelUsed != null) {
					// Commas are replaced first so that a locale-formatted "2,5" parses as 2.5.
					// Multiplying by 3.78541178 converts gallons to litres, giving 9.46.
					double d = Double.parseDouble(activity.fuelUsed.replace(",", "."));
					d = d * 3.78541178;
					DecimalFormat df = new DecimalFormat("#.##"); 
					activity.fuelUsed = df.format(d);
				}
			} else {
				unitString = " km";
				fuelString = " L";
				
				if (activity.fuelUsed != null) {
					double d = Double.parseDouble(activity.fuelUsed.replace(",", "."));
					d = d * 3.78541178;
					DecimalFormat df = new DecimalFormat("#.##"); 
					activity.fuelUsed = df.format(d);
				}
			}

			// Distance, time and fuel are filled only when fuelUsed and formattedTime are both
			// non-null, and otherwise only the method label is set.
			if (activity.tripDb.countIncompleteTopLevel() > 0) {
				if (activity.fuelUsed != null && activity.formattedTime != null) {
					method.setText(activity.getResources().getString(R.string.OptimalPath1));
					distance.setText(activity.formattedDistance + unitString);
					duration.setText(activity.formattedTime);
					fuel.setText(activity.fuelUsed + fuelString);
				} else {
					method.setText(activity.getResources().getString(R.string.OptimalPath1));
				}
			} else {
				if (activity.fuelUsed != null && activity.formattedTime != null) {
					method.setText(activity.getResources().getString(R.string.OptimalPath1));
					distance.setText(activity.formattedDistance + unitString);
					duration.setText(activity.formattedTime);
					fuel.setText(activity.fuelUsed + fuelString);
				} else {
					method.setText(activity.getResources().getString(R.string.OptimalPath1));
				}
			}
		}	
	}
}
