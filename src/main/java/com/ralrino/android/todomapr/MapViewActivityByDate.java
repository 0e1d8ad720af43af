/*
 * Shows on a map the incomplete tasks due on one date, starting from the device's last known
 * position and optionally ending at a finish flag, with a route summary of distance, time and
 * fuel. onCreate saves the chosen date to preferences, reads the start position, opens a progress
 * dialog and starts a background load task. loadRoutePoints fills routePoints with the start and
 * the date's tasks, and requestRoute sends them to a routing service and parses the figures, so
 * loadRoutePoints must run first. addMarkers draws markers and records segment endpoints,
 * zoomToFit frames every point and updateSummaryViews shows the figures. The static start
 * coordinates, date and destination fields and the task cursor are shared among these steps, and
 * onDestroy closes the cursor.
 */
package com.ralrino.android.todomapr;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockMapActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MapViewActivityByDate extends SherlockMapActivity {
	MapView mapView;

	/**
	 * Location text of the row before the current one; addMarkers only records a segment into the
	 * current row when this is not null.
	 */
	private String previousLocation;
	/**
	 * Static, so it outlives this activity instance; an empty value means today's date wherever a
	 * date is chosen.
	 */
	private static String selectedDate = "";
	private AdView adView;
	private AdRequest adRequest;
	/**
	 * Start position in microdegrees, set by initLocation; -1 until then. Static, so every
	 * instance sees the latest value.
	 */
	private static int startLatE6 = -1;
	private static int startLngE6 = -1;
	private Context context;
	/**
	 * Coordinates of the row addMarkers read last; after its loop they are the start of the finish
	 * segment.
	 */
	private int geoLat;
	private int geoLng;
	private String location;
	private String phoneNumber;
	private String title;
	private int prevLat;
	private int prevLng;
	private MyLocationOverlay myLocationOverlay;
	boolean initialized;
	/**
	 * Each marker gets its own overlay; this holds only the most recently created one.
	 */
	private DateMapOverlay itemOverlay;
	private MapController mapController;
	private List<Overlay> overlays;
	private com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo locationHelper;
	private Cursor cursor;
	TaskDatabase dbHelper;
	/**
	 * Positions of every task that received a marker; zoomToFit frames these together with the
	 * start and destination.
	 */
	private List<GeoPoint> tripPoints = new ArrayList<GeoPoint>();
	/**
	 * Ordered stops sent to the routing service: the start, then each task, then the destination,
	 * which requestRoute appends.
	 */
	private List<GeoPoint> routePoints = new ArrayList<GeoPoint>();
	private String distance;
	private String fuelUsed;
	private String formattedTime;
	private String formattedDistance;
	private String unit;
	/**
	 * "k" when the unit preference is "3", otherwise "m"; this is sent with the route request so
	 * the returned distance matches the label chosen in updateSummaryViews.
	 */
	private String distanceUnit;
	/**
	 * Label shown on the finish flag; addMarkers turns each '+' into a space.
	 */
	static String flagLabel = "";
	/**
	 * Destination in microdegrees, read only while hasDestination is true.
	 */
	int destLat = 0;
	int destLng = 0;
	static boolean hasDestination = false;
	/**
	 * Zero turns off error reporting in requestRoute; onCreate sets it to 0.
	 */
	int reportErrors;
	int routeCount;
	/**
	 * Parallel lists: index i of startPoints and index i of endPoints form segment i, as appended
	 * by addSegment.
	 */
	List<GeoPoint> startPoints = new ArrayList<GeoPoint>();
	List<GeoPoint> endPoints = new ArrayList<GeoPoint>();
	/**
	 * Each entry is one decoded directions polyline added by fetchDirections.
	 */
	List<List<GeoPoint>> polylines = new ArrayList<List<GeoPoint>>();
	ProgressDialog progressDialog;

	/**
	 * A MapActivity subclass must report whether it shows route information; this map always does.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapview);

		adView = (AdView) findViewById(R.id.adView);

		// The "removeads" flag hides the banner; otherwise a fresh ad request is loaded.
		final SharedPreferences prefs = this.getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);

		if (prefs.getBoolean("removeads", false)) {
			adView.setVisibility(View.GONE); 
		} else {
			adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			adView.setVisibility(View.VISIBLE);
		}

		// Kept for resource and package lookups in addMarkers.
		context = this;

		dbHelper = new TaskDatabase(this);
		// The database must be open before the load task queries it.
		dbHelper.openDatabase();

		initialized = true;

		startPoints.clear();
		endPoints.clear();

		reportErrors = 0;
		routeCount = 0;

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		// With extras, the passed date replaces the static field and is saved. Without extras,
		// only the saved preference is reset to today; the static field keeps what an earlier
		// instance set.
		final Bundle extras = getIntent().getExtras();
		final SharedPreferences prefsPath = this.getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);

		if (extras != null) {
			selectedDate = extras.getString("selectedDate");
			
			final SharedPreferences.Editor editorPath = prefsPath.edit(); 
			editorPath.putString("selectedDate", selectedDate);
			editorPath.commit();
		} else {
			final SharedPreferences.Editor editorPath = prefsPath.edit(); 
			editorPath.putString("selectedDate", AppSettings.getTodayDate());
			editorPath.commit();
		}
		
		mapView = (MapView) findViewById(R.id.mapView);
		overlays = mapView.getOverlays();

		// The location overlay is added before any marker overlays, which the load task adds
		// later.
		myLocationOverlay = new MyLocationOverlay(this, mapView);
		mapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableMyLocation();
		myLocationOverlay.enableCompass();

		mapView.setBuiltInZoomControls(true);

		// Sets the static start coordinates before the load task reads them.
		initLocation();

		final TextView mappedTime = (TextView) findViewById(R.id.txtMappedTime);
		final TextView mappedFuel = (TextView) findViewById(R.id.txtMappedFuel);
		final TextView summaryMethod = (TextView) findViewById(R.id.txtMappedMethod);
		final TextView summaryDist = (TextView) findViewById(R.id.txtMappedDistance);
		final TextView panelDist = (TextView) findViewById(R.id.txtTripDistance);
		final TextView panelTime = (TextView) findViewById(R.id.txtTripTime);
		final TextView panelFuel = (TextView) findViewById(R.id.txtTripFuel);

		// The listener receives both the summary views and the panel views; clicking the method
		// label triggers it.
		final ByDateDetailsToggleListener detailsToggleListener2 = new ByDateDetailsToggleListener(this, summaryMethod, summaryDist, panelDist,
				panelTime, panelFuel, mappedTime, mappedFuel);

		summaryMethod.setOnClickListener(detailsToggleListener2);

		// display progress dialog
		final Calendar today = Calendar.getInstance();

		// Calendar.MONTH is zero-based, hence the +1 before padding.
		final String currentMonth = AppSettings.padTwoDigits(today.get(Calendar.MONTH) + 1);
		final String currentDay = AppSettings.padTwoDigits(today.get(Calendar.DAY_OF_MONTH));
		final String currentYear = "" + today.get(Calendar.YEAR);
		String showDate = "";

		if (!selectedDate.equals("")) {
			showDate = selectedDate;
		} else {
			showDate = currentYear + "-" + currentMonth + "-" + currentDay;
		}
		// The last two arguments make the dialog indeterminate and not cancelable by the user.
		progressDialog = ProgressDialog.show(MapViewActivityByDate.this,
		                                     getResources().getString(R.string.MapViewDueDateTime, showDate),
		                                     getResources().getString(R.string.MapViewGenerateMap), true, false);
		new ByDateLoadTask(this).execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.mapview_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean return_result = true;

		// The home button closes the activity instead of going up to a parent screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else if (item.getItemId() == R.id.mapview_menu_traffic) {
			// The item's title is the toggle state: showing the "show" text means traffic is
			// currently off.
			if (item.getTitle().equals(getResources().getString(R.string.ShowTraffic))) {
				item.setTitle(getResources().getString(R.string.HideTraffic));
				mapView.setTraffic(true);
			} else {
				item.setTitle(getResources().getString(R.string.ShowTraffic));
				mapView.setTraffic(false);
			}
		} else {
			return_result = super.onOptionsItemSelected(item);
		}
		return return_result;
	}

	/**
	 * Walks the cursor in order and adds one overlay per row that has a location, a finish flag
	 * when a destination is set, and always a start marker.
	 */
	public void addMarkers() {
		final Resources res = getResources();
		// extract the data of the cursors and display the POPUP on the markers
		if ((cursor != null) && (cursor.getCount() != 0)) {
			cursor.moveToFirst();

			int cursorCount = 0;
			// Counts every row, including skipped ones, so the drawable follows row position: the
			// third row uses "red_3" even if an earlier row had no location.
			int markerColour = 1;
			while (cursor.isAfterLast() == false) {
				title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
				phoneNumber = cursor.getString(cursor.getColumnIndexOrThrow("phone_number"));
				location = cursor.getString(cursor.getColumnIndexOrThrow("location"));
				geoLat = cursor.getInt(cursor.getColumnIndexOrThrow("locGeocodeLat"));
				geoLng = cursor.getInt(cursor.getColumnIndexOrThrow("locGeocodeLng"));

				if (location != null) {
					// The first row's segment starts at the device position; each later row steps
					// back one row to read the previous coordinates, then steps forward again so
					// the loop position is unchanged.
					if (cursorCount == 0) {
						prevLat = startLatE6;
						prevLng = startLngE6;

						addSegment(prevLat, prevLng, geoLat, geoLng);
					} else {
						cursor.moveToPrevious();
						previousLocation = cursor.getString(cursor.getColumnIndexOrThrow("location"));

						if (previousLocation != null) {
							prevLat = cursor.getInt(cursor.getColumnIndexOrThrow("locGeocodeLat"));
							prevLng = cursor.getInt(cursor.getColumnIndexOrThrow("locGeocodeLng"));

							addSegment(prevLat, prevLng, geoLat, geoLng);
						}
						cursor.moveToNext();
					}
					mapView.setBuiltInZoomControls(true);
					GeoPoint geoPoint = new GeoPoint(geoLat, geoLng);

					tripPoints.add(geoPoint);

					mapController = mapView.getController();
					mapController.setZoom(12);

					// The title packs task title, phone number and location separated by '|'; the
					// snippet holds start and marker coordinates, e.g. start (1000000, 2000000)
					// and task (1500000, 2500000) give "1000000,2000000,1500000,2500000".
					final OverlayItem overlayItem = new OverlayItem(geoPoint, title + "|" + phoneNumber + "|" + location, startLatE6
							+ "," + startLngE6 + "," + geoLat + "," + geoLng);

					final String computedName = "red_" + markerColour;
					// getIdentifier returns 0 for a missing drawable, and getDrawable then throws
					// Resources.NotFoundException.
					final int resID = res.getIdentifier(computedName, "drawable", context.getPackageName());

					Drawable marker = res.getDrawable(resID);

					itemOverlay = new DateMapOverlay(marker, context);
					itemOverlay.addItem(overlayItem);

					overlays.add(itemOverlay);
				}
				markerColour = markerColour + 1;
				cursor.moveToNext();
				cursorCount++;
			}
			
			// don't forget the FINISH marker and segment if necessary
			if (hasDestination == true) {
				// Starts from geoLat/geoLng, which hold the coordinates of the last row read.
				addSegment(geoLat, geoLng, destLat, destLng);
				
				final GeoPoint finishGeo = new GeoPoint(destLat, destLng);
				// A leading '_' is added and each '+' becomes a space, so "Home+Office" becomes
				// "_Home Office"; the empty "~ " parts fill the phone and location slots.
				final String finishLabel = "_" + flagLabel.replaceAll("\\+", " ");

				final OverlayItem finishOverlayItem = new OverlayItem(finishGeo, finishLabel + "~ " + "~ ",
				                                                      startLatE6 + "," + startLngE6 + "," + destLat + "," + destLng);

				final int finishResId = res.getIdentifier("flag_map", "drawable", context.getPackageName());
				final Drawable finishMarker =  res.getDrawable(finishResId);

				itemOverlay = new DateMapOverlay(finishMarker, context);
				itemOverlay.addItem(finishOverlayItem);
				
				overlays.add(itemOverlay);
			}
		} else {
			// With no tasks for the date, the only segment runs straight from the start to the
			// destination.
			if (hasDestination == true) {
				addSegment(startLatE6, startLngE6, destLat, destLng);
				
				final GeoPoint finishGeo = new GeoPoint(destLat, destLng);
				final String finishLabel = "_" + flagLabel.replaceAll("\\+", " ");

				final OverlayItem finishOverlayItem = new OverlayItem(finishGeo, finishLabel + "~ " + "~ ",
				                                                      startLatE6 + "," + startLngE6 + "," + destLat + "," + destLng);

				final int finishResId = res.getIdentifier("flag_map", "drawable", context.getPackageName());
				final Drawable finishMarker =  res.getDrawable(finishResId);

				itemOverlay = new DateMapOverlay(finishMarker, context);
				itemOverlay.addItem(finishOverlayItem);
				
				overlays.add(itemOverlay);
			}
		}
		// first user location pointer
		final GeoPoint startGeo = new GeoPoint(startLatE6, startLngE6);
		// Added whether or not there are tasks, so the start is always marked.
		final OverlayItem startOverlayItem = new OverlayItem(startGeo, "Starting Location", "");
		
		final int startResId = res.getIdentifier("icon_maptasks_start", "drawable", context.getPackageName());
		final Drawable startMarker = res.getDrawable(startResId);

		itemOverlay = new DateMapOverlay(startMarker, context);
		itemOverlay.addItem(startOverlayItem);
		
		overlays.add(itemOverlay);

	}

	/**
	 * Sends routePoints to the MapQuest directions service and stores the fuel, distance and time
	 * it returns. Returns true only when all three were read and both numbers parsed.
	 */
	final boolean requestRoute() {
		boolean gotDistance = false;

		SharedPreferences routePrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
		SharedPreferences.Editor editor = routePrefs.edit();

		// Stale diagnostics from an earlier request are removed before a new one is made.
		editor.remove("error_url");
		editor.remove("error_line");
		editor.remove("error_order");

		editor.commit();

		String routingPreference = "shortest";
		String drivingStyle = "2";
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		drivingStyle = prefs.getString("drivingStyle", "2");
		
		// Any style other than "1" or "3", including an unexpected stored value, falls back to
		// "2".
		if (drivingStyle.equals("1")) {
			drivingStyle = "1";
		} else if (drivingStyle.equals("3")) {
			drivingStyle = "3";
		} else {
			drivingStyle = "2";
		}

		unit = prefs.getString("unit", "1");
		
		if (unit.equals("3")) {
			distanceUnit = "k";
		} else {
			distanceUnit = "m";
		}

		// The destination goes last, after the start and tasks added by loadRoutePoints.
		if (hasDestination) {
			routePoints.add(new GeoPoint(destLat, destLng));
		}

		// add route locations
		String locations = "";

		for (final GeoPoint gp : routePoints) {
			// Microdegrees become degrees, e.g. 12345678 gives 12.345678; each entry ends with a
			// comma, including the last.
			locations = locations + "{ latLng: { lat: " + (gp.getLatitudeE6() / 1E6) + ", lng: " + (gp.getLongitudeE6() / 1E6) + "}},";
		}

		// construct request string
		final String requestString = "{options: { routeType: '" + routingPreference + "', unit: '" + distanceUnit + "', drivingStyle: '"
				+ drivingStyle + "', useTraffic: 'true', timeType: '1' },locations:[" + locations + String.format("]}");

		// encode request string for inclusion in a URL
		String encodedRequest = "";
		try {
			// The JSON request is URL-encoded so it can be passed in the json query parameter.
			encodedRequest = URLEncoder.encode(requestString, "utf-8");
		} catch (final UnsupportedEncodingException e2) {
			if (reportErrors != 0) {
				final String diagnosticString = "http://open.mapquestapi.com/directions/v1/route?key="
						+ "YOUR_MAPQUEST_KEY" + "&outFormat=json&json=" + encodedRequest;

				editor.putString("error_url", diagnosticString);
				editor.commit();

				ErrorReporter.getInstance().putCustomData("error_url", diagnosticString);
				ErrorReporter.getInstance().handleSilentException(e2);
			}
			return false;
		}

		// submit request, via GET
		URLConnection urlc;
		String response;
		BufferedReader br = null;
		try {
			// construct URL
			final URL routeUrl = new URL(AppSettings.serviceUrl("http://open.mapquestapi.com/directions/v1/route?key=" + "YOUR_MAPQUEST_KEY"
					+ "&outFormat=json&json=" + encodedRequest));

			urlc = routeUrl.openConnection();
			// Connect times out after 10 seconds and each read after 8; a timeout is reported by
			// the SocketTimeoutException branch.
			urlc.setConnectTimeout(10000);
			urlc.setReadTimeout(8000);

			// evaluate the response
			br = new BufferedReader(new InputStreamReader(urlc.getInputStream()));
			String line;

			StringBuilder builder = new StringBuilder();

			// Lines are joined without separators, which is enough for JSON.
			while ((line = br.readLine()) != null) {
				builder.append(line);
			}

			response = builder.toString();
		} catch (SocketTimeoutException e2) {
			if (reportErrors != 0) {
				final String diagnosticString = "http://open.mapquestapi.com/directions/v1/route?key="
						+ "YOUR_MAPQUEST_KEY" + "&outFormat=json&json=" + encodedRequest + "\n";

				editor.putString("error_line", "");
				editor.commit();

				ErrorReporter.getInstance().putCustomData("error_socket_url_line", diagnosticString);
				ErrorReporter.getInstance().handleSilentException(e2);
			}
			return false;
		} catch (MalformedURLException e2) {
			if (reportErrors != 0) {
				final String diagnosticString = "http://open.mapquestapi.com/directions/v1/route?key="
						+ "YOUR_MAPQUEST_KEY" + "&outFormat=json&json=" + encodedRequest + "\n";

				editor.putString("error_line", "");
				editor.commit();

				ErrorReporter.getInstance().putCustomData("error_malformed_url_line", diagnosticString);
				ErrorReporter.getInstance().handleSilentException(e2);
			}
			return false;
		} catch (IOException e2) {
			if (reportErrors != 0) {
				final String diagnosticString = "http://open.mapquestapi.com/directions/v1/route?key="
						+ "YOUR_MAPQUEST_KEY" + "&outFormat=json&json=" + encodedRequest + "\n";

				editor.putString("error_line", "");
				editor.commit();

				ErrorReporter.getInstance().putCustomData("error_io_url_line", diagnosticString);
				ErrorReporter.getInstance().handleSilentException(e2);
			}
			return false;
		} finally {
			// The reader is closed on every path; a failure while closing is ignored.
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}

		try {
			
			// response parse code
			JSONObject routeObject = new JSONObject(response).getJSONObject("route");
			fuelUsed = routeObject.getString("fuelUsed");
			distance = routeObject.getString("distance");
			formattedTime = routeObject.getString("formattedTime");
			// Both numbers are cut to at most two decimals, e.g. "12.3456" gives "12.35" and "3.0"
			// gives "3". DecimalFormat uses the default locale, so the separator may be a comma.
			fuelUsed = new DecimalFormat("#.##").format(Double.parseDouble(fuelUsed));
			formattedDistance = new DecimalFormat("#.##").format(Double.parseDouble(distance));
			gotDistance = true;
			
		} catch (JSONException e) {
			gotDistance = false;
		} catch (NumberFormatException e1) {
			gotDistance = false;
		}

		return gotDistance;
	}

	/**
	 * Rebuilds routePoints as the start followed by each incomplete task of the chosen date, in
	 * cursor order; the cursor is kept for addMarkers and closed in onDestroy.
	 */
	public void loadRoutePoints() {
		routePoints.clear();

		final Calendar today = Calendar.getInstance();

		final String currentMonth = AppSettings.padTwoDigits(today.get(Calendar.MONTH) + 1);
		final String currentDay = AppSettings.padTwoDigits(today.get(Calendar.DAY_OF_MONTH));
		final String currentYear = "" + today.get(Calendar.YEAR);

		String todayDate = currentYear + "-" + currentMonth + "-" + currentDay;

		// An empty selected date means today's tasks are loaded.
		if (selectedDate.equals("")) {
			cursor = dbHelper.getIncompleteMapTasksOnDateAsc(todayDate);			
		} else {
			cursor = dbHelper.getIncompleteMapTasksOnDateAsc(selectedDate);
		}

		final GeoPoint startGeo = new GeoPoint(startLatE6, startLngE6);

		routePoints.add(startGeo);

		if ((cursor != null) && (cursor.getCount() > 0)) {
			if (cursor.moveToFirst()) {
				// Every row is added, including rows with no location text, which addMarkers
				// skips.
				while (cursor.isAfterLast() == false) {
					location = cursor.getString(cursor.getColumnIndexOrThrow("location"));
					final int lat = cursor.getInt(cursor.getColumnIndexOrThrow("locGeocodeLat"));
					final int lng = cursor.getInt(cursor.getColumnIndexOrThrow("locGeocodeLng"));
					
					final GeoPoint geoPoint = new GeoPoint(lat, lng);
					routePoints.add(geoPoint);
									
					cursor.moveToNext();
				}
			}
		}
	}

	/**
	 * Appends one segment whose endpoints share an index in startPoints and endPoints; coordinates
	 * are converted to degrees and back to microdegrees before building the points.
	 */
	private void addSegment(final int lat1, final int lng1, final int lat2, final int lng2) {
		double start_lat = 0;
		double start_lon = 0;
		double end_lat = 0;
		double end_lon = 0;

		start_lat = lat1;
		start_lon = lng1;
		end_lat = lat2;
		end_lon = lng2;

		start_lat = (start_lat / 1E06);
		start_lon = (start_lon / 1E06);
		end_lat = (end_lat / 1E06);
		end_lon = (end_lon / 1E06);

		final GeoPoint startPoint = new GeoPoint((int) (start_lat * 1E6), (int) (start_lon * 1E6));
		final GeoPoint endPoint = new GeoPoint((int) (end_lat * 1E6), (int) (end_lon * 1E6));

		startPoints.add(startPoint);
		endPoints.add(endPoint);
	}

	/**
	 * Centres and zooms the map so the task markers, the start and any destination all fit.
	 */
	final void zoomToFit() {

		// bounds start at the opposite extremes of the valid coordinate range
		int minLatitude = 90000000;
		int maxLatitude = -90000000;

		int minLongitude = 180000000;
		int maxLongitude = -180000000;

		List<GeoPoint> allPoints = new ArrayList<GeoPoint>();

		for (final GeoPoint gp : tripPoints) {
			allPoints.add(gp);
		}

		allPoints.add(new GeoPoint(startLatE6, startLngE6));

		if (hasDestination) {
			allPoints.add(new GeoPoint(destLat, destLng));
		}

		for (final GeoPoint currentPoint : allPoints) {
			int lat = currentPoint.getLatitudeE6();
			int lng = currentPoint.getLongitudeE6();

			maxLatitude = Math.max(lat, maxLatitude);
			minLatitude = Math.min(lat, minLatitude);
			maxLongitude = Math.max(lng, maxLongitude);
			minLongitude = Math.min(lng, minLongitude);

		}
		// Spans are widened by 5% so markers are not on the edge, e.g. a latitude span of 200000
		// becomes 210000.
		int latSpan = (int) Math.abs(maxLatitude - minLatitude);
		int longSpan = (int) Math.abs(maxLongitude - minLongitude);

		// add some padding around the points
		latSpan = (int) (latSpan * 1.05);
		longSpan = (int) (longSpan * 1.05);
		
		// The centre is the integer midpoint of the bounds, e.g. latitudes 1000000 and 1200001
		// give 1100000.
		GeoPoint centre = new GeoPoint((maxLatitude + minLatitude) / 2, (maxLongitude + minLongitude) / 2);
		
		mapController = mapView.getController();
		mapController.animateTo(centre);
		mapController.zoomToSpan(latSpan, longSpan);
	}

	/**
	 * Writes the route figures into the summary views; it needs a requestRoute call that returned
	 * true, since only that sets fuelUsed, formattedDistance and formattedTime.
	 */
	final void updateSummaryViews() {
		// update with extracted values
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		final String preferredUnit = prefs.getString("unit", "1");
		String metricUnits = "MG";

		// Unit "2" gives miles with litres, "3" kilometres with litres, and any other value miles
		// with gallons.
		if (preferredUnit.equals("2")) {
			metricUnits = "ML";
		} else {
			if (preferredUnit.equals("3")) {
				metricUnits = "KL";
			}
		}

		final TextView summaryDistance = (TextView) findViewById(R.id.txtMappedDistance);
		final TextView txtTime = (TextView) findViewById(R.id.txtMappedTime);
		final TextView txtFuel = (TextView) findViewById(R.id.txtMappedFuel);
		txtTime.setText(formattedTime);

		final DecimalFormat df = new DecimalFormat("#.##");

		if (metricUnits.equals("ML")) {
			summaryDistance.setText(formattedDistance + " mi");

			// The comma is swapped because the locale-based formatting in requestRoute may have
			// used one, and parseDouble accepts only '.'.
			String fuelUsedReplaced = fuelUsed.replace(",", ".");

			// Gallons times 3.78541178 litres, e.g. 2.5 gives 9.46 L.
			double actualGal = Double.parseDouble(fuelUsedReplaced) * 3.78541178;
			txtFuel.setText(df.format(actualGal) + " L");
		} else if (metricUnits.equals("KL")) {
			summaryDistance.setText(formattedDistance + " km");
			
			String fuelUsedReplaced = fuelUsed.replace(",", ".");

			double actualGal = Double.parseDouble(fuelUsedReplaced) * 3.78541178;
			txtFuel.setText(df.format(actualGal) + " L");
		} else {
			summaryDistance.setText(formattedDistance + " mi");
			txtFuel.setText(fuelUsed + " gal");
		}
	}

	/**
	 * Reopens the database, refreshes the start position and the location overlay, and repeats the
	 * ad setup from onCreate; markers already drawn are not moved.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		dbHelper.openDatabase();
		final TextView summaryMethod = (TextView) findViewById(R.id.txtMappedMethod);
		summaryMethod.setText(getResources().getString(R.string.ByDueDateTime));
		initLocation();
		myLocationOverlay.enableMyLocation();
		myLocationOverlay.enableCompass();
		mapView.invalidate();
		AppSettings.updateWidgets(context);

		adView = (AdView) findViewById(R.id.adView);

		final SharedPreferences prefs = this.getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);

		if (prefs.getBoolean("removeads", false)) {
			adView.setVisibility(View.GONE); 
		} else {
			adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			adView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reads the library's last known fix and stores it in microdegrees, truncated, e.g. 12.345678
	 * gives 12345678.
	 */
	private void initLocation() {
		locationHelper = new com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo(this);
		locationHelper.refresh(this);

		startLatE6 = (int) (locationHelper.lastLat * 1E6);
		startLngE6 = (int) (locationHelper.lastLong * 1E6);
	}

	@Override
	protected void onPause() {
		// Location and compass updates stop while the activity is not visible; onResume turns them
		// back on.
		myLocationOverlay.disableMyLocation();
		myLocationOverlay.disableCompass();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		adView.destroy();
		super.onDestroy();

		// Errors while closing the database are ignored so the cursor below is still closed.
		try {
			if (dbHelper.isDatabaseOpen()) {
				dbHelper.close();
			}
		} catch (SQLiteException e) {
		} catch (NullPointerException e) {
		} catch (IllegalStateException e) {
		}

		if (cursor != null) {
			cursor.close();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Only called when statistics are enabled; onStop calls the same class with only the
		// activity.
		if (AppSettings.isStatsEnabled(this))
			com.a.a.e.a(this, "YOUR_ANALYTICS_API_KEY");
	}

	@Override
	protected void onStop() {
		if (AppSettings.isStatsEnabled(this))
			com.a.a.e.a(this);
		super.onStop();
	}

	// returns 0 on success, 998 if the directions could not be fetched or parsed
	final int fetchDirections(GeoPoint start, GeoPoint destination, int distance) {
		// Requests directions between two points, decodes the first route's overview polyline and
		// appends it to polylines.
		int retVal = 0;
		org.apache.http.client.methods.HttpGet httpGet = null;
		InputStream inputStream = null;
		// A new client is made for each call and shut down in the finally block.
		org.apache.http.impl.client.DefaultHttpClient httpClient = new org.apache.http.impl.client.DefaultHttpClient();
		double start_lat = 0;
		double start_lon = 0;
		double dest_lat = 0;
		double dest_lon = 0;

		try {
			start_lat = start.getLatitudeE6();
			start_lon = start.getLongitudeE6();
			dest_lat = destination.getLatitudeE6();
			dest_lon = destination.getLongitudeE6();

			start_lat = (start_lat / 1E06);
			start_lon = (start_lon / 1E06);
			dest_lat = (dest_lat / 1E06);
			dest_lon = (dest_lon / 1E06);

			// Coordinates go into the URL as degrees, e.g. 12345678 becomes 12.345678.
			String url = "http://maps.googleapis.com/maps/api/directions/json?" + "origin=" + Double.toString(start_lat) + ","
					+ Double.toString(start_lon) + "&destination=" + Double.toString(dest_lat) + "," + Double.toString(dest_lon)
					+ "&sensor=false";

			httpGet = new org.apache.http.client.methods.HttpGet(AppSettings.serviceUrl(url));

			inputStream = httpClient.execute(httpGet).getEntity().getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			// If the stream is empty, readLine returns null and "null" is appended, which then
			// fails JSON parsing and returns 998.
			sb.append(reader.readLine() + "\n");
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			inputStream.close();
			reader.close();

			String result = sb.toString();

			JSONObject jsonObject = new JSONObject(result);
			JSONArray routeArray = jsonObject.getJSONArray("routes");
			// Only the first route is used; an empty "routes" array throws JSONException, giving
			// 998.
			JSONObject routes = routeArray.getJSONObject(0);
			JSONObject overviewPolylines = routes.getJSONObject("overview_polyline");
			String encodedString = overviewPolylines.getString("points");
			List<GeoPoint> lpoint = AppSettings.decodePolyline(encodedString);

			// polylines grows only on success, when retVal stays 0.
			polylines.add(lpoint);
		} catch (IOException e) {
			retVal = 998;
		} catch (JSONException e) {
			retVal = 998;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
			httpClient.getConnectionManager().shutdown();
		}

		return retVal;
	}
}
