/*
 * Shows the user's saved places as a list backed by a TaskDatabase cursor, and lets them add new
 * places by typing an address or place name, picking a contact, or naming their current position.
 * Typed input goes through startAddressLookup, which saves the text for autocomplete and starts a
 * MyPlacesQueryTask. geocodeInput turns the text into coordinates or into a list of candidates in
 * the static geocodedResults list, and openMapView hands that list to LocationsMapViewActivity,
 * whose pick comes back to onActivityResult to be stored. Coordinates are kept as integer
 * microdegrees in static fields, with -1 marking an unknown current position. A long press opens a
 * context menu whose items depend on the place's state, and onContextItemSelected acts on the
 * choice; the final destination is kept both in preferences and in the database.
 */
package com.ralrino.android.todomapr;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.InputType;
import android.text.util.Linkify;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.analytics.tracking.AnalyticsAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity containing My Places functionality.
 * Provides a geocoded list of address the user can reference.
 */
public class TodoMaprMyPlaces extends SherlockListActivity {

	/**
	 * Destination in microdegrees (degrees × 1E6, truncated toward zero), so 37.4220 becomes
	 * 37422000. geocodeInput, geocodeFallback and onActivityResult write it, and onCreate and
	 * onResume reset it to 0. Because it is static, every instance shares the same value.
	 */
	static int destLat = 0;
	static int destLng = 0;
	/**
	 * Current position in microdegrees, or -1 when no fix is known. updateCurrentLocation sets it,
	 * and the directions and add-current-location actions do nothing but show a toast while either
	 * value is -1.
	 */
	static int currentLat = -1;
	static int currentLng = -1;
	/**
	 * Shared candidate list. loadNearbyPlaces clears and refills it on each query, and openMapView
	 * passes the whole list to the map view. Being static, its contents outlive any single
	 * activity instance.
	 */
	static ArrayList<GeocodedCoordinates> geocodedResults = new ArrayList<GeocodedCoordinates>();
	/**
	 * When true, onActivityResult also makes the newly picked place the final destination.
	 * onCreate resets it to false.
	 */
	static boolean addAsFinalDest = false;
	boolean trackingEnabled;
	/**
	 * Set by onCreateContextMenu when the long-pressed place is the current final destination, so
	 * that menu item 3 clears the final destination instead of setting it. onResume resets it to
	 * false.
	 */
	boolean hasFinalDest;
	TaskDatabase db;
	
