/*
 * Shows every task returned by getProximityTasks on a map, each with a pin and a circle of its
 * proximity radius, and frames the view so the pins and the current position fit. onCreate reads
 * the current position, loads task coordinates from the database into locations, then
 * showLocations looks up each task's details by its coordinates and adds its overlays, and
 * zoomToLocations runs last so its zoom overrides the fixed zoom set inside showLocations. A
 * static instance field points at the live activity and is cleared in onDestroy only if it still
 * refers to this one.
 */
package com.ralrino.android.todomapr;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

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

import java.util.ArrayList;
import java.util.List;

public class MapViewProximityActivity extends SherlockMapActivity {

	/**
	 * Set in onCreate; onDestroy resets it to null only if no newer instance has replaced it.
	 */
	public static Context instance;
	
	private MapView mapView;
	private MapController mapController;
	private MyLocationOverlay myLocationOverlay;
	private PlacesOverlay pinOverlay;
	private List <Overlay> overlays;
	private Context context;
	
	private TaskDatabase dbHelper;
	private Cursor cursor;
    private LocationInfo locationHelper;
	/**
	 * Task coordinates in microdegrees, rebuilt by loadLocations and read by showLocations and
	 * zoomToLocations.
	 */
	private List <GeoPoint> locations = new ArrayList<GeoPoint>();
	
	/**
	 * Current position in microdegrees from updateLocation; static, so shared by every instance.
	 */
	private static int currentLat = -1, currentLng = -1;

	private AdView adView;
	private AdRequest adRequest;

