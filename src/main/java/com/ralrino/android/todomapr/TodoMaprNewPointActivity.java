package com.ralrino.android.todomapr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.b;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/*
 * Activity for adding new location points by
 * setting GPS co-ordinates on a Google Maps View. When the
 * user has set the location, the placemark is reverse-geocoded
 * to retrieve the readable address.
 */

public class TodoMaprNewPointActivity extends Activity implements com.google.android.gms.maps.f, com.google.android.gms.maps.g {

	com.google.android.gms.maps.c map;
	private com.google.android.gms.maps.model.i marker;
	LocationDialog infoDialog;
	ProgressDialog progressDialog;
	
	double latitude, longitude;
	private double currentLatitude, currentLongitude;
	boolean lookupPending, analyticsEnabled;
	
	private com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo locator;
	TaskDatabase database;
	String placeName, addressText;
	
	// Load an ad into the AdMob banner view.
    private AdView adView; 
    private AdRequest adRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapview_point);
		// Get reference to Google Map.
	    map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).b();
	    
		// currentLatitude and currentLongitude are set only by startLocating, so it must run
		// before they are read below. If no location was copied they stay 0.0.
		startLocating();
	    
	    map.a(true);
        LatLng currentLocation = new LatLng(currentLatitude, currentLongitude);
        map.a(b.a(currentLocation, 14));
        // The casts pick which overload registers the activity, since it implements both listener
        // interfaces.
        map.a((com.google.android.gms.maps.g) this);
        map.a((com.google.android.gms.maps.f) this);
	    
        analyticsEnabled = AppSettings.isStatsEnabled(this);
        
	    // Lookup banner view.
        adView = (AdView) findViewById(R.id.adView); 
        // Check whether user has removed ads.
        SharedPreferences prefs = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);	
		if (prefs.getBoolean("removeads", false)==true)
		{  adView.setVisibility(View.GONE); 	}
		else
		{  // Create an ad request.
			adRequest = new AdRequest.Builder().build();
			// Start loading the ad in the background.
			adView.loadAd(adRequest);
			adView.setVisibility(View.VISIBLE);  
		}
	    
	}
	
	@Override
    protected void onResume()
    {
		super.onResume();
		
		// Lookup banner view.
        adView = (AdView) findViewById(R.id.adView); 
        // Check whether user has removed ads.
        SharedPreferences prefs = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);	
		if (prefs.getBoolean("removeads", false)==true)
		{  adView.setVisibility(View.GONE); 	}
		else
		{  // Create an ad request.
			adRequest = new AdRequest.Builder().build();
			// Start loading the ad in the background.
			adView.loadAd(adRequest);
			adView.setVisibility(View.VISIBLE);  
		}
    }

	@Override
    protected void onDestroy()
    {
		adView.destroy();
		super.onDestroy();
    }

	@Override
	public void a(LatLng point) {
		map.b();
		marker = map.a(new MarkerOptions().a(point));
		// latitude and longitude must be set before the lookup starts, because lookupAddress reads
		// these fields.
		latitude = point.a;
		longitude = point.b;
		// Show a progress dialog while address lookup takes place.
		progressDialog = ProgressDialog.show(this, getResources().getString(R.string.AddressLookup), getResources().getString(R.string.LookingUpAddresses), true, true);
		// Convert location to an address on a background thread. A lookup cancelled earlier must
		// not stop this one.
		lookupPending = false;
		new NewPointPlacesLookupTask(this).execute();			
	}
	
	
	@Override
	public boolean a(com.google.android.gms.maps.model.i marker) {
		// Only the marker placed by this activity opens the selection dialog. Taps on other
		// markers open nothing.
		if (marker.equals(this.marker))
		{
			infoDialog = new LocationDialog(this);
			infoDialog.setContentView(R.layout.customdialog_select_location);
	 		TextView textView = (TextView) infoDialog.findViewById(R.id.txtLocationName);
	 		textView.setTextSize(24);
	 		// placeName and addressText stay null until a lookup succeeds, and they keep the
	 		// previous values if a later lookup fails.
	 		textView.setText(placeName);
	 		textView = (TextView) infoDialog.findViewById(R.id.txtAddressPhone);
	 		textView.setText(addressText);
	 		ImageView phoneImage = (ImageView) infoDialog.findViewById(R.id.btnCall);
	 		phoneImage.setVisibility(View.INVISIBLE);
	 		Button selectLocationButton = (Button) infoDialog.findViewById(R.id.btnSelectLocation);
	 		selectLocationButton.setTextSize(22);
	 		infoDialog.show();
	 		selectLocationButton.setOnClickListener(new DestinationSaveClickListener(this));		
		}
		return false;
	}
	
	
	/**
	 * Returns 0 when an address was found and placeName and addressText were updated. It returns
	 * -1 when there is no result or the lookup throws, and then the fields are left unchanged.
	 */
	final int lookupAddress()
	{
		int result=-1;
		Geocoder geocoder = new Geocoder(this, Locale.getDefault());
		try {
			List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
			if (addresses != null && addresses.size() > 0)
			{
				Address address = addresses.get(0);
				placeName = address.getFeatureName();
				// Three parts joined by spaces, for example "12 High St Springfield 12345". A part
				// the geocoder returns as null appears as the text "null".
				addressText = address.getAddressLine(0) + " " + address.getLocality() + " " + address.getPostalCode();
				result=0;
			}
			else
			{  result=-1; }
			
		} catch (IOException e) {
			// Lookup failed; the result stays -1.
		} catch (IndexOutOfBoundsException f) {
			// Lookup failed; the result stays -1.
		}
		
		return result;
	}

	
	private void startLocating()
	{
		// Read the last known location.
		locator = new com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo(this);
		locator.refresh(this);
		// The values are copied once. Later changes in the locator are not seen here.
		currentLatitude = locator.lastLat;
		currentLongitude = locator.lastLong;
	}
		
	
}