	private Geocoder geocoder;
	private String selectedVicinity, selectedPhone;
	String selectedAddress, selectedName;
	ProgressDialog progressDialog;
	ImageView addToFinalButton;
	private TextView quickAddButton, quickAddText, quickAddTextShort;
	private ListView listView;
	AutoCompleteTextView locationInput;
	boolean fromContact;
	String contactName;
	/**
	 * Cursor over the stored places. refreshCursor replaces it and onDestroy closes it.
	 */
	Cursor cursor;
	private String[] fromColumns;
	private int[] toViews;
	private MyPlacesRowAdapter placesAdapter;
	private LocationInfo locationHelper;
	boolean lookupPending = false;
    // Ads
	private AdRequest adRequest;
	private AdView adView;
    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myplaces);
		
		// Handle ads
		adView = (AdView)this.findViewById(R.id.adView);
    	// This is the same preferences file that PreferenceManager.getDefaultSharedPreferences
    	// returns, so removeads and the final-destination keys share storage with the numLocations
    	// value read in loadNearbyPlaces.
    	SharedPreferences appSettings = getSharedPreferences(getPackageName()+"_preferences", 0);
		if (appSettings.getBoolean("removeads", false)) {
    		adView.setVisibility(View.GONE);
    	} else {
    		adRequest = new AdRequest.Builder().build();
    		adView.loadAd(adRequest);
    		adView.setVisibility(View.VISIBLE);
    	}
		
		// The database must be open before refreshCursor and the autocomplete query below run,
		// because both read from it.
		db = new TaskDatabase(this);
        db.openDatabase();
        
		// Static fields survive the activity being recreated, so values left by an earlier
		// instance are cleared here.
		destLat = 0;
		destLng = 0;
		addAsFinalDest = false;
		fromContact = false;
		hasFinalDest = false;
				
		this.trackingEnabled = AppSettings.isStatsEnabled(this);
    	
		// Set up ActionBar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Set up empty My Places list
		linkifyEmptyText();
		
		// Build and set up cursor adapter
        refreshCursor();
				
		// A fresh adapter over the cursor that refreshCursor just loaded is bound to the list.
		// Later refreshes swap cursors on whichever adapter placesAdapter holds.
		listView = (ListView)findViewById(android.R.id.list);
        placesAdapter = new MyPlacesRowAdapter(this, cursor, fromColumns, toViews);
        listView.setAdapter(placesAdapter);
        listView.setDivider(null);
        listView.setDividerHeight(0);
		// A long press on a row opens the menu built in onCreateContextMenu, with the row's
		// database id available as info.id.
		registerForContextMenu(getListView());
		
        // Hide/show textbox as needed
        addToFinalButton = (ImageView)findViewById(R.id.myplaces_addToFinal);
        addToFinalButton.setOnClickListener(new ShowHideToggleListener(this));
        
        // Set random hint
        locationInput = (AutoCompleteTextView)findViewById(R.id.myplaces_location);
        // The US locale gets an example name from the long list and every other locale gets one
        // from the short list. The same random index is used for either array.
        if (Locale.getDefault().equals(Locale.US)) {
        	locationInput.setHint(ExampleData.exampleNames[AppSettings.randomIndex()]);
        } else {
        	locationInput.setHint(ExampleData.shortExampleNames[AppSettings.randomIndex()]);
        }
        
        // Set up autocomplete for location input
        String[] pastLocations = db.getLocationNames();
        // Past entries saved by saveLocationInput feed autocomplete. onResume rebuilds this
        // adapter so that entries added since then appear.
        ArrayAdapter<String> autocompleteListAdapter = new ArrayAdapter<String>(this, R.layout.autocomplete_list_item, pastLocations);
        locationInput.setAdapter(autocompleteListAdapter);        
        locationInput.setOnKeyListener(new MyPlacesEnterKeyListener(this));
        
        geocoder = new Geocoder(this, Locale.getDefault());
        
        // The position is fetched now because loadNearbyPlaces sends currentLat and currentLng
        // with its query.
        updateCurrentLocation();
                        
        // Handle add button
        quickAddButton = (TextView)findViewById(R.id.myplaces_quickadd);
        quickAddButton.setText(getResources().getString(R.string.Add));
        quickAddTextShort = (TextView)findViewById(R.id.myplaces_quickAddText_short);
        quickAddTextShort.setTextSize(13);
        quickAddText = (TextView)findViewById(R.id.myplaces_quickAddText);
        quickAddText.setTextSize(16);
        quickAddButton.setOnClickListener(new MyPlacesAddListener(this));
	}
	
	
	/** Verifies network and then begins geocoder AsyncTask */
	final void startAddressLookup() {
		// Cleared up front, so a pending request is dropped whether or not the lookup goes ahead.
		lookupPending = false;
		if (isNetworkAvailable()) {
			// Empty text gets a prompt instead of a lookup. Non-empty text is stored for
			// autocomplete before the network query, so it is kept even if the lookup finds
			// nothing.
			if (! locationInput.getText().toString().equals("")) {
				// Save location
				saveLocationInput();
				// Start lookup
		        if (trackingEnabled) { AnalyticsAgent.logEvent("MyPlaces - Add - MyPlaces"); }
				// Indeterminate, cancelable progress dialog. It is kept in the progressDialog
				// field, and this method does not dismiss it.
				progressDialog = ProgressDialog.show(TodoMaprMyPlaces.this,
						getResources().getString(R.string.AddressLookup), 
						getResources().getString(R.string.LookingUpAddresses), 
						true, true);
				MyPlacesQueryTask task = new MyPlacesQueryTask(this);
		    	task.execute(new String[0]);
			} else {
				// Prompt user to input address
				Toast.makeText(this,
	    				getResources().getString(R.string.PleaseEnterDestination),
	    				Toast.LENGTH_SHORT).show();
			}
		} else {
			// Exit with notice
			Toast.makeText(this, 
					getResources().getString(R.string.UnableToLookup), 
					Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * Reopens the database if needed, reloads the stored places and rebinds the list. When a final
	 * destination exists, places come back ordered by destination; otherwise they come from the
	 * sorted query. On the first call the adapter is created, and on later calls the new cursor is
	 * swapped into it and the list is notified.
	 */
	final void refreshCursor() {
		if (db == null) {
			db = new TaskDatabase(this);
	        db.openDatabase();
		} else if (!db.isDatabaseOpen()) {
			db.openDatabase();
		}
        if (db.hasFinalDestination()) {
        	cursor = db.getStoredLocationsByDestination();
        } else {
        	cursor = db.getStoredLocationsSorted();
        }
        fromColumns = new String[] {
        		"title",
        		"location"
        };
        toViews = new int[] {
        		R.id.myplaces_row_title,
        		R.id.myplaces_row_address
        };
        // placesAdapter is null only on the first call, which comes from onCreate.
        if (placesAdapter == null) {
	        placesAdapter = new MyPlacesRowAdapter(this, cursor, fromColumns, toViews);
        } else {
        	placesAdapter.changeCursorAndColumns(cursor, fromColumns, toViews);
        	placesAdapter.notifyDataSetChanged();
        }
	}
	
		
	/**
	 * Turns any web addresses, emails, phone numbers or map addresses in the empty-list text into
	 * tappable links.
	 */
	private void linkifyEmptyText() {
		TextView txtEmpty = (TextView)findViewById(android.R.id.empty);
		Linkify.addLinks(txtEmpty, Linkify.ALL);
	}
	
	
	/** Check if there is a connected active network */
	public boolean isNetworkAvailable() {
		// Returns false when there is no active network at all; otherwise returns whether that
		// network is connected.
		ConnectivityManager connManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getActiveNetworkInfo();
		if (mWifi == null) {
			return false;
		} else {
			return connManager.getActiveNetworkInfo().isConnected();
		}
	}
	
	
	/**
	 * Stores the typed text only once. hasLocation prevents duplicate names, so the autocomplete
	 * list keeps one entry per string.
	 */
	private void saveLocationInput() {
        // Add location name to db
		locationInput = (AutoCompleteTextView)findViewById(R.id.myplaces_location);
        if (!db.hasLocation(locationInput.getText().toString())) {
    		// Store in db
        	db.insertLocation(locationInput.getText().toString()); 
        }
	}
	
	
	/**
	 * @return integer representing the status of the geocoder query results
	 */
	final int geocodeInput() {
		// The view is fetched again on each call instead of relying on the field.
		locationInput = (AutoCompleteTextView)findViewById(R.id.myplaces_location);
		// Status codes: 0 no result, 1 street address found with destLat/destLng set, 3 several
		// places in geocodedResults, 4 one place with destLat/destLng set, 5 empty input, 999
		// network or parse error.
		int geocoderStatus = 0;
		
        // Reset geocoder object
        geocoder = new Geocoder(this, Locale.getDefault());
        
		// Try to find destination only if destination is filled in
		if (! locationInput.getText().toString().equals("")) {
			// Regex to determine whether user input is a street address.
			String streetNumber = "";
		    // Any run of digits marks the text as a street address. The loop keeps the last run,
		    // so "12 Main St Apt 4" gives "4", and that value is only tested for being non-empty.
		    String regex = "(\\d{1,})";
		    // Apostrophes are removed, and " & " or " and " becomes a single space before
		    // querying, so "Joe's & Sons" becomes "Joes Sons".
		    String input = locationInput.getText().toString().replaceAll("\\'", "").replaceAll(" & ", " ").replaceAll(" and ", " ");
		    Pattern p = Pattern.compile(regex);
		    Matcher m = p.matcher(input);
		    while (m.find()) {
		    	streetNumber = m.group(0);
		    }
		    
		    // A digit run sends the text to the platform Geocoder, which returns at most one
		    // match. Text with no digits goes to the nearby-places search instead.
		    if (! streetNumber.equals(null) && ! streetNumber.equals("")) {
		    	// Input is likely a street address, attempt to find address
		    	try {
					List<Address> addresses = geocoder.getFromLocationName(input, 1);
					
					if (addresses != null) {
						// An empty result list makes get(0) throw IndexOutOfBoundsException, and
						// the handler below sends the text to the fallback geocoder.
						Address address = addresses.get(0);
						// Truncates to microdegrees, so latitude -33.8688 gives -33868800.
						destLat = (int)(address.getLatitude() * 1E6);
						destLng = (int)(address.getLongitude() * 1E6);
						geocoderStatus = 1; // Success
					}
				} catch (IOException e) {
					// Geocoder failed, search using fallback
					int result = geocodeFallback(input);
					if (result == 999) {
						geocoderStatus = 999;
					} else if (result == 0) {
						geocoderStatus = 0;
					} else {
						geocoderStatus = 1; // Success
					}
					
				} catch (IndexOutOfBoundsException e) {
					// Input is not a street address, might be a place;
					// search fallback
					int result = geocodeFallback(input);
					if (result == 999) {
						geocoderStatus = 999;
					} else if (result == 0) {
						geocoderStatus = 0;
					} else {
						geocoderStatus = 1; // Success
					}
				}
		    } else {
		    	// Input is likely a place (not a street address).
		    	// Attempt to find place.
		    	try {
			    	// loadNearbyPlaces returns 0 on success even when nothing matched, so the size
			    	// of the list decides the status.
			    	int results = loadNearbyPlaces(input);
			    	// Checked in order: 999 means an error; more than one candidate gives 3;
			    	// otherwise the single candidate's coordinates give 4. An empty list makes
			    	// latitudeAt(0) throw, and the catch below turns that into status 0.
			    	if (results == 999) {
			    		// Error
			    		geocoderStatus = 999; // Error
			    	} else if (geocodedResults.size() > 1) {
						// multiple queries
						geocoderStatus = 3;
					} else {
						// 1 query
						destLat = (int)(latitudeAt(0) * 1E6);
						destLng = (int)(longitudeAt(0) * 1E6);
						geocoderStatus = 4;
					}
		    	} catch (IndexOutOfBoundsException e) {
		    		geocoderStatus = 0; // No results
		    	}
			}
		} else {
			// 0 results
			geocoderStatus = 5;
		}
		
		return geocoderStatus;
	}
	
	
	/** Loads nearby places matching the input into the results list */ 
	private int loadNearbyPlaces(String location) {
		// Returns 999 when the search gives null or its JSON can't be parsed, and 0 otherwise. The
		// number of candidates is read from geocodedResults, not from this return value.
		int status = 0; // no results
		
		// Clear previous query results
		clearResults();
		
		SharedPreferences appSettings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    	// The cap on stored candidates comes from the numLocations preference, which is stored as
    	// a string. A missing value (read as "NA") or an empty string falls back to 11.
    	String locations = appSettings.getString("numLocations", "NA");
		int maxLocations;
    	if (!locations.equals("NA") && !locations.equals("")) {
    		maxLocations = Integer.parseInt(locations);
    	} else {
    		maxLocations = 11;
    	}
		
		// Send query with current coordinates
		String result = AppSettings.searchNearbyPlaces(location, this, currentLat, currentLng);
		
		if (result == null) {
			status = 999; // error
		} else {
			JSONObject json;
			try {
				json = new JSONObject(result);
				
				// Each entry must contain geometry.location.lat and lng plus name, vicinity,
				// reference and id. A missing key throws JSONException and the call returns 999,
				// but entries already added stay in geocodedResults.
				JSONArray resultsArray = json.getJSONArray("results");
				for (int j=0;j<resultsArray.length();j++) {
					JSONObject resultsObject = resultsArray.getJSONObject(j);
					
					// Extract values from geometry and location objects
					JSONObject geometryObject = resultsObject.getJSONObject("geometry");
					JSONObject locationObject = geometryObject.getJSONObject("location");
					double latitude = locationObject.getDouble("lat");
					double longitude = locationObject.getDouble("lng");
					// Extract other result values
					String name = resultsObject.getString("name");
					String vicinity = resultsObject.getString("vicinity");
					String reference = resultsObject.getString("reference");
					String id = resultsObject.getString("id");
					
					// If there are attributions, then store the first one in prefs.
					String html = "";
					try {
						// Attributions sit at the top level of the response, not inside each
						// entry, so every pass of the loop reads the same first string. If the
						// array is missing, html stays empty.
						JSONArray attributionsArray = json.getJSONArray("html_attributions");
						if (attributionsArray.length() > 0) {
							html = attributionsArray.getString(0);
						}
					} catch (JSONException e) {
						// Do nothing
					}
					SharedPreferences preferences = getSharedPreferences("attributions", 0);
					SharedPreferences.Editor attributionEditor = preferences.edit();
					// The attributions file is wiped and rewritten on each pass. After the loop it
					// holds a single "attribute" value: the first attribution, or "" when there is
					// none.
					attributionEditor.clear().commit();
					attributionEditor.putString("attribute", html);
					attributionEditor.commit();
					
					GeocodedCoordinates ar = new GeocodedCoordinates(name, vicinity, latitude, longitude, reference, id);
					// Entries past the cap are still parsed but not kept. With the default of 11,
					// indexes 0 to 10 are added.
					if (j < maxLocations) {
						addResult(ar);
					}
				}
				
				status = 0; // no error
			} catch (JSONException e) {
				status = 999; // error
			}
		}
		
		return status;
	}
	
	
	
	/** Fallback geocoder used instead of Android's Geocoder */
	private int geocodeFallback(String query) {
		// Returns 999 when the web geocoder gives no response. Returns 1 after setting
		// destLat/destLng from the first element of the JSON array it returns. Returns 0 when that
		// array is empty or its first element lacks lat or lon, since getJSONObject(0) and
		// getDouble then throw JSONException.
		int status = 0;
		
		// Send query to fallback geocoder
		String result = AppSettings.geocodeAddress(query);
		
		if (result == null) {
			// Query failed
			status = 999;
		} else {
			// Parse results
			JSONArray json;
			try {
				json = new JSONArray(result);
				JSONObject jo = json.getJSONObject(0);
				double latitude = jo.getDouble("lat");
				double longitude = jo.getDouble("lon");
				
				destLat = (int)(latitude * 1E6);
				destLng = (int)(longitude * 1E6);
				status = 1;
			} catch (JSONException e) {
				// destLat and destLng have not been set
				status = 0;
			}
		}

		return status;
	}
	
	
	private void addResult(GeocodedCoordinates destination) {
		geocodedResults.add(destination);
	}
	
	/**
	 * latitudeAt and longitudeAt read the static list directly. An index past the end throws
	 * IndexOutOfBoundsException, and geocodeInput relies on that to detect an empty search.
	 */
	private double latitudeAt(int index) {
		return geocodedResults.get(index).getLatitude();
	}
	
	private double longitudeAt(int index) {
		return geocodedResults.get(index).getLongitude();
	}
	
	private void clearResults() {
		geocodedResults.clear();
	}
	
	
	/**
	 * Passes the whole candidate list to the map activity with request code 6, and
	 * onActivityResult handles the place the user chooses. The list's element type must be
	 * Parcelable for this extra.
	 */
	final void openMapView() {
		// Display map view
		Intent mapView = new Intent(TodoMaprMyPlaces.this, LocationsMapViewActivity.class);
		mapView.putParcelableArrayListExtra("locationsList", geocodedResults);
		mapView.putExtra("fromMyPlaces", true);
		startActivityForResult(mapView,6);
	}
	
	
	/**
	 * Acts only when a named final destination is stored. A missing key reads as "N/A" and an
	 * empty name is ignored; in either case nothing is removed, no toast appears and hasFinalDest
	 * is left alone. The list is reloaded in every case, because the sort in refreshCursor depends
	 * on db.hasFinalDestination().
	 */
	final void clearFinalDestination() {
		// Clear final destination prefs
		SharedPreferences appSettings = getSharedPreferences(getPackageName()+"_preferences", 0);
		SharedPreferences.Editor appSettingsEditor = appSettings.edit();
		
		String finalDestName = appSettings.getString("finalDestination", "N/A");
		if ((! finalDestName.equals("")) && (! finalDestName.equals("N/A"))) {
			appSettingsEditor.remove("finalDestination");
			appSettingsEditor.remove("finalDestLat");
			appSettingsEditor.remove("finalDestLng");
			appSettingsEditor.commit();
			Toast.makeText(this, getResources().getString(R.string.ClearedFinalDest), Toast.LENGTH_SHORT).show();
			this.hasFinalDest = false;
			db.clearFinalDestination();
	        if (trackingEnabled) { AnalyticsAgent.logEvent("MyPlaces - ClearFinal - Success"); }
		}
		
		// Refresh cursor
		refreshCursor();
	}
	
	
	/**
	 * Builds the menu for one place. Item ids match onContextItemSelected: 1 delete, 2 add as
	 * task, 3 set or clear final destination, 4 proximity task, 5 edit title, 6 directions, 7
	 * call, 8 search along route. The third argument is the sort order, so items with order 1
	 * appear above delete and routing (order 2), and call (order 4) comes last.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, 
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		
		// Set menu title
		menu.setHeaderTitle(db.getStoredLocationTitle(info.id));
		
		// Prepare menu
		menu.add(0, 1, 2, getResources().getString(R.string.DeleteMyPlace));
		menu.add(0, 6, 2, getResources().getString(R.string.DrivingDirections));
		menu.add(0, 8, 2, getResources().getString(R.string.SearchAlongRoute));
				
		// Prepare dynamic (conditional) menu
		// Get destination coordinates
		int latE6 = db.getStoredLocationLatById(info.id);
		int lngE6 = db.getStoredLocationLng(info.id);
		// Get existing final destination
		SharedPreferences appSettings = getSharedPreferences(getPackageName()+"_preferences", 0);
		// Check if already exists
		int finalDestLatE6 = appSettings.getInt("finalDestLat", 0);
		int finalDestLngE6 = appSettings.getInt("finalDestLng", 0);
		// Recomputed each time the menu opens, then read back by item 3 in onContextItemSelected.
		// For the same row, this method must therefore run before the item handler.
		hasFinalDest = false;
		// Three outcomes. If there is no task today at these coordinates and the place is not the
		// final destination, set-final and add-to-tasks are offered. If the place is the final
		// destination, clear-final is offered under the same id 3. If there is a task today and
		// the place is not the final destination, neither is offered.
		if (!db.hasTaskAtCoordsOnDate(latE6, lngE6, AppSettings.getTodayDate()) && (finalDestLatE6 != latE6 || finalDestLngE6 != lngE6)) {
			// Add menu items
			menu.add(0, 3, 1, getResources().getString(R.string.AddToFinalDest));
			menu.add(0, 2, 1, getResources().getString(R.string.AddToTasks));
			hasFinalDest = false;
		} else if (finalDestLatE6 == latE6 && finalDestLngE6 == lngE6) {
			// If this location is already the final destination coordinates, give option to clear
			hasFinalDest = true;
			// Add 'clear' option to menu
			menu.add(0, 3, 1, getResources().getString(R.string.MyPlacesClearFinalDest));
		}
		// If there is no proximity task at these coords, then show 'add proximity task'
		if (!db.hasProximityTaskAtCoords(latE6, lngE6)) {
			// Offered only when no proximity task already uses these exact coordinates.
			menu.add(0, 4, 1, getResources().getString(R.string.AddToProximityTask));
		}
		// Always add 'edit title' option
		menu.add(0, 5, 1, getResources().getString(R.string.EditTitle));		
		
		// Call option
		String phone = db.getStoredLocationPhone(info.id);
		if (phone!=null && !phone.equals("")) {
			// Check that phone number of previous destination name is a valid length to call
			String numberOnly= AppSettings.stripPhoneFormatting(phone);
			// After formatting is stripped, the whole string must be at least ten digits, so a
			// seven-digit number gets no Call item. Item 7 repeats the same check before dialing.
			String regex = "\\d{10,}";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(numberOnly);
			if (m.matches()) {
				// Phone number is valid
				menu.add(0, 7, 4, getResources().getString(R.string.CallNumber));
			} // else phone number is not valid
		}
	}
	
	
	/**
	 * Runs the action picked in the context menu for the row whose database id is info.id. Every
	 * handled id returns true, and any other id goes to the superclass. Delete and edit title only
	 * show a dialog here and leave the work to their listener classes.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		long myId = info.id;
		boolean result;
		
		switch(item.getItemId()) {
		case 1: // Delete
	        //Ask the user if they want to delete the place
	        AlertDialog.Builder builder2 = new AlertDialog.Builder(TodoMaprMyPlaces.this);
	        builder2.setMessage(getResources().getString(R.string.DeleteMyPlaceQuestion))
	                .setCancelable(true)
	                .setPositiveButton(getResources().getString(R.string.Yes), new DeletePlaceConfirmListener(this, info))
	                .setNegativeButton(getResources().getString(R.string.No), new MyPlacesCancelListener(this));
	        builder2.show();
	        result = true;
	        break;
			
		case 2: 
			// Add as task with default date/time
			String defaultDate = AppSettings.getNowDateTime();
			// Adds the place as a task at the current date and time, using its stored title,
			// address, phone and coordinates. The returned boolean chooses the toast.
			boolean added = db.insertDefaultTask(
					defaultDate, 
					db.getStoredLocationTitle(myId), 
					db.getStoredLocationAddress(myId), 
					db.getStoredLocationPhoneNumber(myId), 
					db.getStoredLocationLatById(myId), 
					db.getStoredLocationLng(myId));
			if (added) {
		    	Toast.makeText(this, getResources().getString(R.string.MyPlacesSuccessfullyAddedDestToTasks), Toast.LENGTH_SHORT).show();
		        if (trackingEnabled) { AnalyticsAgent.logEvent("MyPlaces - AddTask - Success"); }
			} else {
		    	Toast.makeText(this, getResources().getString(R.string.MyPlacesUnableToAdd), Toast.LENGTH_SHORT).show();
		        if (trackingEnabled) { AnalyticsAgent.logEvent("MyPlaces - AddTask - Failed"); }
			}
			result = true;
			break;
			
		case 3: // Add as final destination
			// hasFinalDest was set by onCreateContextMenu for this same row; true means item 3 was
			// the clear option.
			if (hasFinalDest) {
				clearFinalDestination();
				hasFinalDest = false;
				db.clearFinalDestination();
			} else {
			   	SharedPreferences appSettings = getSharedPreferences(getPackageName()+"_preferences", 0);
				SharedPreferences.Editor appSettingsEditor = appSettings.edit();
				
				String locationName = db.getStoredLocationTitle(myId);
				int latE6 = db.getStoredLocationLatById(myId);
				int lngE6 = db.getStoredLocationLng(myId);
				
				// A place becomes final only if it has a non-empty title and coordinates the
				// database accepts as valid. Preferences get the name and microdegrees, then all
				// database flags are cleared and only this row is flagged.
				if ((!locationName.equals("")) && db.hasValidStoredLocationCoords(myId)) {
					appSettingsEditor.putString("finalDestination", locationName);
					appSettingsEditor.putInt("finalDestLat", latE6);
					appSettingsEditor.putInt("finalDestLng", lngE6);
					appSettingsEditor.commit();
					Toast.makeText(this, getResources().getString(R.string.MyPlacesFinalDestAdded), Toast.LENGTH_SHORT).show();

			        if (trackingEnabled) { AnalyticsAgent.logEvent("MyPlaces - AddFinal - Success"); }
			        // Delete all previous final destinations
			        db.clearFinalDestination();
			        // Set current location as final destination
			        db.setFinalDestination(myId);
			        this.hasFinalDest = true;
				} else {
					Toast.makeText(this, getResources().getString(R.string.MyPlacesFinalDestNotAdded), Toast.LENGTH_SHORT).show();
			        if (trackingEnabled) { AnalyticsAgent.logEvent("MyPlaces - AddFinal - Failed"); }
				}
			}
			// Reloaded because the list order depends on whether a final destination exists.
			refreshCursor();
			result = true;
			break;
			
		case 4: // Add as default proximity task
			// Get notification ID
			int notificationId = db.getMaxNotificationId() + 1;
			// Insert proximity task
			long taskId = db.insertProximityTask(
					"1971-01-01 00:00", 
					db.getStoredLocationTitle(myId),
					"", 
					db.getStoredLocationPhoneNumber(myId), 
					db.getStoredLocationAddress(myId), 
					1,
					3,
					AppSettings.getNotificationType(this), 
					notificationId, 
					"",
					0, 0, 
					db.getStoredLocationLatById(myId), 
					db.getStoredLocationLng(myId));
			// Register with Android
			AppSettings.registerProximityAlert(this, db, taskId);
			// Show confirmation
			if (taskId > 0) {
		    	// A row id above 0 counts as a successful insert.
		    	Toast.makeText(this, getResources().getString(R.string.MyPlacesSuccessfullyAddedDestToProximityTasks), Toast.LENGTH_SHORT).show();
		        if (trackingEnabled) { AnalyticsAgent.logEvent("MyPlaces - AddTask - Success"); }
			} else {
		    	Toast.makeText(this, getResources().getString(R.string.MyPlacesUnableToAdd), Toast.LENGTH_SHORT).show();
		        if (trackingEnabled) { AnalyticsAgent.logEvent("MyPlaces - AddTask - Failed"); }
			}
			
			result = true;
			break;
			
		case 5: // Edit title
	        // The EditText is filled with the current title, and RenamePlaceDialogListener
	        // receives it together with the row info so it can apply the new name.
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle(getResources().getString(R.string.EnterTitle));

	        // Set an EditText view to get user input 
	        final EditText input = new EditText(this);
	        builder.setView(input);
	        
	        // Fill in current title, if any
	        String prevTitle = db.getStoredLocationTitle(myId);
	        input.setText(prevTitle); 

	        builder.setPositiveButton(getResources().getString(R.string.OK), new RenamePlaceDialogListener(this, input, info));
	        builder.setNegativeButton(getResources().getString(R.string.Cancel), new RenamePlaceCancelListener(this));
	
	        builder.show();
			result = true;
			break;
			
		case 6: // Show directions from current location to selected destination
			// Needs a known current position (neither value is -1) and a connected network.
			// Otherwise only a toast is shown.
			if (currentLat == -1 || currentLng == -1 || ! isNetworkAvailable()) {
				Toast.makeText(TodoMaprMyPlaces.this, getResources().getString(R.string.VerifyNetworkConnectivity), Toast.LENGTH_LONG).show();
		        if (trackingEnabled) { AnalyticsAgent.logEvent("MyPlaces - Network - Failed" ); }
			} else {
		        if (trackingEnabled) { AnalyticsAgent.logEvent("MyPlaces - Directions - Success" ); }
			    // Coordinates are converted back to degrees for the URL, so 37422000/1E6 gives
			    // 37.422. setClassName targets the Google Maps activity directly instead of
			    // letting the system choose an app.
			    Intent driveIntent =
			        new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?" +
			                "saddr=" + (currentLat/1E6) + "," + (currentLng/1E6) +
			                "&daddr=" + (db.getStoredLocationLatById(myId)/1E6) + "," + (db.getStoredLocationLng(myId)/1E6)));
			    driveIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
			    startActivity(driveIntent);
			}			
			result = true;
			break;
			
		case 7: // Place call
		    	
			// The stored number is read again and checked the same way the menu did. ACTION_DIAL
			// opens the dialer with the number filled in but does not place the call itself.
			String numberOnly= AppSettings.stripPhoneFormatting(db.getStoredLocationPhone(myId));
			String regex = "\\d{10,}";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(numberOnly);
			
			if (m.matches()) {
				try {
	                if (trackingEnabled) { AnalyticsAgent.logEvent("MyPlaces - Call - Success"); }
					Intent callPhone = new Intent(Intent.ACTION_DIAL);
					callPhone.setData(Uri.parse("tel:"+numberOnly));
					startActivity(callPhone);
				} catch (ActivityNotFoundException activityException) {
					if (trackingEnabled) { AnalyticsAgent.logEvent("MyPlaces - Call - Failed" ); }
			        Toast.makeText(TodoMaprMyPlaces.this, getResources().getString(R.string.CallFailed), Toast.LENGTH_SHORT).show();
				}
			} else {
                if (trackingEnabled) { AnalyticsAgent.logEvent("MyPlaces - Call - Invalid"); }
		        Toast.makeText(TodoMaprMyPlaces.this, getResources().getString(R.string.NoValidNumber), Toast.LENGTH_SHORT).show();
			}
			
			refreshCursor();
			result = true;
			break;
			
		case 8:
			// Start Map View Search Along Route
			Intent i = new Intent(this, MapViewActivitySearchAlongRoute.class);
			// Coordinates are passed as degrees in doubles, so 37422000 becomes 37.422.
			i.putExtra("toLat", db.getStoredLocationLatById(myId)/1e6);
			i.putExtra("toLng", db.getStoredLocationLng(myId)/1e6);
			i.putExtra("destination", db.getStoredLocationTitle(myId));
			startActivity(i);
			result = true;
			break;

		default:
			result = super.onContextItemSelected(item);			
		}
		return result;
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	getSupportMenuInflater().inflate(R.menu.myplaces_menu, menu);
		return true;
	}

	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
	    // Home finishes the activity. Other items start the video help, a contact pick (request
	    // 12) or a naming dialog for the current position. Unknown ids go to the superclass, and
	    // its result is returned.
	    boolean result = true;
	    
	    if (item.getItemId() == android.R.id.home) {
			finish();
	    } else if (item.getItemId() == R.id.myplaces_menu_video_help) {
	    	// Start Video Help
	    	Intent help = new Intent(this, TodoMaprVideoHelp.class);
			help.putExtra("activity", "My Places");
	    	startActivity(help);
	    } else if (item.getItemId() == R.id.myplaces_menu_import_contact) {
	    	
	    	/*
	    	 * ContactsContract.Contacts.CONTENT_URI: like the SQLite ContactsProvider structure, ContactsContract
	    	 * uses a master database table to store top level columns used for all data types.In a one-to-many
	    	 * relationship, it stores the URI for all of those other tables, which are called data tables.
	    	 * so, CONTENT_URI is the content provider authority for the query
	    	 */
			Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
	    	startActivityForResult(intent, 12);
	    } else if (item.getItemId() == R.id.myplaces_menu_addcurrentlocation) {
	    	// The current position must be known. MyPlacesCurrentLocationAddListener receives the
	    	// EditText so it can read the name the user enters.
	    	if (currentLat != -1 && currentLng != -1) {
	    		AlertDialog.Builder builder = new AlertDialog.Builder(TodoMaprMyPlaces.this);
				final EditText input = new EditText(TodoMaprMyPlaces.this);
				// Soft keyboards capitalise the first letter of each sentence in the name.
				input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES); 
				builder.setView(input);
				builder.setTitle(getResources().getString(R.string.EnterTitle))
						.setMessage(getResources().getString(R.string.NameCurrentLoc))
				        .setCancelable(true)
				        .setPositiveButton(getResources().getString(R.string.OK), new MyPlacesCurrentLocationAddListener(this, input))
				        .setNegativeButton(getResources().getString(R.string.Cancel), new MyPlacesDismissListener(this));
				builder.show();
	    	} else {
	    		Toast.makeText(this, getResources().getString(R.string.UnableCurrentLoc), Toast.LENGTH_LONG).show();
	    	}
	    	
	    } else {
	    	result = super.onOptionsItemSelected(item);
	    }
	    
	    return result;
	}
	
	
	@Override
	protected void onStart() {
	    // An analytics session is opened only while stats are enabled, and onStop ends it under
	    // the same check.
	    super.onStart();
	    // Start analytics session
	    if (AppSettings.isStatsEnabled(this))
	    	AnalyticsAgent.startSession(this,"ANALYTICS_API_KEY");
	}
	
	
	@Override
	protected void onStop() {
	    if (AppSettings.isStatsEnabled(this))
	    	AnalyticsAgent.endSession(this);
	    super.onStop();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reopens the database each time the activity comes to the front, and resets the
		// destination, lookup and final-destination state before the next user action.
		db.openDatabase();
		destLat = 0;
		destLng = 0;
		lookupPending = false;
		hasFinalDest = false;
		trackingEnabled = AppSettings.isStatsEnabled(this);	    	
		
		// Get stored locations for autocomplete
        String[] pastLocations = db.getLocationNames();
        // Rebuilt so that names saved during the last lookup appear.
        ArrayAdapter<String> autocompleteListAdapter = new ArrayAdapter<String>(this, R.layout.autocomplete_list_item, pastLocations);
        locationInput.setAdapter(autocompleteListAdapter);
        
        // The position is refreshed because the user may have moved while the activity was away.
        updateCurrentLocation();
        
        // Handle ads
        adView = (AdView)this.findViewById(R.id.adView);
    	SharedPreferences appSettings = getSharedPreferences(getPackageName()+"_preferences", 0);
		if (appSettings.getBoolean("removeads", false)) {
    		adView.setVisibility(View.GONE);
    	} else {
    		adRequest = new AdRequest.Builder().build();
    		adView.loadAd(adRequest);
    		adView.setVisibility(View.VISIBLE);
    	}
	}
	

	@SuppressWarnings("deprecation")
	private void updateCurrentLocation() {
		// Get current location
        locationHelper = new LocationInfo(this);
        // refresh reloads the library's last stored fix into lastLat and lastLong. These are
        // degrees and become microdegrees below, so 51.5074 gives 51507400.
        locationHelper.refresh(this);
        // Without a fix the helper reports 0,0, which keeps the -1 marker of an unknown location.
        boolean located = locationHelper.lastLat != 0 || locationHelper.lastLong != 0;
        currentLat = located ? (int)(locationHelper.lastLat * 1E6) : -1;
        currentLng = located ? (int)(locationHelper.lastLong * 1E6) : -1;
	}
	

	@Override
	protected void onDestroy() {
		// The ad view is torn down before the superclass. Errors from closing the database are
		// swallowed so teardown still reaches cursor.close().
		adView.destroy();
		super.onDestroy();
		try {
			if (db.isDatabaseOpen()) {
				db.close();
			}
		} catch (SQLiteException e) {
			// Do nothing
		} catch (NullPointerException e) {
			// Do nothing
		} catch (IllegalStateException e) {
			// Do nothing
		}
		cursor.close();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles two returns: request 6 from the map view carrying the chosen place, and request
		// 12 from the contact picker. Any other request code, or a result other than RESULT_OK,
		// does nothing.
		super.onActivityResult(requestCode, resultCode, data);
	    
		if (requestCode == 6) {
	    	// Return from map view
	    	if (resultCode == RESULT_OK) {
				// Text from " - " onward is cut, so "Main St - Springfield" becomes "Main St". The
				// address copy also drops ", United States", and all three strings then pass
				// through shortenAddress.
				selectedVicinity = data.getStringExtra("vicinity");
				selectedVicinity = selectedVicinity.replaceAll(" - .*", "");
				selectedAddress = data.getStringExtra("vicinity");
				selectedAddress = selectedAddress.replaceAll(" - .*", "");
				selectedAddress = selectedAddress.replaceAll(", United States", "");
				selectedVicinity = AppSettings.shortenAddress(selectedVicinity);
				selectedAddress = AppSettings.shortenAddress(selectedAddress);
				selectedName = data.getStringExtra("name");
				selectedName = selectedName.replaceAll(" - .*", "");
				selectedName = AppSettings.shortenAddress(selectedName);
				selectedPhone = data.getStringExtra("phone");
				
				String latString = data.getStringExtra("lat");
				String lngString = data.getStringExtra("lng");
				// The map view returns coordinates as strings, and they become microdegrees in the
				// shared destLat/destLng.
				destLat = (int)(Double.parseDouble(latString)*1E6);
				destLng = (int)(Double.parseDouble(lngString)*1E6);
				
				// Check user prefs
	        	SharedPreferences appSettings = getSharedPreferences(getPackageName()+"_preferences", 0);
	        	SharedPreferences.Editor appSettingsEditor = appSettings.edit();
	    	    // Make button take them to the help video
				HelpDialog helpDialog = new HelpDialog(this);
		        TextView dontShowAgain = (TextView)helpDialog.findViewById(R.id.txtDisableHelp);
		        Button faqButton = (Button)helpDialog.findViewById(R.id.btnFAQ);
		        android.widget.Button btnVideo = (Button)helpDialog.findViewById(R.id.btnVideo);
		        btnVideo.setOnClickListener(new HelpVideoListener(this, appSettingsEditor, helpDialog));
		        faqButton.setOnClickListener(new HelpForumListener(this, appSettingsEditor, helpDialog));
		        dontShowAgain.setOnClickListener(new DontShowAgainListener(this, appSettingsEditor, helpDialog));
				// Duplicates are detected by exact microdegree coordinates, not by name. Each
				// duplicate bumps userFailsHavingTrouble unless dontshowagainMyPlaces is set.
				if (db.hasStoredLocationAtCoords(destLat, destLng)) {
					Toast.makeText(this, getResources().getString(R.string.MyPlacesAlreadyExists), Toast.LENGTH_LONG).show();
			        if (trackingEnabled) { AnalyticsAgent.logEvent("MyPlaces - Query - DestExists" ); }

			        if (! appSettings.getBoolean("dontshowagainMyPlaces", false)) {
			        	appSettingsEditor.putInt("userFailsHavingTrouble", appSettings.getInt("userFailsHavingTrouble", 0)+1);
			        	appSettingsEditor.commit();
			        }
				} else {
			        Toast.makeText(this, selectedName + " " 
			        		+ getResources().getString(R.string.AddedTo) + " " 
			        		+ getResources().getString(R.string.My_Places)
			        		+ ".", Toast.LENGTH_LONG).show();
					// A new place is stored, the list is reloaded, and the trouble count goes back
					// to 0 below.
					db.insertStoredLocation(selectedName, selectedAddress, selectedPhone, destLat, destLng);
					refreshCursor();
			        if (trackingEnabled) { AnalyticsAgent.logEvent("MyPlaces - Query - Success"); }
					
					if (appSettingsEditor != null) {
						appSettingsEditor.putInt("userFailsHavingTrouble", 0);
						appSettingsEditor.commit();
					}
				}
				// The input is cleared for the next entry whether or not the place was added.
				locationInput.setText("");

				// Add/update final destination if requested
				if (addAsFinalDest == true) {
					if (! db.hasTaskAtCoordsOnDate(destLat, destLng, AppSettings.getTodayDate())) {
					   	SharedPreferences appSettings2 = getSharedPreferences(getPackageName()+"_preferences", 0);
						SharedPreferences.Editor appSettingsEditor2 = appSettings2.edit();
						
						appSettingsEditor2.putString("finalDestination", selectedName);
						appSettingsEditor2.putInt("finalDestLat", destLat);
						appSettingsEditor2.putInt("finalDestLng", destLng);
						appSettingsEditor2.commit();
						Toast.makeText(this, getResources().getString(R.string.MyPlacesFinalDestAdded), Toast.LENGTH_SHORT).show();
						
						// Delete all previous final destinations
				        db.clearFinalDestination();
				        
				        db.setFinalDestinationAtCoords(destLat, destLng);
				        
						hasFinalDest = true;
						refreshCursor();
					} else {
				        Toast.makeText(this, getResources().getString(R.string.MyPlacesUnableToAddLocationExists), Toast.LENGTH_LONG).show();
				        if (! appSettings.getBoolean("dontshowagainHavingTrouble", false)) {
				        	appSettingsEditor.putInt("userFailsHavingTrouble", appSettings.getInt("userFailsHavingTrouble", 0)+1);
				        	appSettingsEditor.commit();
				        }
					}
				}
			
				// Prompt with help dialog if needed, but only if the "don't show again" option isn't checked
				if (appSettings.getInt("userFailsHavingTrouble", 0) > 2 && (! appSettings.getBoolean("dontshowagainHavingTrouble", false))) {
					helpDialog.show();
				}
				
	    	}
	    	
	    } else if (requestCode == 12) {
	    	if (resultCode == RESULT_OK) {
	    		// Reads the picked contact's display name and first postal address, puts the
	    		// address in the input box, and starts the same query task used for typed input
	    		// after setting contactName and fromContact. Any exception in this block is
	    		// swallowed and nothing is shown.
	    		try {
		    		/*
		    		 * Get the content URI for the selected contact
		    		 */
		    		Uri contactUri = data.getData();
		    		String contactId = contactUri.getLastPathSegment(); // This is the contact ID
		    		/*
		    		 * Query the contacts table.
		    		 */
		    		Cursor cursor = getContentResolver().query(contactUri, 
		    				null, null, null, null);
		    		if (cursor.moveToFirst()) {
			    	/*
			    	 * Get the contact name
			    	 */
			    		int columnIndex = cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME_PRIMARY);
			            String dispName = cursor.getString(columnIndex);
			            
			            /*
			             * Get the contact's postal addresses
			             */
			            String[] projection = new String[] {contactId,ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE};
			            String selectionClause = "contact_id = ? AND mimetype = ?";
			            Cursor postalCursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI,null,selectionClause,projection,null);
			            
			            // When a contact has several postal rows, only the first is used.
			            if (postalCursor.moveToFirst()) {
				            int formattedAddress = postalCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS);
				            String address = postalCursor.getString(formattedAddress);
				            
				            locationInput.setText(address);
		
				            this.contactName = dispName;
				            progressDialog = ProgressDialog.show(TodoMaprMyPlaces.this,
									getResources().getString(R.string.AddressLookup), 
									getResources().getString(R.string.LookingUpAddresses), 
									true, true);
							this.fromContact = true;
							MyPlacesQueryTask addressLookupTask = new MyPlacesQueryTask(this);
					    	addressLookupTask.execute(new String[0]);
				            
			    		} else { // could not find a postal address for this contact
			    			// The same toast is used whether the contact has no postal address or
			    			// the contact itself can't be read.
			    			Toast.makeText(this, getResources().getString(R.string.MyPlacesContactNoPostal), Toast.LENGTH_SHORT).show();
			    		}
			    		cursor.close();
			    		postalCursor.close();
		    		} else { // could not find contact
		    			Toast.makeText(this, getResources().getString(R.string.MyPlacesContactNoPostal), Toast.LENGTH_SHORT).show();
		    		}
		    	} catch (Exception e) {
		    	}
	    	}
	    }
	}

}
