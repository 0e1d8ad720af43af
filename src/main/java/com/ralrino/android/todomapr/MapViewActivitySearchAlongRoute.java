/*
 * Shows a map with the device's position and a destination taken from the launching intent, draws
 * the road route between them, and lets the user search for places along a route. onCreate reads
 * the current fix into the static startLat/startLng in microdegrees (degrees times 1E6), adds a
 * start marker and a destination marker, records the pair through addPoints and starts a
 * SearchPathTask behind a progress dialog. loadRoute fetches a directions JSON for one start/end
 * pair and appends its decoded overview polyline to routePoints. searchAlongRoute routes from the
 * start to a given point, then queries a place search limited to that route's shape and fills the
 * static searchResults list; searchTerm must be set before it runs, since it is URL-encoded there.
 */
package com.ralrino.android.todomapr;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockMapActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapViewActivitySearchAlongRoute extends SherlockMapActivity {

	MapView mapView;
	private MapController mapController;
	private MyLocationOverlay myLocationOverlay;
	private TaskDatabase dbHelper;
	private LocationInfo locationHelper;
	
	/**
	 * startPoints and endPoints are parallel lists: addPoints appends one entry to each, so index
	 * i of both forms one route request.
	 */
	List <GeoPoint> startPoints = new ArrayList<GeoPoint>();
	List <GeoPoint> endPoints = new ArrayList<GeoPoint>();
	/**
	 * Each entry is the decoded polyline of one successful loadRoute call; failed calls add
	 * nothing.
	 */
	List<List<GeoPoint>> routePoints = new ArrayList<List<GeoPoint>>();

	/**
	 * Current position in microdegrees, truncated, written by updateLocation; static, so it is
	 * shared by every instance and outlives this activity. -1 is only the initial value before
	 * updateLocation runs.
	 */
	static int startLat = -1, startLng = -1;
	/**
	 * Destination in plain degrees, unlike the start; the code multiplies by 1E6 wherever both are
	 * combined.
	 */
	static double destLat, destLng;

	Context context;	
	
	ProgressDialog progressDialog;

	int taskCount, failCount;
	
	SingleLocationOverlay markerOverlay;
	List <Overlay> overlays;

	/**
	 * Body of the latest HTTP response read by searchAlongRoute; each request resets it to empty
	 * before reading, and the JSON parse after it reads this field.
	 */
	private String responseText;
	private String destinationName;

	String searchTerm;
	/**
	 * Filled by searchAlongRoute with one entry per returned place whose name lacks "closed".
	 */
	static ArrayList<GeocodedCoordinates> searchResults = new ArrayList<GeocodedCoordinates>();	
	/**
	 * Holds the size searchResults had before the latest search cleared it.
	 */
	int resultCount;

	private AdView adView;
	private AdRequest adRequest;
	
	@Override
	protected boolean isRouteDisplayed() {
		// The map library asks this to know whether route information is shown; this screen always
		// draws one.
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapviewsearchalongroute);
		
		adView = (AdView)this.findViewById(R.id.adView);

		SharedPreferences appPrefs =
	    		getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
		
		// The removeads preference hides the banner; otherwise a new ad request is loaded.
		// onResume repeats the same check, so a changed preference takes effect when the screen
		// comes back.
		if (appPrefs.getBoolean("removeads", false)){
			adView.setVisibility(View.GONE);
		}
		else{
			adRequest = new AdRequest.Builder()
				.build();
		    // Start loading the ad in the background.
			adView.loadAd(adRequest);
			adView.setVisibility(View.VISIBLE);
		}
    	
		dbHelper = new TaskDatabase(this);
		dbHelper.openDatabase();
			
		context = this;
		taskCount = 0;
		failCount = 0;
		
		resultCount = 0;
		// The list is static; results of an earlier screen are not this map's markers.
		searchResults.clear();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		mapView = (MapView) findViewById(R.id.mapView);
		overlays = mapView.getOverlays();
		
	    // The built-in location overlay is added first in the overlay list, before both markers.
	    myLocationOverlay = new MyLocationOverlay(this, mapView);	      
	    mapView.getOverlays().add(myLocationOverlay);	      
	    myLocationOverlay.enableMyLocation();
	    myLocationOverlay.enableCompass();
		mapView.setBuiltInZoomControls(true);

		// Must run before the markers are built, since they read startLat/startLng.
		updateLocation();	      

		Bundle bundle = getIntent().getExtras();
	    
		// Without extras no markers, no route request and no dialog are made; the map shows only
		// the location overlay.
		if(bundle != null){
			// A missing key reads as 0.0.
			destLat = bundle.getDouble("toLat"); 
			destLng = bundle.getDouble("toLng");
	
			destinationName = bundle.getString("destination");
			
			// *** Add Current Location Marker ***
			
			GeoPoint currentLocation = new GeoPoint(startLat, startLng);
			
			// The drawable is looked up by name at run time; getIdentifier returns 0 when no such
			// resource exists, and getDrawable then throws.
			int drawableId = getResources().getIdentifier("icon_maptasks_start", "drawable", getPackageName());			
	        // The snippet is "startLat|startLng" in microdegrees; at 52.5 and 13.25 degrees it
	        // reads "52500000|13250000".
	        OverlayItem currentLocationOverlayItem = new OverlayItem(currentLocation, getResources().getString(R.string.MyLocation), startLat + "|" + startLng);
	        
			Drawable markerDrawable = getResources().getDrawable(drawableId);
	 
			// Each marker gets its own overlay; the field keeps only the last one, the
			// destination.
			markerOverlay = new SingleLocationOverlay(markerDrawable, context);
			markerOverlay.addItem(currentLocationOverlayItem);
			overlays.add(markerOverlay);
	
			// *** Add Destination Location Marker ***
	
			GeoPoint destinationLocation = new GeoPoint((int)(destLat * 1E6), (int)(destLng * 1E6));
			
			drawableId = getResources().getIdentifier("flag_map", "drawable", getPackageName());			
	        // The snippet holds the start and the destination as "startLat|startLng|latE6|lngE6",
	        // as the Directions button reads it. The int cast truncates toward zero, matching the
	        // GeoPoint above.
	        OverlayItem OverlayItemDestinationLocation = new OverlayItem(destinationLocation, destinationName, startLat + "|" + startLng + "|" + (int)(destLat * 1E6) + "|" + (int)(destLng * 1E6));

			markerDrawable = getResources().getDrawable(drawableId);
			
			markerOverlay = new SingleLocationOverlay(markerDrawable, context);
			markerOverlay.addItem(OverlayItemDestinationLocation);
			overlays.add(markerOverlay);
		
			// Indeterminate and not cancelable by the user. The start is turned back into degrees
			// for addPoints, which multiplies again by 1E6, so the stored start point equals
			// startLat/startLng.
			progressDialog = ProgressDialog.show(MapViewActivitySearchAlongRoute.this, getResources().getString(R.string.MapViewDrawing), getResources().getString(R.string.MapViewDrawing), true, false);

			// Add route points to list of routes to draw
			addPoints((double)startLat / 1E6, (double)startLng / 1E6, destLat ,destLng);
			
			// Draw new route
			new SearchPathTask(this).execute();
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {

		getSupportMenuInflater().inflate(R.menu.mapviewsearchalongroute_menu, menu);

		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		boolean returnVal;
		
		if (item.getItemId() == android.R.id.home) {
			finish();
			returnVal = true;
		}
		else if (item.getItemId() == R.id.mapviewsearchalongroute_menu_traffic) {
            // The current title decides the action: when it equals the literal text, traffic is
            // switched on and the title becomes the hide string; any other title switches traffic
            // off and sets the show string.
            if (item.getTitle().equals("Show Traffic")) {
            	item.setTitle(getResources().getString(R.string.HideTraffic));
            	mapView.setTraffic(true);
            } 
            else{
            	item.setTitle(getResources().getString(R.string.ShowTraffic));
            	mapView.setTraffic(false);
            }
			returnVal = true;
		}
		else if (item.getItemId() == R.id.mapviewsearchalongroute_menu_search) {
	        // The OK listener receives both this activity and the text field; the cancel listener
	        // receives only the activity.
	        AlertDialog.Builder alert = new AlertDialog.Builder(this);
	        
	        alert.setTitle(getResources().getString(R.string.EnterSearchTerm));
	        
	        final EditText linkInput = new EditText(this);
	        alert.setView(linkInput);

	        linkInput.setText("");
	        
	        alert.setPositiveButton(getResources().getString(R.string.OK), new SearchClickListener(this, linkInput));
	        alert.setNegativeButton(getResources().getString(R.string.Cancel), new CancelClickListener(this));
	        alert.show();		
		
			returnVal = true;
		}
		else {
			returnVal = super.onOptionsItemSelected(item);
		}
		
		return returnVal;
	}

	/**
	 * Centres and zooms the map so the start and destination both fit. Bounds begin at the
	 * opposite extremes in microdegrees so the first point replaces them. Example: start
	 * 52000000/13000000 and destination 52400000/13600000 give centre 52200000/13300000 and spans
	 * 400000 and 600000, padded to 420000 and 630000.
	 */
	final void zoomToRoute(){

		int minLat = 90000000;
		int maxLat = -90000000;
		int minLng = 180000000;
		int maxLng = -180000000;
		
		List <GeoPoint> zoomPoints = new ArrayList<GeoPoint>();
		
		zoomPoints.add(new GeoPoint(startLat, startLng));
		zoomPoints.add(new GeoPoint((int)(destLat * 1E6), (int)(destLng * 1E6)));
		
		for (GeoPoint point : zoomPoints) {
			maxLat = Math.max(maxLat, point.getLatitudeE6());
			minLng = Math.min(minLng, point.getLongitudeE6());
			minLat = Math.min(minLat, point.getLatitudeE6());
			maxLng = Math.max(maxLng, point.getLongitudeE6());
		}

		// Integer midpoint; the sums stay within int range because latitudes are at most 90000000
		// and longitudes 180000000 in magnitude.
		GeoPoint center = new GeoPoint( (maxLat + minLat)/2, (maxLng + minLng)/2 );
		
		int latSpan = maxLat - minLat, lngSpan = maxLng - minLng;

		// Pad the span by 5% so the markers are not on the map edge
		latSpan = (int)(Math.abs(latSpan) * 1.05);
		lngSpan = (int)(Math.abs(lngSpan) * 1.05);
		
		mapController = mapView.getController();
		mapController.animateTo(center);
		mapController.zoomToSpan(latSpan, lngSpan);
	}	

	/**
	 * Converts both ends from degrees to microdegrees by truncating casts and appends them to the
	 * parallel start and end lists.
	 */
	private void addPoints(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude) {

		GeoPoint start = new GeoPoint((int) (fromLatitude * 1E6), (int) (fromLongitude * 1E6));
		GeoPoint end = new GeoPoint((int) (toLatitude * 1E6), (int) (toLongitude * 1E6));
	
		startPoints.add(start);
		endPoints.add(end);
	}
	
	/**
	 * Requests directions from start to end and appends the first route's encoded overview
	 * polyline, decoded to GeoPoints by AppSettings.decodePolyline, to routePoints. Returns 0 on
	 * success and 998 when the request or the JSON handling fails.
	 */
	final int loadRoute(final GeoPoint start, final GeoPoint end, final int taskId) {

		int returnVal;
		HttpClient httpclient = null;
		InputStream instream = null;
		
		try {

		    // Coordinates are sent in degrees, converted back from microdegrees; 52500000 becomes
		    // "52.5".
		    String url = "http://maps.googleapis.com/maps/api/directions/json?origin=" + Double.toString((double) start.getLatitudeE6() / 1.0E6) + "," + Double.toString((double) start.getLongitudeE6() / 1.0E6) + "&destination=" + Double.toString((double) end.getLatitudeE6() / 1.0E6) + "," + Double.toString((double) end.getLongitudeE6() / 1.0E6) + "&sensor=false";
		    
		    httpclient = new DefaultHttpClient();
		    
		    // Prepare a request object
		    HttpGet httpget = new HttpGet(AppSettings.serviceUrl(url));

		    // Execute the request
		    HttpResponse response;

	        // Blocks until the response arrives.
	        response = httpclient.execute(httpget);

		    // Get hold of the response entity
		    HttpEntity entity = response.getEntity();

	        // A Simple JSON Response Read
	        instream = entity.getContent();
	        
	        String result = "";
	        
	        // Read as ISO-8859-1 with an 8-character buffer; each line is re-joined with a
	        // newline.
	        BufferedReader reader = new BufferedReader(new InputStreamReader(instream, "iso-8859-1"), 8);
	        StringBuilder sb = new StringBuilder();
	        
	        String line = null;
	        while ((line = reader.readLine()) != null) {
	            sb.append(line + "\n");
	        }

            // Closed here on success; the finally block closes it again when an exception skips
            // this line.
            instream.close();
            reader.close();
            
        	result = sb.toString();
	        
	        JSONObject json = new JSONObject(result);

	        // Only the first route is used; an empty routes array makes getJSONObject(0) throw
	        // JSONException, which yields 998.
	        JSONArray routes = json.getJSONArray("routes");
	        JSONObject routesFirst = routes.getJSONObject(0);
	        JSONObject overviewPolyline = routesFirst.getJSONObject("overview_polyline");
	        String encodedStr = overviewPolyline.getString("points");

		    List<GeoPoint> decodedPolyline = AppSettings.decodePolyline(encodedStr);		
		    
		    // routePoints gets an entry only on success, so a failed call leaves the list
		    // unchanged.
		    routePoints.add(decodedPolyline);		 	
	        
	        returnVal = 0;

		} catch (IOException e) {
			returnVal = 998;
		} catch (JSONException e) {
			returnVal = 998;
		} finally {
			if (instream != null) {
				try {
					instream.close();
				} catch (IOException e) {
				}
			}
			// Shutting down the connection manager releases the client's connections on both
			// success and failure.
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}		
		
		return returnVal;
	}	

	/**
	 * Runs three steps: gets a route from the current position to (searchLat, searchLng), turns
	 * its shape points into JSON array text, then asks a place search for searchTerm along that
	 * route, keeping each result whose display name lacks "closed". Returns false as soon as any
	 * network or parse step fails, leaving searchResults empty or partly filled; true means the
	 * list holds the kept results, possibly none.
	 */
	protected boolean searchAlongRoute(double searchLat, double searchLng){
		
		// **************************
		// * Compute the route
		// **************************
		
		URL routeRequest;
		
		// Records the previous search's count before the list is emptied.
		resultCount = searchResults.size();
		searchResults.clear();
		
		try {
		    
			StringBuilder sb = new StringBuilder();

			sb.append("http://open.mapquestapi.com/directions/v1/route?");
			sb.append("key=YOUR_MAPQUEST_API_KEY&");
			sb.append("generalize=500");
			// The start goes in degrees, converted from the static microdegree fields; the target
			// is already in degrees.
			sb.append("&from=" + ((double) startLat / 1.0E6) + "," + ((double) startLng / 1.0E6));
			sb.append("&to=" + String.valueOf(searchLat) + "," + String.valueOf(searchLng));
			
			String url = sb.toString();
			
			routeRequest = new URL(AppSettings.serviceUrl(url));

	        URLConnection urlConnection = routeRequest.openConnection();
	        
	        // Waits up to 10 s to connect and 8 s per read; a timeout arrives as
	        // SocketTimeoutException and returns false.
	        urlConnection.setConnectTimeout(10000);
	        urlConnection.setReadTimeout(8000);

	        BufferedReader br = null;
            br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));       
            
            StringBuilder stringBuilder = new StringBuilder();
            responseText = "";
            
            String lineParsed;
            
            try {
                // Lines are joined without separators; responseText is reassigned after each line,
                // so it holds the whole body once the loop ends.
                while((lineParsed = br.readLine()) != null) {
                    stringBuilder.append(lineParsed);
                    responseText = stringBuilder.toString();
                }
            } finally {
                br.close();
            }

	        
        } catch (SocketTimeoutException e) {
        	return false;
		} catch (MalformedURLException e) {
			return false;
		} catch (IOException e) {
			return false;
        }

		// ********************************************
		// * Extract points from routing response
		// ********************************************

		String routePoints;
		
		try {
			JSONObject mainObject = new JSONObject(responseText);
			JSONObject shapeObject = mainObject.getJSONObject("route");
			shapeObject =  shapeObject.getJSONObject("shape");
			JSONArray shapePoints = shapeObject.getJSONArray("shapePoints");
			
			// The array is passed on as its JSON text, for example "[52.5,13.25]", to become the
			// route parameter of the search.
			routePoints = shapePoints.toString();
			
        } catch (JSONException e) {
        	return false;
        } catch (NumberFormatException e){
        	return false;
        }
		
		// **************************************************
		// * Compute the locations along the route
		// **************************************************

		URL searchRequest;
		
		try {
					
			StringBuilder sb = new StringBuilder();

			sb.append("http://open.mapquestapi.com/nominatim/v1/search.php?");
			sb.append("format=json");
			sb.append("&bounded=1");
			// Both the term and the route text are UTF-8 URL-encoded, since the route text
			// contains brackets and commas.
			sb.append("&q=" + URLEncoder.encode(searchTerm, "UTF-8"));
			sb.append("&routewidth=0.5");
			sb.append("&route=" + URLEncoder.encode(routePoints, "UTF-8"));
			
			String url = sb.toString();

			searchRequest = new URL(AppSettings.serviceUrl(url));

	        URLConnection urlConnection = searchRequest.openConnection();
	        
	        urlConnection.setConnectTimeout(10000);
	        urlConnection.setReadTimeout(8000);

	        BufferedReader br = null;
            br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));       
            
            StringBuilder stringBuilder = new StringBuilder();
            
            responseText = "";
            String lineParsed;
            
            try {
                while((lineParsed = br.readLine()) != null) {
                    stringBuilder.append(lineParsed);
                    responseText = stringBuilder.toString();
                }
            } finally {
                br.close();
            }

	        
        } catch (SocketTimeoutException e) {
        	return false;
		} catch (MalformedURLException e) {
			return false;
		} catch (IOException e) {
			return false;
        }

		// ********************************************
		// * Extract location from search response
		// ********************************************
		
		try {
			GeocodedCoordinates result;
			String entryName[];
			
			// The search answer is a top-level JSON array, unlike the route answer's object; any
			// other body throws JSONException and returns false.
			JSONArray searchPoints = new JSONArray(responseText);
			
			for (int i = 0; i < searchPoints.length(); i++){
				JSONObject jsonPoint = searchPoints.getJSONObject(i);

				// The "closed" check ignores case. The name kept is the text before the first
				// comma, so "Bakery, High Street, Town" gives "Bakery".
				if (!jsonPoint.get("display_name").toString().toLowerCase().contains("closed")){
					entryName = jsonPoint.get("display_name").toString().split(",");
					
					// Only name and coordinates are filled; the other fields are empty strings. A
					// missing or non-numeric lat or lon throws JSONException and ends the loop
					// with false.
					result = new GeocodedCoordinates(entryName[0], "", 
							Double.valueOf(jsonPoint.getDouble("lat")), Double.valueOf(jsonPoint.getDouble("lon")),	
							"", "");				

					searchResults.add(result);
				}
			}
			
        } catch (JSONException e) {
        	return false;
        } catch (NumberFormatException e){
        	return false;
        }

		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
        // The position fields are refreshed, but markers already built keep the coordinates read
        // in onCreate.
        updateLocation();

        myLocationOverlay.enableMyLocation();
        myLocationOverlay.enableCompass();
        mapView.invalidate();
        
		adView = (AdView)this.findViewById(R.id.adView);

		SharedPreferences appPrefs =
	    		getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
		
		if (appPrefs.getBoolean("removeads", false)){
			adView.setVisibility(View.GONE);
		}
		else{
			adRequest = new AdRequest.Builder()
				.build();
		    // Start loading the ad in the background.
			adView.loadAd(adRequest);
			adView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		// Location and compass updates stop while paused; onResume turns them back on.
		myLocationOverlay.disableMyLocation();
		myLocationOverlay.disableCompass();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		adView.destroy();

		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Gated by the stats setting; onStop checks the same setting before its matching call.
		if (AppSettings.isStatsEnabled(this))
			com.a.a.e.a(this, "YOUR_ANALYTICS_API_KEY");
	}

	@Override
	protected void onStop() {
		if (AppSettings.isStatsEnabled(this))
			com.a.a.e.a(this);
		super.onStop();
	}

	/**
	 * Asks the location library to refresh, then stores its last known fix in microdegrees with
	 * truncating casts; 52.5 becomes 52500000.
	 */
	private void updateLocation() {
		// Get current location
    	
		locationHelper = new LocationInfo(this);
		locationHelper.refresh(this);
		
		startLat = (int) (locationHelper.lastLat * 1e6);
		startLng = (int) (locationHelper.lastLong * 1e6);
	}

}