	@Override
	protected boolean isRouteDisplayed() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.proximitymapview);
		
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
    	
		context = this;
		MapViewProximityActivity.instance = this;
		
		cursor = null;

		dbHelper = new TaskDatabase(this);
		dbHelper.openDatabase();
			
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mapView = (MapView) findViewById(R.id.mapView);
		overlays = mapView.getOverlays();
		
	    myLocationOverlay = new MyLocationOverlay(this, mapView);	      
	    mapView.getOverlays().add(myLocationOverlay);	      
	    myLocationOverlay.enableMyLocation();
	    myLocationOverlay.enableCompass();
		mapView.setBuiltInZoomControls(true);
		
		// Order matters: the position and the task list must be loaded before the markers and the
		// zoom use them.
		updateLocation();
		loadLocations();
		showLocations();
		zoomToLocations();
	}

	public boolean onCreateOptionsMenu(Menu menu) {

		getSupportMenuInflater().inflate(R.menu.proximitymapview_menu, menu);

		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		boolean returnVal;
		
		if (item.getItemId() == android.R.id.home) {
			finish();
			returnVal = true;
		}
		else if (item.getItemId() == R.id.proximitymapview_menu_traffic) {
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
		else {
			returnVal = super.onOptionsItemSelected(item);
		}
		
		return returnVal;
	}

	/**
	 * Clears locations and fills it with one point per cursor row, reading
	 * locGeocodeLat/locGeocodeLng as int microdegrees. A null or empty cursor leaves the list
	 * empty. The cursor stays in the field and is closed in onDestroy.
	 */
	private void loadLocations(){
		GeoPoint loc;
		
		locations.clear();
		
		cursor = dbHelper.getProximityTasks();

		// Check cursor is not null and contains records
		if (cursor != null && cursor.getCount() > 0) {
			// Iterate cursor if we can move to the first record
			if(cursor.moveToFirst()){
				while(!cursor.isAfterLast()){
					// getColumnIndexOrThrow throws if either column is missing from the query.
					loc = new GeoPoint(cursor.getInt(cursor.getColumnIndexOrThrow("locGeocodeLat")), cursor.getInt(cursor.getColumnIndexOrThrow("locGeocodeLng")));
					locations.add(loc);
					cursor.moveToNext();
				}
			}
		}
	}
	
	/**
	 * Frames a bounding box over all task points plus the current position. Example: tasks at
	 * 52000000/13000000 and 52100000/13200000 with the position 52050000/13100000 give centre
	 * 52050000/13100000 and spans 100000 and 200000, padded to 105000 and 210000.
	 */
	private void zoomToLocations(){

		int minLat = 90000000;
		int maxLat = -90000000;
		int minLng = 180000000;
		int maxLng = -180000000;
		
		List <GeoPoint> zoomPoints = new ArrayList<GeoPoint>();
		
		for (GeoPoint loc : locations) {
			zoomPoints.add(loc);
		}

		// The current position is always added, so the list is never empty; with no tasks the
		// spans are zero.
		zoomPoints.add(new GeoPoint(currentLat, currentLng));
		
		for (GeoPoint point : zoomPoints) {
			maxLat = Math.max(maxLat, point.getLatitudeE6());
			minLng = Math.min(minLng, point.getLongitudeE6());
			minLat = Math.min(minLat, point.getLatitudeE6());
			maxLng = Math.max(maxLng, point.getLongitudeE6());
		}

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
	 * For each point, finds the task id by its exact coordinates and reads title, phone, location
	 * text and proximity distance, converting the distance with AppSettings.toMeters for the
	 * circle. Each task gets its own PlacesOverlay pin and CurrentLocationOverlay circle, so the
	 * overlay list grows by two per task. Always returns 0.
	 */
	public int showLocations() {

		String contextLabelText, contextLabelPhone, contextLabelLocation;
		int locRadius;
		int locLat, locLng;
		
		GeoPoint location;

		for(int i = 0; i < locations.size(); i++){
		
			// Reopens the database if it has been closed since onCreate.
			if(!dbHelper.isDatabaseOpen()){
				dbHelper.openDatabase();
			}
			
			// The task is found by its microdegree coordinates, not by the cursor row it came
			// from.
			long taskId = dbHelper.findTaskIdByCoords(locations.get(i).getLatitudeE6(), locations.get(i).getLongitudeE6());
			
			contextLabelText = dbHelper.getTaskTitle(taskId);
			contextLabelPhone = dbHelper.getPhoneNumber(taskId);
			contextLabelLocation = dbHelper.getTaskLocation(taskId);

	        locRadius = dbHelper.getProximityDistance(taskId);
	        locLat = locations.get(i).getLatitudeE6();
	        locLng = locations.get(i).getLongitudeE6();
	
	        locRadius = AppSettings.toMeters(this, locRadius);
	        
			mapView.setBuiltInZoomControls(true);

			// *********************************
			// * Add Proximity Locations Marker
			// *********************************

	        location = new GeoPoint(locLat, locLng);
	        
	        mapController = mapView.getController();
	        mapController.setZoom(12);

	        // The title packs title, phone and location joined by "|"; the snippet packs current
	        // and task coordinates joined by commas, such as
	        // "52500000,13250000,52510000,13260000".
	        OverlayItem locationOverlayItem = new OverlayItem(location, contextLabelText + "|" + contextLabelPhone + "|" + contextLabelLocation, currentLat + "," + currentLng + "," + locLat + "," + locLng);
	        int drawableId = getResources().getIdentifier("proximity", "drawable", context.getPackageName());

	        Drawable marker = getResources().getDrawable(drawableId);
	        
	        pinOverlay = new PlacesOverlay(marker, context);
	        
	        pinOverlay.addItem(locationOverlayItem);
	        overlays.add(pinOverlay);
	
			// *********************************
			// * Add Proximity Circle Overlay
			// *********************************
	
			CurrentLocationOverlay currentLocationOverlay = new CurrentLocationOverlay(this, mapView);
	        
	        // The radius passed here is the value returned by toMeters; the circle is centred on
	        // the task's microdegree coordinates.
	        currentLocationOverlay.setRadius(locRadius);
	        currentLocationOverlay.setLatitudeE6(locLat);
	        currentLocationOverlay.setLongitudeE6(locLng);
	        
	        mapView.getOverlays().add(currentLocationOverlay);
	    }

		return 0;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
        updateLocation();

        myLocationOverlay.enableMyLocation();
        myLocationOverlay.enableCompass();
        mapView.invalidate();
        
		// The database may have been closed, so it is reopened before any later lookup.
		if(!dbHelper.isDatabaseOpen()){
			dbHelper.openDatabase();
		}
        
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
		myLocationOverlay.disableMyLocation();
		myLocationOverlay.disableCompass();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		adView.destroy();
		super.onDestroy();
		
		// Cleared only if it still points at this instance, so a newer instance that has already
		// set it is not wiped.
		if (MapViewProximityActivity.instance == this) {
			MapViewProximityActivity.instance = null;
		}
		
		// Errors while closing are swallowed so destruction still reaches the cursor close below.
		try{
			if(dbHelper.isDatabaseOpen()){
				dbHelper.close();
			}
		}
		catch(SQLiteException sqle){
			// Gulp
		} catch (NullPointerException npe) {
			// Gulp
		} catch (IllegalStateException ise) {
			// Gulp
		}
	
		// The cursor from loadLocations is closed last; it stays null if the query returned none.
		if (cursor != null) {
			cursor.close();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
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
		
		currentLat = (int) (locationHelper.lastLat * 1e6);
		currentLng = (int) (locationHelper.lastLong * 1e6);
	}


}
