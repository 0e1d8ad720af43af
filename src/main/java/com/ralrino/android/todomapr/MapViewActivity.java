/*
 * Shows the incomplete map tasks for one date on a map, with the start point, numbered stop
 * markers and an optional flagged final destination. onCreate sets up ads, the task database,
 * preferences, the selected date, the location overlay and the start point, then shows a progress
 * dialog and starts MapViewRouteTask. The package-visible steps share state through fields.
 * loadStops fills stops from the database, and requestOptimizedRoute sends waypoints to the
 * MapQuest optimized-route service and fills orderedStops and the trip totals. addStopOverlays
 * turns orderedStops into markers and start/end segment pairs, and fetchDirections appends a
 * decoded Google Directions polyline for one pair. Coordinates are carried as integer microdegrees
 * (degrees times one million) and converted to degrees only for distance math and request URLs.
 */
package com.ralrino.android.todomapr;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.acra.ErrorReporter;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapViewActivity extends SherlockMapActivity {

    /**
     * Replaced on every startLocationTracking call; its last known latitude and longitude become
     * the start point.
     */
    private com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo locationHelper;

    /**
     * Static, so the start point is shared by every instance of this activity; both stay -1 until
     * startLocationTracking first runs.
     */
    static int startLatE6 = -1;
    static int startLngE6 = -1;

    String unitPreference;
    /**
     * Error reports to ACRA and the stored error_* preference keys are written only while this is
     * non-zero; onCreate sets it to 0.
     */
    int errorReportingLevel;

    /**
     * Required by the Maps MapActivity base class; returning true reports that the map is showing
     * route information.
     */
    protected boolean isRouteDisplayed() {
        return true;
    }   

    /**
     * An empty string means today; loadStops and the dialog title both fall back to today's date
     * in that case.
     */
    private static String selectedDate;
    TaskDatabase tripDb;
    private AdView adView;
	private AdRequest adRequest;
    
    ProgressDialog progressDialog;

    /**
     * Held in a field so that onDestroy can close the last cursor that loadStops opened.
     */
    Cursor stopsCursor;
    boolean enabled;
    Context context;

    String distanceUnit;
    MapView mapView;
    List<Overlay> overlays;
    GeoPoint pendingPoint;
    private MyLocationOverlay myLocationOverlay;

    /**
     * stops holds the raw task locations for the date; waypoints is the input list whose indexes
     * the service's locationSequence refers to; orderedStops is waypoints rearranged into the
     * service's visiting order.
     */
    List<GeoPoint> stops = new ArrayList<GeoPoint>();
    List<GeoPoint> waypoints = new ArrayList<GeoPoint>();
    List<GeoPoint> orderedStops = new ArrayList<GeoPoint>();
    /**
     * segmentStarts and segmentEnds are parallel lists, so index i of each forms one leg of the
     * trip.
     */
    List<GeoPoint> segmentStarts = new ArrayList<GeoPoint>();
    List<GeoPoint> segmentEnds = new ArrayList<GeoPoint>();
    /**
     * One decoded polyline per successful fetchDirections call, in call order.
     */
    List<List<GeoPoint>> routePolylines = new ArrayList<List<GeoPoint>>();

    private MapController mapController;
    MarkerOverlay currentMarker;
    
    /**
     * Trip totals from the optimized-route response; fuelUsed and formattedDistance are rounded to
     * at most two decimals.
     */
    String fuelUsed; 
    String formattedTime;
    String totalDistance;
    String formattedDistance;

    /**
     * Filled by loadPreferences; both coordinates are 0 when no final destination is stored.
     */
    boolean hasFinalDestination;
    int finalLatE6;
    int finalLngE6;
    String finalDestinationName;
    
    int lastStatus;
    
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mapview);

        adView = (AdView)this.findViewById(R.id.adView);
        // Getting the package name plus "_preferences" opens the same file as the default shared
        // preferences, so these values are shared with loadPreferences and requestOptimizedRoute.
        SharedPreferences prefs = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
  	    boolean adsRemoved = prefs.getBoolean("removeads", false);
		if (adsRemoved) {
            adView.setVisibility(View.GONE);  // Hide Ad if already removed
        } else {
  		    adRequest = new AdRequest.Builder().build();
  		    adView.loadAd(adRequest);
            adView.setVisibility(View.VISIBLE);
        }        

        context = this;
        // selectedDate is static and may hold a value from an earlier instance, so it is reset
        // before the intent extras are read.
        selectedDate = "";
        distanceUnit = "m";
        unitPreference = "";
        stopsCursor = null;
        enabled = true;
        errorReportingLevel = 0;
        lastStatus = 0;
        
        tripDb = new TaskDatabase(this);
    	
        // Opened here and closed in onDestroy; addStopOverlays and onResume reopen it if it has
        // been closed.
        tripDb.openDatabase();

        // Show Home / Up in the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadPreferences();

        SharedPreferences prefs1 = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
        
     	// Store the selected date passed in, or today's date if none was given
        Bundle extras = getIntent().getExtras();
        // The chosen date is saved under "selectedDate"; when no extras arrive, today's date is
        // saved and selectedDate stays empty.
        if (extras != null) {
            selectedDate = extras.getString("selectedDate");
            SharedPreferences.Editor ed1 = prefs1.edit();
            ed1.putString("selectedDate", selectedDate);
            ed1.commit();
        } else {
            SharedPreferences.Editor ed1 = prefs1.edit();
            ed1.putString("selectedDate", AppSettings.getTodayDate());
            ed1.commit();
   	}

        mapView = (MapView) findViewById(R.id.mapView);
        // This is the map's own overlay list, so markers that addStopOverlays appends to it appear
        // on the map.
        overlays = mapView.getOverlays();

        myLocationOverlay = new MyLocationOverlay(this,mapView);
        mapView.getOverlays().add(myLocationOverlay);
        myLocationOverlay.enableMyLocation();
        myLocationOverlay.enableCompass();

        mapView.setBuiltInZoomControls(true);

        // The start point has to be set before the route task runs, because every distance,
        // segment and bounding box is measured from startLatE6/startLngE6.
        startLocationTracking();
        
        TextView tvMethod = (TextView)findViewById(R.id.txtMappedMethod);
        TextView tvDistM = (TextView)findViewById(R.id.txtMappedDistance);
        TextView tvTimeM = (TextView)findViewById(R.id.txtMappedTime);
        TextView tvFuelM = (TextView)findViewById(R.id.txtMappedFuel);
        TextView tvDistT = (TextView)findViewById(R.id.txtTripDistance);
        TextView tvTimeT = (TextView)findViewById(R.id.txtTripTime);
        TextView tvFuelT = (TextView)findViewById(R.id.txtTripFuel);
        
        tvMethod.setOnClickListener(new DetailsToggleListener(this,tvMethod,tvDistM,tvTimeM,tvFuelM,tvDistT,tvTimeT,tvFuelT));

        // Set date header for route optimization progress dialog
        Calendar cal = Calendar.getInstance();
	    // Calendar.MONTH counts from zero, so 1 is added before padding; the label has the form
	    // YYYY-MM-DD.
	    String today = cal.get(Calendar.YEAR) + "-" + com.ralrino.android.todomapr.AppSettings.padTwoDigits(cal.get(Calendar.MONTH)+1) + "-" + com.ralrino.android.todomapr.AppSettings.padTwoDigits(cal.get(Calendar.DAY_OF_MONTH));
        String selectedDateLabel = selectedDate.equals("") ? today : selectedDate;

        // Indeterminate and not cancelable by the user; onDestroy dismisses it if it is still
        // showing.
        progressDialog = ProgressDialog.show(this, 
                getResources().getString(R.string.MapViewOptimalPath, selectedDateLabel),
                getResources().getString(R.string.MapViewGenerateOptimalPath), true,
                false);

        // Started last, once the date, preferences, database and start point are all in place.
        MapViewRouteTask mrt = new 	MapViewRouteTask(this);
        mrt.execute();
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {    	
		// Inflate the menu; this adds items to the action bar if it is present.
    	getSupportMenuInflater().inflate(R.menu.mapview_menu, menu);
		return true;
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result = true;

    	// The Up button in the action bar closes this screen.
    	if (item.getItemId() == android.R.id.home) {
        	finish();
    	} else if (item.getItemId() == R.id.mapview_menu_traffic) {
            // The current title is compared with the literal text "Show Traffic"; on a match the
            // title switches to the HideTraffic string and the traffic layer is turned on, and
            // otherwise the reverse happens.
            if (item.getTitle().equals("Show Traffic")) {
    	    	item.setTitle(getResources().getString(R.string.HideTraffic));
    	    	mapView.setTraffic(true);
            } else {
        	    item.setTitle(getResources().getString(R.string.ShowTraffic));
        	    mapView.setTraffic(false);
            }
        } else {
            // Any other item goes to the base class, and its result is returned.
            result = super.onOptionsItemSelected(item);
    	}
	    return result;
	}
    
    /**
     * Resets the destination fields first, so removing the "finalDestination" preference clears a
     * destination that was loaded earlier.
     */
    void loadPreferences() {
        hasFinalDestination = false;
        finalLatE6 = 0;
        finalLngE6 = 0;
    	
    	SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());

    	String destination = myPrefs.getString("finalDestination", "");

    	if (destination.equals("")) {
    		hasFinalDestination = false;
    	} else {
    		hasFinalDestination = true;
    		finalDestinationName = destination;
    		// The stored destination coordinates are integer microdegrees and default to 0 when
    		// missing.
    		finalLatE6 = myPrefs.getInt("finalDestLat", 0);
    		finalLngE6 = myPrefs.getInt("finalDestLng", 0);
    	}
    }
    
    /**
     * Finds the stop with the greatest straight-line distance in meters from the start point and
     * returns a new GeoPoint copy of it. It returns null when stops is empty or every stop is 0 m
     * away, because only distances above 0 replace the running maximum. On ties the earliest stop
     * wins.
     */
    final GeoPoint findFarthestStop() {
	    float furthestDistance = 0;
	    GeoPoint g = null;

        Location startLocation = new Location("Location A");
	    Location stopLocation = new Location("Location B");
	    // Location expects degrees, so the microdegree ints are divided by 1E6; for example,
	    // 40500000 becomes 40.5.
	    startLocation.setLatitude(startLatE6/1E6);
	    startLocation.setLongitude(startLngE6/1E6);
	    
	    for (GeoPoint ge : stops) {
	    	stopLocation.setLatitude(ge.getLatitudeE6()/1E6);
	    	stopLocation.setLongitude(ge.getLongitudeE6()/1E6);
	    	float distance = startLocation.distanceTo(stopLocation);
            if (distance > furthestDistance) {
                furthestDistance = distance;
                g = new GeoPoint(ge.getLatitudeE6(), ge.getLongitudeE6());
	    	}
	    }
	    
	    return g;
	}
    
    /**
     * Refills stops from the incomplete map tasks for selectedDate, or for today when selectedDate
     * is empty, keeping the order the cursor returns.
     */
    final void loadStops() {
    	stops.clear();
    	
	    if (selectedDate.equals("")) {
	    	stopsCursor = tripDb.getIncompleteMapTasksOnDate(AppSettings.getTodayDate());
	    } else {
	    	stopsCursor = tripDb.getIncompleteMapTasksOnDate(selectedDate);
	    }
	
	    // A null cursor, an empty cursor or a failed move leaves stops empty, and the method
	    // returns without error.
	    if ((stopsCursor == null) || (stopsCursor.getCount() <= 0) || (!stopsCursor.moveToFirst())) {
	    	return;
	    }
	    while (!stopsCursor.isAfterLast()) {
	        // The geocode columns hold microdegree ints, so they go straight into GeoPoint without
	        // conversion.
	        GeoPoint g = new GeoPoint(stopsCursor.getInt(stopsCursor.getColumnIndexOrThrow("locGeocodeLat")),
	        		                  stopsCursor.getInt(stopsCursor.getColumnIndexOrThrow("locGeocodeLng")));
	        stops.add(g);
            stopsCursor.moveToNext();
	    }
    }
    
    /**
     * Adds one leg by appending its start to segmentStarts and its end to segmentEnds at the same
     * index.
     */
    final void addSegment(int startLat, int startLng, int endLat, int endLng) {
        // The divide and multiply go through double and are cast back to int, which truncates any
        // fraction.
        GeoPoint ge1 = new GeoPoint((int) ((startLat / 1E6) * 1E6), (int) ((startLng / 1E6) * 1E6));	
        GeoPoint ge2 = new GeoPoint((int) ((endLat / 1E6) * 1E6), (int) ((endLng / 1E6) * 1E6));
        segmentStarts.add(ge1);
	    segmentEnds.add(ge2);
    }
    
    /**
     * Requests driving directions between two points and, on success, appends the decoded overview
     * polyline to routePolylines and returns 0. Any IOException or JSONException returns 998, and
     * nothing is appended.
     */
    final int fetchDirections(GeoPoint startPoint, GeoPoint endPoint, int nextUrlIndex) {
	    String geoData = "";
	    DefaultHttpClient client = new DefaultHttpClient();
	    InputStream in = null;
	    BufferedReader reader = null;

	    try {
    		// Coordinates go into the URL as decimal degrees; for example, 40500000 becomes
    		// "40.5".
    		String urlText = "http://maps.googleapis.com/maps/api/directions/json?origin=" +
	            Double.toString(startPoint.getLatitudeE6()/1E6) + "," +
                Double.toString(startPoint.getLongitudeE6()/1E6) + "&destination=" +
	            Double.toString(endPoint.getLatitudeE6()/1E6) + "," +
                Double.toString(endPoint.getLongitudeE6()/1E6) + 
	            "&sensor=false";

        	HttpResponse resDirections;
            // The URL is passed through AppSettings.serviceUrl before the GET is made.
            resDirections = client.execute(new HttpGet(AppSettings.serviceUrl(urlText)));

	        //we will store the json data in the geodata string variable.

	        in = resDirections.getEntity().getContent();
	        
	        //read the stream for data
            reader = new BufferedReader(new InputStreamReader(in, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            sb.append(reader.readLine() + "\n");
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }

            //stored in geodata string variable
            in.close();
            reader.close();
            geoData = sb.toString(); 
	        
	        final JSONObject json = new JSONObject(geoData);
	        JSONArray routeArray = json.getJSONArray("routes");
	        // Only the first route is used; an empty "routes" array throws a JSONException, which
	        // gives 998.
	        JSONObject routes = routeArray.getJSONObject(0);
	        JSONObject overviewPolylines = routes.getJSONObject("overview_polyline");
	        String encodedString = overviewPolylines.getString("points");
	        List<GeoPoint> decodedPolyPoints = AppSettings.decodePolyline(encodedString);

	        routePolylines.add(decodedPolyPoints);
	    } catch (IOException e) {
	    	// Ignore 
	    	return 998;
	    } catch (JSONException e) {
	    	// Ignore 
	    	return 998;
	    } finally {
	        // Closing the reader also closes the stream it wraps, so the stream is closed directly
	        // only when the reader was never created.
	        try {
	            if (reader != null) {
	                reader.close();
	            } else if (in != null) {
	                in.close();
	            }
	        } catch (IOException e) {
	            // Ignore
	        }
	        // A new client is created on each call and its connection manager is shut down on
	        // every exit path, including the 998 returns.
	        client.getConnectionManager().shutdown();
	    }
	    return 0;
	}   
    
    /**
     * Asks the optimized-route service to reorder waypoints, stores the trip totals and fills
     * orderedStops in the returned visit order. It returns true on success and false on encoding,
     * network, parse or index errors. When it returns false, the totals and orderedStops may be
     * only partly updated.
     */
    final boolean requestOptimizedRoute() {
        String stopList = "";
        String optionString = "";
	    String orderList = "";
	    
	    // Clear any stored error keys
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
        Editor ed = prefs.edit();

        ed.remove("error_url");
        ed.remove("error_line");
        ed.remove("error_order");
        ed.commit();
	    
        // Only "1" and "3" are kept as they are; any other stored driving style, including a
        // missing one, becomes "2".
        String drivingStyle = "2";
   		String s = PreferenceManager.getDefaultSharedPreferences(MapViewActivity.this).getString("drivingStyle", drivingStyle);
   		if (s.equals("1")) {
   			drivingStyle = "1";
   		} else if (s.equals("3")) {
   			drivingStyle = "3";
   		} else {
   			drivingStyle = "2";
   		}

   		// Fetch MapQuest Unit Preference
   		unitPreference = PreferenceManager.getDefaultSharedPreferences(MapViewActivity.this).getString("unit", "1");
	    // A unit preference of "3" asks the service for kilometers ("k"); every other value asks
	    // for miles ("m").
	    if (unitPreference.equals("3")) {
	    	distanceUnit = "k";
	    } else {
	    	distanceUnit = "m";
	    }
        
    	// Build the list of coordinates to send to MapQuest for optimal directions
	    for (GeoPoint ge : waypoints) {
            // Each waypoint becomes one latLng entry followed by a comma, so two waypoints give "{
            // latLng: {...}},{ latLng: {...}},".
            stopList += "{ latLng: { lat: "+ ge.getLatitudeE6()/1E6+ ", lng: " + ge.getLongitudeE6()/1E6 + "}},";
        }

	    optionString = "{options: { routeType: 'shortest', unit: '"+distanceUnit+"', drivingStyle: '"+drivingStyle+"', useTraffic: 'true', timeType: '1' },";
	    
	    // String.format with no arguments returns "]}" unchanged, which closes the locations array
	    // and the outer object that optionString opened.
	    String requestString = "locations:[" + stopList + String.format("]}");
	   	String escapedRequestString = "";
		String encodedRequestString = "";
		try {
			String charset = "utf-8";
			escapedRequestString = optionString + requestString;
			// The whole options-plus-locations text is URL-encoded as UTF-8 so it can go in a
			// single json query parameter.
			encodedRequestString = URLEncoder.encode(escapedRequestString,charset);
	    } catch (UnsupportedEncodingException e) {
	    	// Send notification via ACRA
            if (errorReportingLevel != 0) {
                ed.putString("error_url", "http://open.mapquestapi.com/directions/v1/optimizedroute?key=YOUR_MAPQUEST_KEY&outFormat=json&json=" + encodedRequestString);
                ed.commit(); 

                ErrorReporter.getInstance().putCustomData("error_url", "http://open.mapquestapi.com/directions/v1/optimizedroute?key=YOUR_MAPQUEST_KEY&outFormat=json&json=" + encodedRequestString);
                ErrorReporter.getInstance().handleSilentException(e);
            }
    		
	    	return false;
		}

	    Log.v("ToDoMapr","http://open.mapquestapi.com/directions/v1/optimizedroute?outFormat=json&json=" + encodedRequestString);
	    
 	    String responseString = "";
 	    BufferedReader in = null;

 	    try {
     		URL url = new URL(AppSettings.serviceUrl("http://open.mapquestapi.com/directions/v1/optimizedroute?key=YOUR_MAPQUEST_KEY&outFormat=json&json=" + encodedRequestString));
     		URLConnection conn = url.openConnection();
     	    // Connecting may take up to 10 seconds and each read up to 8 seconds; exceeding either
     	    // raises SocketTimeoutException, which returns false.
     	    conn.setConnectTimeout(10000); // 10 seconds
     	    conn.setReadTimeout(8000); // 8 seconds

     	    in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
 	            
 	        String line;
 	        StringBuilder builder = new StringBuilder();
 		    // Lines are joined without separators, and reading stops as soon as the text gathered
 		    // so far contains "locationSequence", so later lines are not read.
 		    while((line = in.readLine()) != null) {
    		    //Append each line to the string Builder
    		    builder.append(line);
    		    responseString = builder.toString();
    		    if (responseString.contains("locationSequence")) break;
     	    }
 	    } catch (SocketTimeoutException e) {
 	    	// Send notification via ACRA
            if (errorReportingLevel != 0) {
                // The partial response read so far is saved under error_line, so it can be read
                // after a network failure.
                ed.putString("error_line", responseString);
                ed.commit(); 
            	
            	ErrorReporter.getInstance().putCustomData("error_socket_url_line","http://open.mapquestapi.com/directions/v1/optimizedroute?key=YOUR_MAPQUEST_KEY&outFormat=json&json=" + encodedRequestString + "\n" + responseString);
                ErrorReporter.getInstance().handleSilentException(e);
            }
    		
	    	return false;
 	    } catch (MalformedURLException e) {
 	    	// Send notification via ACRA
            if (errorReportingLevel != 0) {
                ed.putString("error_line", responseString);
                ed.commit(); 
            	
            	ErrorReporter.getInstance().putCustomData("error_malformed_url_line","http://open.mapquestapi.com/directions/v1/optimizedroute?key=YOUR_MAPQUEST_KEY&outFormat=json&json=" + encodedRequestString + "\n" + responseString);
                ErrorReporter.getInstance().handleSilentException(e);
            }
    		
	    	return false;
 	    } catch (IOException e) {
 	    	// Send notification via ACRA
            if (errorReportingLevel != 0) {
                ed.putString("error_line", responseString);
                ed.commit(); 
            	
            	ErrorReporter.getInstance().putCustomData("error_io_url_line","http://open.mapquestapi.com/directions/v1/optimizedroute?key=YOUR_MAPQUEST_KEY&outFormat=json&json=" + encodedRequestString + "\n" + responseString);
                ErrorReporter.getInstance().handleSilentException(e);
            }
    		
	    	return false;
 	    } finally {
 	        if (in != null) {
 	            try {
 	                in.close();
 	            } catch (IOException e) {
 	                // Ignore
 	            }
 	        }
 	    }

	    try {
		    final JSONObject jsonResponse = new JSONObject(responseString);
	   	    JSONObject route = jsonResponse.getJSONObject("route");
	   		
	   	    fuelUsed = route.getString("fuelUsed"); 
	   	    totalDistance = route.getString("distance");
		    formattedTime = route.getString("formattedTime");
	   	    // The visit order goes from JSON to a plain list: [0,2,1,3] becomes "[0,2,1,3]", then
	   	    // "2,1,3]" after "[0," is removed, then "2,1,3" after "]" is removed. The leading 0 is
	   	    // the start point, which is left out.
	   	    orderList = route.getJSONArray("locationSequence").toString().replaceAll("\\[0,","").replaceAll("\\]","");
	   	    
	   	    // Round fuel and distance to two decimals
		    DecimalFormat df = new DecimalFormat("#.##");
		    // DecimalFormat "#.##" keeps at most two decimals and drops trailing zeros, so
		    // "3.14159" becomes "3.14" and "2.0" becomes "2".
		    fuelUsed = df.format(Double.parseDouble(fuelUsed));
		    formattedDistance = df.format(Double.parseDouble(totalDistance));
		} catch (JSONException je) {
		 	// Send notification via ACRA
            if (errorReportingLevel != 0) {
                ed.putString("error_order", orderList);
                ed.commit(); 
	    		
		 		ErrorReporter.getInstance().putCustomData("error_json_url_line_order","http://open.mapquestapi.com/directions/v1/optimizedroute?key=YOUR_MAPQUEST_KEY&outFormat=json&json=" + encodedRequestString + "\n" + responseString + "\n" + orderList);
		    	ErrorReporter.getInstance().handleSilentException(je);
            }
		    	
	    	// A missing key or a malformed body ends here; orderList holds whatever was parsed
	    	// before the failure.
	    	return false;
		} catch (NumberFormatException ne) {
		 	// Send notification via ACRA
            if (errorReportingLevel != 0) {
                ed.putString("error_order", orderList);
                ed.commit(); 
            	
	    		ErrorReporter.getInstance().putCustomData("error_numformat_url_line_order","http://open.mapquestapi.com/directions/v1/optimizedroute?key=YOUR_MAPQUEST_KEY&outFormat=json&json=" + encodedRequestString + "\n" + responseString + "\n" + orderList);
		    	ErrorReporter.getInstance().handleSilentException(ne);
            }
		    	
	    	return false;
		}

	   	// Each remaining number is an index into waypoints; with "2,1,3", orderedStops becomes
	   	// waypoints 2, 1, then 3.
	   	String[] arrOrderList = orderList.split(",");
	   	// orderedStops is cleared before the loop, so a failure partway through leaves only the
	   	// stops added before the bad index.
	   	orderedStops.clear();

	   	if (arrOrderList.length > 0) {
	   		try {
	   			for (int i = 0; i < arrOrderList.length; i++) {
	        		orderedStops.add(new GeoPoint(waypoints.get(Integer.parseInt(arrOrderList[i])).getLatitudeE6(),
	        				                      waypoints.get(Integer.parseInt(arrOrderList[i])).getLongitudeE6()));
	   			}
	   		} catch (NumberFormatException ne) {
	   			return false;
	   		} catch (ArrayIndexOutOfBoundsException ae) {
	   			return false;
	   		} catch (IndexOutOfBoundsException ie) {
	   			return false;
	   		}
	   	}    	
	   	
	   	return true;
	}
	
	/**
	 * Centers and zooms the map on a box around every stop, the start point and the final
	 * destination if there is one. For example, latitudes 40000000 and 40200000 give a center of
	 * 40100000 and a latitude span of 200000 × 1.05 = 210000.
	 */
	final void zoomToFitStops() {
		// The minimums start at the largest valid microdegree values and the maximums at the
		// smallest, so the first point sets all four bounds.
		int minLatitude = 90000000;
		int maxLatitude = -90000000;
		int minLongitude = 180000000;
		int maxLongitude = -180000000;

	    List<GeoPoint> tasks = new ArrayList<GeoPoint>();
	    
	    for (GeoPoint ge : stops) {
	       tasks.add(ge);
	    }

    	// Start location
        GeoPoint ge = new GeoPoint(startLatE6, startLngE6);
        
        // Add final destination if selected
        if (!(finalLatE6 == 0) && !(finalLngE6 == 0)) {
            GeoPoint gf = new GeoPoint(finalLatE6, finalLngE6);
		    tasks.add(gf);
	    }
        
	    // Add start location
	    tasks.add(ge);
	    
	    for (GeoPoint t : tasks) {
	    	maxLatitude = Math.max(maxLatitude, t.getLatitudeE6());
	    	minLatitude = Math.min(minLatitude, t.getLatitudeE6());
	    	maxLongitude = Math.max(maxLongitude, t.getLongitudeE6());
	    	minLongitude = Math.min(minLongitude, t.getLongitudeE6());
	    }

	    GeoPoint center = new GeoPoint( (maxLatitude + minLatitude) / 2, 
	                                    (maxLongitude + minLongitude) / 2 );

	    // The 1.05 factor adds 5% to each span, so the outermost markers are not drawn on the edge
	    // of the view.
	    int latDiff = (int)(Math.abs(maxLatitude - minLatitude)*1.05);
	    int lngDiff = (int)(Math.abs(maxLongitude - minLongitude)*1.05);
	    mapController = mapView.getController();
	    mapController.animateTo(center);
	    mapController.zoomToSpan(latDiff, lngDiff);
	}

    /**
     * Adds one numbered marker for each ordered stop, then a flag marker for the final destination
     * if there is one, then the start marker, and records a segment for each leg. It reads
     * orderedStops, so requestOptimizedRoute has to fill it first; the return value is always 0.
     */
    public int addStopOverlays() {
        int count = 1;
        int stopLat = 0;
        int stopLng = 0;

        // When a final destination is set, the last entry of orderedStops is treated as that
        // destination and gets no numbered marker.
        int size = orderedStops.size();
        if (hasFinalDestination) {
            size--;
        }

        for (int i = 0; i < size; i++) {
            // The database may have been closed since onCreate, so it is reopened before any
            // lookup.
            if (!(tripDb.isDatabaseOpen())) {
            	tripDb.openDatabase();
            }
            // Task details are found by exact coordinates, so a stop whose microdegree values
            // differ from the stored task will not match.
            long itemId = tripDb.findTaskIdByCoords(orderedStops.get(i).getLatitudeE6(), orderedStops.get(i).getLongitudeE6());

            String title = tripDb.getTaskTitle(itemId);
            String phone = tripDb.getPhoneNumber(itemId);
            String loc = tripDb.getTaskLocation(itemId);

            stopLat = orderedStops.get(i).getLatitudeE6();
            stopLng = orderedStops.get(i).getLongitudeE6();

            // Record the segment from the start or the previous stop to this stop
            if (i == 0) {
                addSegment(startLatE6, startLngE6, stopLat, stopLng);
	        } else {
	            long prevItemId = tripDb.findTaskIdByCoords(this.orderedStops.get(i - 1).getLatitudeE6(), this.orderedStops.get(i - 1).getLongitudeE6());
                addSegment(tripDb.getTaskLat(prevItemId), tripDb.getTaskLng(prevItemId), stopLat, stopLng);
            }

            mapView.setBuiltInZoomControls(true);
	        GeoPoint stopGeoPoint = new GeoPoint(stopLat, stopLng);
            mapController = mapView.getController();
            // Zoom is set to 12 once for every stop; zoomToFitStops can replace it afterwards.
            mapController.setZoom(12);
    
            // The marker title packs title, phone and location separated by "|", and the snippet
            // holds start and stop coordinates as four comma-separated microdegree values.
            OverlayItem overlayitem = new OverlayItem(stopGeoPoint, title+"|"+phone+"|"+loc, startLatE6+","+startLngE6+","+stopLat+","+stopLng);

            // Markers use the drawables red_1, red_2 and so on in visit order; if a name has no
            // drawable, getIdentifier returns 0 and getDrawable throws
            // Resources.NotFoundException.
            String s = "red_" + count;
            int id = getResources().getIdentifier(s, "drawable", context.getPackageName());
            Drawable marker = getResources().getDrawable(id);
            currentMarker = new MarkerOverlay(marker, context);
            currentMarker.addItem(overlayitem);
            overlays.add(currentMarker);
            count++;
        }
        
	    // If final destination selected, draw final segment
	    if (hasFinalDestination) {
	        // The last leg runs from the last numbered stop to the destination; with no numbered
	        // stops, stopLat and stopLng are still 0.
	        addSegment(stopLat, stopLng, finalLatE6, finalLngE6);
	        GeoPoint gp = new GeoPoint(finalLatE6, finalLngE6);
            OverlayItem overlayitem = null;
	        String title = "_";
	        // A leading "_" and a trailing "~ ~ " are added around the destination name, and every
	        // "+" in the stored name becomes a space.
	        title += finalDestinationName.replaceAll("\\+", " ");
	        overlayitem = new OverlayItem(gp, title+"~ ~ ", startLatE6+","+startLngE6+","+finalLatE6+","+finalLngE6);
            title = "";

            int id = getResources().getIdentifier("flag_map", "drawable", context.getPackageName());
            Drawable marker = getResources().getDrawable(id);
            currentMarker = new MarkerOverlay(marker, context);
            currentMarker.addItem(overlayitem);
            overlays.add(currentMarker);
		}		

        // Draw starting location   	
	    GeoPoint gp = new GeoPoint(startLatE6, startLngE6);
	    String title = "";
        title = "Starting Location";
        OverlayItem overlayitem = new OverlayItem(gp, title, "");
        int id = getResources().getIdentifier("icon_maptasks_start", "drawable", context.getPackageName());
        Drawable marker = getResources().getDrawable(id);
        currentMarker = new MarkerOverlay(marker, context);
        currentMarker.addItem(overlayitem);
        overlays.add(currentMarker);         
                
        return 0;
	}

   	@Override
	protected void onResume() {
    	super.onResume();
    	
    	// Preferences and the start point are reloaded on every resume, so a new final destination
    	// or position is picked up; markers that are already drawn stay as they are.
    	loadPreferences();

        startLocationTracking();
                
        myLocationOverlay.enableMyLocation();
        
        myLocationOverlay.enableCompass();
        mapView.invalidate();
        
        if (!(tripDb.isDatabaseOpen())) {
        	tripDb.openDatabase();
        }
        
        // The ad is looked up and reloaded on every resume, using the same removeads check as
        // onCreate.
        adView = (AdView)this.findViewById(R.id.adView);
        SharedPreferences prefs = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
  	    boolean adsRemoved = prefs.getBoolean("removeads", false);
		if (adsRemoved) {
            adView.setVisibility(View.GONE);  // Hide Ad if already removed
        } else {
  		    adRequest = new AdRequest.Builder().build();
  		    adView.loadAd(adRequest);
            adView.setVisibility(View.VISIBLE);
        }        
    }
    
	@Override
	protected void onPause() {
		super.onPause();
		// Location and compass updates stop while the activity is paused; onResume turns them back
		// on.
		myLocationOverlay.disableMyLocation();
		myLocationOverlay.disableCompass();
	}

	@Override
	protected void onDestroy() {
		adView.destroy();
		super.onDestroy();
		// Dismissing the dialog here keeps it from outliving the activity's window.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		// Failures while closing the database are ignored, so the stops cursor below is still
		// closed.
		try {
			if (tripDb.isDatabaseOpen()) {
				tripDb.close();
			}
		} catch (SQLiteException se) {
			// Ignore
		} catch (NullPointerException npe) {
			// Ignore
		} catch (IllegalStateException ie) {
			// Ignore
		}
		if (stopsCursor != null) {
    		stopsCursor.close();
		}
	}
	
    @Override
	protected void onStart() {
		super.onStart();
        // The call made here is paired with the one in onStop, and both are made only when stats
        // are enabled.
        if (AppSettings.isStatsEnabled(this))
        	com.a.a.e.a(this, "YOUR_ANALYTICS_KEY");
	}
    
    @Override
	protected void onStop() {
		if (AppSettings.isStatsEnabled(this))
			com.a.a.e.a(this);
		super.onStop();	
	}
    
    /**
     * Rebuilds the location helper, refreshes it and copies its last latitude and longitude into
     * the shared static start point.
     */
    private void startLocationTracking() {
        // Refresh the last known location and use it as the start point
        locationHelper = new com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo(this);
        locationHelper.refresh(this);

        // Degrees are turned into microdegrees and truncated to int; for example, 40.5 becomes
        // 40500000.
        startLatE6 = (int) (locationHelper.lastLat*1E6);
        startLngE6 = (int) (locationHelper.lastLong*1E6);
    }
}
