/*
 * Shows the user's position and a compass on a map, and listens for location fixes from the best
 * enabled provider. onCreate picks that provider once, requiring fine accuracy, bearing and speed.
 * It then asks for updates with no minimum time or distance, so every fix reaches
 * MapLocationListener. onPause releases the overlay and the updates, and onResume requests them
 * again. If the provider cannot be used, the screen shows a toast and finishes.
 */
package com.ralrino.android.todomapr;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.AnalyticsAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

public class TodoMaprMapTracker extends MapActivity {

	private MyLocationOverlay locationOverlay;
	private LocationManager locationManager;
	private String bestProvider;
	private LocationListener locationListener;
	
	TextView speedHeadingView;
	
	String unitLabel;
	
	MapView mapView;
	MapController mapController;
	
	
	private AdView adView;
	private AdRequest adRequest;
	
	/**
	 * No route is drawn on this map, so this reports false to MapActivity.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maptracker);

		adView = (AdView) this.findViewById(R.id.adView);
		SharedPreferences prefs = getSharedPreferences(getPackageName()
				+ "_preferences", MODE_PRIVATE);

		if (prefs.getBoolean("removeads", false)) {
			adView.setVisibility(View.GONE);
		} else {
			adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			adView.setVisibility(View.VISIBLE);
		}
		
		loadUnitPreference();
				
		// The speed and heading text starts hidden.
		speedHeadingView = (TextView) findViewById(R.id.txtSpeedHeading);
		speedHeadingView.setVisibility(View.GONE);
	
		mapView = (MapView) findViewById(R.id.mapTracker);
		locationOverlay = new MyLocationOverlay(this, mapView);
		mapView.getOverlays().add(locationOverlay);
		locationOverlay.enableMyLocation();
		locationOverlay.enableCompass();
		mapView.setBuiltInZoomControls(true);
		
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(true);
		criteria.setSpeedRequired(true);
		criteria.setCostAllowed(true);

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// With enabledOnly set to true, only enabled providers are considered, so bestProvider can
		// be null when none is enabled.
		bestProvider = locationManager.getBestProvider(criteria, true);

		locationListener = new MapLocationListener(this);
		
		// A null or unusable provider makes requestLocationUpdates throw. Either caught exception
		// turns off the location overlay and closes the screen.
		try {
			locationManager.requestLocationUpdates(bestProvider, 0, 0, locationListener);
		} catch (IllegalArgumentException iae) {
			Toast.makeText(getBaseContext(),
					"Unable to get location fix. Please enable GPS.", Toast.LENGTH_LONG)
					.show();
			locationOverlay.disableMyLocation();
			finish();
		} catch (NullPointerException npe) {
			Toast.makeText(getBaseContext(),
					"Unable to get location fix. Please enable GPS.", Toast.LENGTH_LONG)
					.show();
			locationOverlay.disableMyLocation();
			finish();
		}
	}
	
	private void loadUnitPreference() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);

		// The label is "m" unless the "unit" preference is "3" (kilometres), in which case it is
		// "k". A missing preference counts as "1".
		unitLabel = "m";
		String unit = settings.getString("unit", "1");
		
		if (unit.equals("3")) {
			unitLabel = "k";
		}
	}
	
	@Override
	protected void onDestroy() {
		adView.destroy();
		super.onDestroy();
		// Releases the overlay and the location updates, as onPause does.
		locationOverlay.disableMyLocation();
		locationManager.removeUpdates(locationListener);
	}

	@Override
	protected void onPause() {
		super.onPause();
		locationOverlay.disableMyLocation();
		locationOverlay.disableCompass();
		locationManager.removeUpdates(locationListener);
	}

	protected void onResume() {
		super.onResume();
		locationOverlay.enableMyLocation();
		locationOverlay.enableCompass();
		
		// Asks again for updates from the provider chosen in onCreate, with the same failure
		// handling as onCreate.
		try {
			locationManager.requestLocationUpdates(bestProvider, 0, 0, locationListener);
		} catch (IllegalArgumentException iae) {
			Toast.makeText(getBaseContext(),
					"Unable to get location fix. Please enable GPS.", Toast.LENGTH_LONG)
					.show();
			locationOverlay.disableMyLocation();
			finish();
		} catch (NullPointerException npe) {
			Toast.makeText(getBaseContext(),
					"Unable to get location fix. Please enable GPS.", Toast.LENGTH_LONG)
					.show();
			locationOverlay.disableMyLocation();
			finish();
		}
		
		// Ad visibility is read again from the removeads setting on each resume.
		adView = (AdView) this.findViewById(R.id.adView);
		SharedPreferences prefs = getSharedPreferences(getPackageName()
				+ "_preferences", MODE_PRIVATE);

		if (prefs.getBoolean("removeads", false)) {
			adView.setVisibility(View.GONE);
		} else {
			adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			adView.setVisibility(View.VISIBLE);
		}
	}

	protected void onStart() {
		// Analytics sessions open here and close in onStop, each only when statistics are enabled
		// at that moment.
		super.onStart();
		if (AppSettings.isStatsEnabled(this))
			AnalyticsAgent.startSession(this, "YOUR_ANALYTICS_API_KEY");
	}

	protected void onStop() {
		if (AppSettings.isStatsEnabled(this))
			AnalyticsAgent.endSession(this);
		super.onStop();
	}
}
