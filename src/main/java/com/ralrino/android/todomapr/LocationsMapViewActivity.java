/*
 * Shows places passed in the launching intent as pins on a Google map, together with the device's
 * own position, then centres and zooms so the pins and that position are visible. onCreate reads
 * the ad-removal preference and refreshes the last known location into static microdegree fields.
 * It then builds one pin overlay per parcelled place and finally calls zoomToFitPoints, which
 * reads both the collected pin points and those static coordinates. onResume repeats the location
 * refresh and ad setup, and the options menu toggles the traffic layer.
 */
package com.ralrino.android.todomapr;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.analytics.agent.AnalyticsAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public class LocationsMapViewActivity extends MapActivity {
	/**
	 * Current position in microdegrees (degrees × 1E6), written by startLocationLookup and read by
	 * zoomToFitPoints; it is -1 until the first lookup.
	 */
	private static int currentLatE6 = -1;
	private static int currentLonE6 = -1;
	private static ArrayList<GeocodedCoordinates> locationsList = new ArrayList<GeocodedCoordinates>();
	private MapView mapView;
	private MapController mapController;
	private List<Overlay> overlays;
	private MyLocationOverlay myLocationOverlay;
	private PlaceOverlay pinOverlay;
	public static Context appContext;
	private com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo locationHelper;
	private AdView adView;
	private AdRequest adRequest;
	/**
	 * One point per plotted place, filled in onCreate for zoomToFitPoints.
	 */
	private List<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
	
	@Override
    protected boolean isRouteDisplayed() {
    	return false;
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapview_choose_location);
	
		// Set up the adView
		adView = (AdView) findViewById(R.id.adView);
		// Reads the app's default preferences file (package name plus "_preferences") in private
		// mode; a missing removeads key means ads are shown.
		SharedPreferences mPrefs = getSharedPreferences(getPackageName()+"_preferences",0);
		boolean removeads = mPrefs.getBoolean("removeads", false);
		
	    // Only display ads if removeads is false
	    if (removeads == true) {
		    adView.setVisibility(View.GONE);
	    } else {	    		    		    	
	    	adRequest = new AdRequest.Builder().build();
	    	adView.loadAd(adRequest);
	    	adView.setVisibility(View.VISIBLE);
	    }				
		
		appContext = this;
		
		// This must run before zoomToFitPoints at the end of onCreate so the static current
		// coordinates are filled in.
		startLocationLookup();
		
		mapView = (MapView) findViewById(R.id.mapView);
		overlays = mapView.getOverlays();
		myLocationOverlay = new MyLocationOverlay(this, mapView);
        mapView.getOverlays().add(myLocationOverlay);
        myLocationOverlay.enableMyLocation();
        myLocationOverlay.enableCompass();
        
        mapView.setBuiltInZoomControls(true);
        mapView.invalidate();
        
        Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras holding a locationsList of GeocodedCoordinates;
		// fromMyPlaces reads as false when absent.
		locationsList = extras.getParcelableArrayList("locationsList");
        boolean fromMyPlaces = extras.getBoolean("fromMyPlaces");
  
		GeoPoint placeGP;
		String placeType;
		String markerLabel;
		String bundleInfo;
		
		for (int i = 0; i < locationsList.size(); i++) {
			markerLabel = locationsList.get(i).getName();
    		// Degrees become integer microdegrees, truncated toward zero: 48.8588449 gives
    		// 48858844.
    		int lat2 = (int) (locationsList.get(i).getLatitude() * 1E6);
    		int lon2 = (int) (locationsList.get(i).getLongitude() * 1E6);				    		

    		placeType = locationsList.get(i).getCategory();
    		String placeNote = locationsList.get(i).getNotes();

    		// A source tag is appended to the category, e.g. "Food" becomes "Food|MyPlaces" or
    		// "Food|Blank".
    		if (fromMyPlaces == true) {
    			placeType = placeType + "|MyPlaces";
    		} else {
    			placeType = placeType + "|Blank";
    		}

    		placeGP = new GeoPoint(lat2,lon2);
    		
	    	geoPoints.add(placeGP);
	    	
	    	bundleInfo = placeNote ;
    		// The title packs name, category, source tag and note into one pipe-separated string,
    		// e.g. "Cafe|Food|MyPlaces|Near station", and the snippet holds "lat|lon" in
    		// microdegrees; a pipe inside any value would add an extra field.
    		OverlayItem oi = new OverlayItem(placeGP, markerLabel + "|" + placeType + "|" + bundleInfo, lat2+ "|" + lon2);
    		// The drawable is looked up by name at run time, and every pin uses this same icon.
    		int iconDrawableId = this.getResources().getIdentifier("map_pin_new_noshadow", "drawable", this.getPackageName());
        	Drawable iconDrawable = this.getResources().getDrawable(iconDrawableId);
	    	// Each place gets its own PlaceOverlay holding a single item, added to the map's
	    	// overlay list.
	    	pinOverlay = new PlaceOverlay(iconDrawable);
	    	pinOverlay.addItem(oi);
	    	overlays.add(pinOverlay);
		}

    	zoomToFitPoints();
    	mapView.invalidate();  
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mapview_menu, menu);  
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	        case R.id.mapview_menu_traffic: {
	        	// The menu title doubles as the traffic state: while it reads ShowTraffic, traffic
	        	// is off, so selecting it turns traffic on and flips the title to HideTraffic, and
	        	// the reverse.
	        	if (item.getTitle().equals(getResources().getString(R.string.ShowTraffic))) {
	        		item.setTitle(getResources().getString(R.string.HideTraffic));
	        		mapView.setTraffic(true);
	        	} else {
	        		item.setTitle(getResources().getString(R.string.ShowTraffic));
	        		mapView.setTraffic(false);
	        	}
        		return true;
	        }	    
	    }
		
		return super.onOptionsItemSelected(item);
 	}
	
	// Zooms the map to fit all the plotted geo points and the current location
    private void zoomToFitPoints() {
    	// Bounds start inverted (minimum at the largest valid value, maximum at the smallest) so
    	// the first point sets all four.
    	int minLat = (int) 90E6;
    	int maxLat = (int) -90E6;
    	int minLong = (int) 180E6;
    	int maxLong = (int) -180E6;

    	List<GeoPoint> testPoints =  new ArrayList<GeoPoint>();
    	
    	for (GeoPoint tmpGeo : geoPoints) {
    		testPoints.add(tmpGeo);
    	}
    	// The current position is always added, so the list is never empty and the bounds are
    	// always set.
    	testPoints.add(new GeoPoint(currentLatE6,currentLonE6));
    	
    	for (GeoPoint tmpGeoPoint : testPoints) {

    		maxLat = Math.max(maxLat, tmpGeoPoint.getLatitudeE6());
    		minLong = Math.min(minLong, tmpGeoPoint.getLongitudeE6());
    		minLat = Math.min(minLat, tmpGeoPoint.getLatitudeE6());
    		maxLong = Math.max(maxLong, tmpGeoPoint.getLongitudeE6());
    	}   

    	// Midpoint of the bounds, e.g. latitudes 40,000,000 and 42,000,000 give 41,000,000.
    	GeoPoint center = new GeoPoint(((maxLat + minLat) / 2), ((minLong + maxLong) / 2));
    	// Spans are padded by 5% so edge pins stay off the border: a 2,000,000 span becomes
    	// 2,100,000.
    	int latSpanDelta = (int) (Math.abs(maxLat - minLat) * 1.05);
    	int lonSpanDelta = (int) (Math.abs(maxLong - minLong) * 1.05);
    	
    	mapController = mapView.getController();
    	mapController.animateTo(center);    	
    	
    	// Uses a fixed zoom level when only the current location is plotted
    	if (testPoints.size() == 1) {
    		mapController.setZoom(12);
    	} else {
    		// zoomToSpan picks the closest zoom level that shows the padded spans.
    		mapController.zoomToSpan(latSpanDelta, lonSpanDelta);
    	}
	}
	
	@Override
	protected void onStart() {
	    // An analytics session opens only when stats are enabled, matched by endSession under the
	    // same check in onStop.
	    super.onStart();
	    // The activity is about to become visible.
	    if (AppSettings.isStatsEnabled(this))
	    	AnalyticsAgent.startSession(this, "YOUR_ANALYTICS_API_KEY");
	}
	
	@Override
    protected void onStop() {
		// The activity is no longer visible (it is now "stopped")	    
		if (AppSettings.isStatsEnabled(this))
			AnalyticsAgent.endSession(this);
	    super.onStop();		
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		// Refreshes the static current coordinates on each resume, but zoomToFitPoints is not
		// called again, so the view keeps its earlier bounds.
		startLocationLookup();
		
		mapView.invalidate();
		
		// Set up the adView
		adView = (AdView) findViewById(R.id.adView);
		SharedPreferences mPrefs = getSharedPreferences(getPackageName()+"_preferences",0);
		boolean removeads = mPrefs.getBoolean("removeads", false);
		
	    // Only display ads if removeads is false
	    if (removeads == true) {
		    adView.setVisibility(View.GONE);
	    } else {	    		    		    	
	    	adRequest = new AdRequest.Builder().build();
	    	adView.loadAd(adRequest);
	    	adView.setVisibility(View.VISIBLE);
	    }						
	}
	
	@Override
	protected void onDestroy() {
        // Releases the ad view's resources whether ads were shown or hidden.
        adView.destroy();
        super.onDestroy();
        // Stops the location and compass updates enabled in onCreate.
        myLocationOverlay.disableMyLocation();
        myLocationOverlay.disableCompass();
    }
	
	private void startLocationLookup () {
		// A new helper is made on each call; lastLat and lastLong are read straight after refresh
		// and converted to microdegrees, e.g. 51.5074 gives 51507400.
		locationHelper = new com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo(this);
		locationHelper.refresh(this);			

		// Calculate coordinates
		currentLatE6 = (int) (locationHelper.lastLat * 1E6);
		currentLonE6 = (int) (locationHelper.lastLong * 1E6);
	}
	
}
