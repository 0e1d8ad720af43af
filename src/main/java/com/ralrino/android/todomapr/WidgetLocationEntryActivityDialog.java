/*
 * A dialog-styled activity, opened by the small widget's quick-add button, that turns typed text
 * into a task. addTask chooses a path from searchMode and locationMode. The first path searches
 * existing tasks. The second saves the text as a location, shows a progress dialog and starts
 * DestinationLookupTask. The third inserts a plain task with no coordinates. lookupLocation
 * resolves text through stored locations, a nearby-places search, or the Geocoder with a JSON
 * geocoder as fallback. It writes coordinates into the static destLat/destLng and candidate places
 * into the static geocodedResults list. A place picked on LocationsMapViewActivity returns through
 * onActivityResult, which inserts the task unless it repeats one for today or the stored final
 * destination.
 */
package com.ralrino.android.todomapr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetLocationEntryActivityDialog extends Activity {

	TaskDatabase taskDb;
	AutoCompleteTextView locationInput;
	private Geocoder geocoder;
	/**
	 * addTask checks searchMode first and locationMode second; with both false it adds a plain
	 * task.
	 */
	private boolean searchMode = false;
    private boolean locationMode = true;
    boolean busy = false;
    private TextView addButton, quickAddTextShort, appName;
    private String vicinity = "";
    String placeName = "";
    String address = "";
    ProgressDialog progressDialog;
    private com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo locationHelper;
    /**
     * The last known position in microdegrees (degrees × 1E6), set by initLocation and used to
     * centre the nearby-places search; the value is -1 until then. Because these fields are
     * static, all instances share them.
     */
    private static int currentLatE6 = -1;
    private static int currentLngE6 = -1;
    String phone;
    /**
     * The destination in microdegrees, static and shared. onCreate resets it to 0, and
     * lookupLocation, parseLocationJson and onActivityResult write to it.
     */
    static int destLat = 0, destLng = 0;
    /**
     * Filled by searchPlaces, emptied at the start of each search, and passed to
     * LocationsMapViewActivity by showLocationsMap.
     */
    static ArrayList<GeocodedCoordinates> geocodedResults = new ArrayList<GeocodedCoordinates>();
    int notificationType;
    boolean trackingEnabled;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widgetlocationentrydialog);

		taskDb = new TaskDatabase(this);
	    taskDb.openDatabase();
	    
	    phone = "";
	    // Resetting the shared static coordinates keeps an earlier instance's destination from
	    // carrying over.
	    destLat = destLng = 0;
	    searchMode = false;

	    AppSettings.updateWidgets(this);
	    // Removes any search term left in the "searchterm" preferences by an earlier search.
	    clearSearchTerm();
	    trackingEnabled = AppSettings.isStatsEnabled(this);
	    SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	    // The preference is a 1-based string, and the decrement gives the type stored with tasks.
	    // For example, "1" becomes 0, which the large widget shows as the audible icon, and "2"
	    // becomes 1, the vibrate icon. A non-numeric value makes parseInt throw.
	    notificationType = Integer.parseInt(p.getString("taskNotificationType", "1"));
	    notificationType--;
	    
	    
	    // Must run before addButton is used below, because bindViews assigns it.
	    bindViews();
	    initLocation();
	    
	    locationInput = (AutoCompleteTextView) findViewById(R.id.dashboard_location);
	    if (locationMode){
			// The US locale draws the hint from the long example names and other locales from the
			// short list, both indexed by AppSettings.randomIndex.
			if (Locale.getDefault().equals(Locale.US)){
				locationInput.setHint(ExampleData.exampleNames[AppSettings.randomIndex()]);
			} else {
				locationInput.setHint(ExampleData.shortExampleNames[AppSettings.randomIndex()]);
			}
    	} else {
    		locationInput.setHint(getResources().getString(R.string.EnterTaskTitle));
    	}
	    addButton.setText(getResources().getString(R.string.Add));
	    // The Add button and the key listener each receive this activity; the key listener is
	    // attached to the location field.
	    addButton.setOnClickListener(new WidgetSubmitClickListener(this));
	    locationInput.setOnKeyListener(new WidgetEnterKeyListener(this));
	}

	final void addTask(){
		busy = false;
		if (searchMode == true){
			if(!locationInput.getText().toString().equals("")){
				// The search opens the task list only when countSearchResults finds at least one
				// match; the term is handed over through the "searchterm" preferences.
				if (taskDb.countSearchResults(locationInput.getText().toString()) > 0){
					Intent searchResultsIntent = new Intent(this, TodoMaprMyTasksActivity.class);
					SharedPreferences mysearchterm = getSharedPreferences("searchterm", 0);
	        		SharedPreferences.Editor searchTermEdit = mysearchterm.edit();
	        		// Clearing first leaves the new term as the file's only entry.
	        		searchTermEdit.clear().commit();
	        		searchTermEdit.putString("searchterm", locationInput.getText().toString());
	        		searchTermEdit.commit();
	        		// FLAG_ACTIVITY_NEW_TASK starts the task list in its own task rather than
	        		// inside this dialog activity's task.
	        		searchResultsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        		startActivity(searchResultsIntent);
				} else {
					Toast.makeText(this, "No results.", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, getResources().getString(R.string.PleaseEnterSearchTerm), Toast.LENGTH_SHORT).show();
			}
			
		} else if (this.locationMode == true) {
		// With a connection, the text is saved as a location and looked up. Without one,
		// showConfirmDialog(text, false) offers the no-network dialog instead.
		if(isNetworkConnected()){
			if(!locationInput.getText().toString().equals("")){
				saveLocation();
				// The two true arguments make the progress dialog indeterminate and cancelable.
				progressDialog = ProgressDialog.show(this, getResources().getString(R.string.AddressLookup), 
						getResources().getString(R.string.LookingUpAddresses), true, true);
				new DestinationLookupTask(this).execute();
			}
			else {
				Toast.makeText(this, getResources().getString(R.string.PleaseEnterDestination), 
						Toast.LENGTH_SHORT).show();
				}	        } 	//END if (isNetworkConnected)
			else { if(!locationInput.getText().toString().equals("")){
					// no network: ask the user through a dialog
					showConfirmDialog(locationInput.getText().toString(), false);
				}
			else {
				Toast.makeText(this, getResources().getString(R.string.PleaseEnterDestination), 
						Toast.LENGTH_SHORT).show();
			   	}
		}}	// END else
		
		else {
			if(!locationInput.getText().toString().equals("")){

				// Unlike the insert in onActivityResult, this one passes no phone or address, 0 in
				// the tenth argument, and 0, 0 where that call passes destLat, destLng.
				taskDb.insertTask(AppSettings.getNowDateTime(), 
						locationInput.getText().toString(), "", 
						"", "", 15, notificationType, "", 0, 0, 0, 0);
				// The field is cleared so the next quick entry starts empty.
				locationInput.setText("");
				Toast.makeText(this, getResources().getString(R.string.TaskSavedSuccessfully), 
						Toast.LENGTH_SHORT).show();
				if (trackingEnabled){ com.analytics.agent.AnalyticsAgent.logEvent("Widget - Add - NormalTask"); }
			}
			else {
				Toast.makeText(this, getResources().getString(R.string.PleaseEnterTaskTitle), 
						Toast.LENGTH_SHORT).show();
			}
			
		}
	}
	
	private boolean isNetworkConnected() {
		 ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		 // A null active network means there is no connection, which avoids calling isConnected on
		 // null.
		 if (cm.getActiveNetworkInfo() == null) {
			 return false;
		 }	else { return cm.getActiveNetworkInfo().isConnected(); }
	}
	
	private void saveLocation(){
		locationInput = (AutoCompleteTextView) findViewById(R.id.dashboard_location);
    	// Only text that is not already stored is inserted, so repeated entries add no extra
    	// location rows.
    	if (taskDb.hasLocation(locationInput.getText().toString()) == false){
    		taskDb.insertLocation(locationInput.getText().toString());
    	}
	}
	
	/**
	 * Returns the status code listed below, choosing the source from the text. A stored title
	 * comes first, then a place search when the text has no digits, then the Geocoder when it
	 * does.
	 */
	final int lookupLocation(){
		int lookupStatusCode = 0;
		locationInput = (AutoCompleteTextView) findViewById(R.id.dashboard_location);
		geocoder = new android.location.Geocoder(this, Locale.getDefault());
		if (!locationInput.getText().toString().equals("")){
			// A title that is already stored supplies its saved coordinates without any network
			// call and returns 1.
			if (taskDb.hasStoredLocationTitle(locationInput.getText().toString()) == true){
				destLat = taskDb.getStoredLocationLatByTitle(locationInput.getText().toString());
				destLng = taskDb.getStoredLocationLngByTitle(locationInput.getText().toString());
				lookupStatusCode = 1;
			} else {
				String streetNumber = "";
				Matcher matcher;
				
				// The loop keeps the last run of digits. For example, "Pier 39 Main St" gives
				// "39", which sends the text to the Geocoder; text with no digits is treated as a
				// place name.
				Pattern pattern = Pattern.compile("(\\d{1,})");			// regex to search for street numbers of one or more digits
				String googleGeocodeInput = locationInput.getText().toString();
				// For example, "Joe's & Sons" becomes "Joes Sons" before the lookup.
				googleGeocodeInput = googleGeocodeInput.replaceAll("\\'", "");		// remove apostrophes
				googleGeocodeInput = googleGeocodeInput.replaceAll(" & ", " ");		// remove & and "and"
				googleGeocodeInput = googleGeocodeInput.replaceAll(" and ", " ");
				
					matcher = pattern.matcher(googleGeocodeInput);	
					while (matcher.find()){
	   		     		streetNumber=matcher.group(0);
	   		     	}			
				if ((streetNumber.equals(null) || streetNumber.equals(""))){
					try {
						// A 999 from the search is passed through. Otherwise the count of kept
						// results decides between code 3 and code 4.
						if (searchPlaces(googleGeocodeInput) == 999){
								lookupStatusCode = 999;
						} else {
							// With zero results, latitudeAt(0) throws IndexOutOfBoundsException,
							// which is caught below, so the code stays 0 (not found).
							if (geocodedResults.size() > 1){
								lookupStatusCode = 3;
							} else {
								// With one result, its degrees become microdegrees. For example,
								// 40.5 becomes 40500000.
								destLat = (int) (latitudeAt(0)*1E6);
								destLng = (int) (longitudeAt(0)*1E6);
								lookupStatusCode = 4;
							}
						}
					}  catch (IndexOutOfBoundsException ex){}
				} else {
					try
					{
						// The Geocoder is asked for one match, and the first address supplies the
						// coordinates. An empty list throws IndexOutOfBoundsException and leaves
						// the code at 0.
						List<Address> result = geocoder.getFromLocationName(googleGeocodeInput, 1);
						if (result != null){
							Address location = result.get(0);
							destLat = (int) (location.getLatitude() * 1E6 );
							destLng = (int) (location.getLongitude() * 1E6 );
							lookupStatusCode = 1;
						}
					} catch (IOException e){
						// An IOException from the Geocoder falls back to the JSON geocoder, and
						// its 999, 0 or 1 is carried through unchanged.
						int parseJSONCode = parseLocationJson(googleGeocodeInput);
						if (parseJSONCode == 999){
							lookupStatusCode = 999;
						} else { if (parseJSONCode == 0){
							lookupStatusCode = 0;
						} else { lookupStatusCode = 1; }}
						
					} catch(IndexOutOfBoundsException ex) {
					}
				}
					
			}
		} else { lookupStatusCode = 5; }
		// return number corresponding to status code:
		// 1 = geocoded or already has stored coords; 0 = location/address not found; 999 = no response/network error
		// 3 = multiple place results; 4 = exactly one place result
		// 5 = location entry was left empty
		
		return	lookupStatusCode;
	}
	
	/**
	 * Expects a JSON array whose first object has "lat" and "lon". It returns 1 on success, 0 when
	 * parsing fails, and 999 when there is no response.
	 */
	private int parseLocationJson(String geoAddress){
		int parseStatusCode = 0;
		String jsonRaw = AppSettings.geocodeAddress(geoAddress);
		if (jsonRaw == null){
			// no response
			parseStatusCode = 999;
		} else {
			try { 
				JSONObject json = new JSONArray(jsonRaw).getJSONObject(0);
				destLat = (int) (json.getDouble("lat") * 1E6);
				destLng = (int) (json.getDouble("lon") * 1E6);
				parseStatusCode = 1;
			} catch (JSONException ex){parseStatusCode = 0; /* unable to geocode */	}
			
		}
			return parseStatusCode; 
	}	
	
	/**
	 * Returns 0 once the results are parsed, or 999 for no response or malformed JSON. On 999,
	 * geocodedResults still holds any entries added before the failure.
	 */
	private int searchPlaces(String placeRequest){
		int placeStatusCode = 0;
		clearResults();
		int numResults;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    	String locQueryResultSetting = prefs.getString("numLocations", "NA");
    	// A missing or empty "numLocations" keeps up to 11 results; for example, "5" keeps the
    	// first five.
    	if (locQueryResultSetting.equals("NA") || locQueryResultSetting.equals("")){ numResults = 11; } 
    	else { numResults = Integer.parseInt(locQueryResultSetting); }
		// The search is centred on the microdegree position taken by initLocation.
		String jsonRaw = AppSettings.searchNearbyPlaces(placeRequest, this, currentLatE6, currentLngE6);
		if (jsonRaw == null){
			// no response
			placeStatusCode = 999;
		} else {
			try { 
				JSONObject googleJson = new JSONObject(jsonRaw);
				// Each entry in the "results" array supplies its coordinates from
				// geometry.location, plus the name, vicinity, reference and id.
				JSONArray jsonResults = googleJson.getJSONArray("results");
				for (int x=0; x < jsonResults.length(); x++){
					JSONObject place = jsonResults.getJSONObject(x);
					double lat = 
						place.getJSONObject("geometry").getJSONObject("location").getDouble("lat");
					double lng = 
						place.getJSONObject("geometry").getJSONObject("location").getDouble("lng");
					String name = place.getString("name");
					String vicinity = place.getString("vicinity");
					String reference = place.getString("reference");
					String placeId = place.getString("id");
					String attribution = "";
					try {
						// The first "html_attributions" entry is used as the attribution; a
						// missing key leaves it empty.
						JSONArray attributionArray = googleJson.getJSONArray("html_attributions");
						if (attributionArray.length() > 0){
							attribution = attributionArray.getString(0);
						}
					} catch (JSONException ex){	}
					SharedPreferences mytask = getSharedPreferences("attributions", 0);
		    		SharedPreferences.Editor taskEdit = mytask.edit();
	    			// Clearing before the put leaves "attribute" as the only entry in the
	    			// "attributions" preferences.
	    			taskEdit.clear().commit();
	    			taskEdit.putString("attribute", attribution);
	    			taskEdit.commit();
					
					GeocodedCoordinates result = new GeocodedCoordinates(name, vicinity, lat, lng, reference, placeId);
					// Every entry is parsed, but only the first numResults are kept. For example,
					// 20 results with a limit of 11 keep indices 0 to 10.
					if (x < numResults){
						addResult(result);
					}
				}
				placeStatusCode = 0;
			
			} catch (JSONException ex){
					placeStatusCode = 999;
			}
			
		}				
			return placeStatusCode;
		
	}
	private void addResult(GeocodedCoordinates address){
		geocodedResults.add(address);
	}
	private double latitudeAt(int index){
		return geocodedResults.get(index).getLatitude();
	}
	private double longitudeAt(int index){
		return geocodedResults.get(index).getLongitude();
	}
	private void clearResults(){
		geocodedResults.clear();
	}
	
	final void showLocationsMap(){
		Intent mapIntent = new Intent(this, LocationsMapViewActivity.class);
		mapIntent.putParcelableArrayListExtra("locationsList", geocodedResults);
		// Request code 6 is the case handled in onActivityResult.
		startActivityForResult(mapIntent, 6);
	}
	
	private void clearSearchTerm(){
		getSharedPreferences("searchterm", 0).edit().clear().commit();
	}
	
	private void initLocation(){
		locationHelper = new com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo(this);
		// The helper is refreshed before lastLat and lastLong are read and converted to
		// microdegrees.
		locationHelper.refresh(this);
		currentLatE6 = (int) (locationHelper.lastLat * 1E6);
		currentLngE6 = (int) (locationHelper.lastLong * 1E6);
	}
	
	
	@Override 
	protected void onDestroy() {
		super.onDestroy();
		try {
			// The database is closed only if it is open, and errors while closing are ignored.
			if (taskDb.isDatabaseOpen()){
				taskDb.close();
			}
		} catch (SQLiteException se){
				
		} catch (NullPointerException npe) {
		} catch (IllegalStateException ise){
		}
	}

	@Override
	protected void onStart() {
	    super.onStart();
	    if (AppSettings.isStatsEnabled(this))
	    	com.analytics.agent.AnalyticsAgent.startSession(this, "YOUR_ANALYTICS_API_KEY");
	}
	
	@Override
	protected void onStop() {
	    if (AppSettings.isStatsEnabled(this))
	    	com.analytics.agent.AnalyticsAgent.endSession(this);
	    super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 6:
		        if (resultCode == RESULT_OK){
		        	// Everything from the first "-" onward is dropped. For example, "Main St -
		        	// Downtown" becomes "Main St " before shortenAddress runs. The address gets
		        	// the same value as the vicinity.
		        	vicinity = data.getStringExtra("vicinity").replaceAll("-.*", "");
		        	address = data.getStringExtra("vicinity").replaceAll("-.*", "");
		        	vicinity = AppSettings.shortenAddress(vicinity);
		        	address = AppSettings.shortenAddress(address);
		        	phone = data.getStringExtra("phone");
		        	placeName = data.getStringExtra("name").replaceAll("-.*", "");
		        	placeName = AppSettings.shortenAddress(placeName);
		        	String latitude = data.getStringExtra("lat");
		        	String longitude = data.getStringExtra("lng");
		        	// The string extras are parsed into microdegrees and overwrite the shared
		        	// destination; non-numeric strings make parseDouble throw.
		        	destLat = (int) (Double.parseDouble(latitude) * 1E6);
		        	destLng = (int) (Double.parseDouble(longitude) * 1E6);
		        	// The final destination is read from the app's default preference file, whose
		        	// name is the package name plus "_preferences"; it is 0, 0 when unset.
		        	SharedPreferences myPrefs = getSharedPreferences(this.getPackageName() + "_preferences", Context.MODE_PRIVATE); 
					int finalLat = myPrefs.getInt("finalDestLat", 0);
					int finalLng = myPrefs.getInt("finalDestLng", 0);
					
					// A task already at exactly these microdegree coordinates today blocks the
					// insert.
					if (taskDb.hasTaskAtCoordsOnDate(destLat, destLng, AppSettings.getTodayDate()) == true){
	        			Toast.makeText(WidgetLocationEntryActivityDialog.this, 
	    						placeName + getResources().getString(R.string.AlreadyExistsForDate) + AppSettings.getTodayDate()
	    						+ getResources().getString(R.string.TaskNotSaved),
	    						Toast.LENGTH_LONG).show();
	        			if (trackingEnabled){	com.analytics.agent.AnalyticsAgent.logEvent("Widget - Query - DestExists");	}
	        		} else {
	        			// A destination equal to the stored final destination is also not saved.
	        			if (destLat == finalLat && destLng == finalLng){
		        			Toast.makeText(WidgetLocationEntryActivityDialog.this, 
		    						placeName + getResources().getString(R.string.FinalDestExists),
		    						Toast.LENGTH_LONG).show();
		        			if (trackingEnabled){	com.analytics.agent.AnalyticsAgent.logEvent("Widget - Query - FinalDestExists");	}
	        			} else {
	        				Toast.makeText(WidgetLocationEntryActivityDialog.this, 
	        					getResources().getString(R.string.TaskAddedSuccessfully),Toast.LENGTH_LONG).show();
							// The task is saved with the place name, phone, address and the chosen
							// coordinates.
							taskDb.insertTask(AppSettings.getNowDateTime(), 
										placeName, "", phone, 
										address, 15, notificationType, 
										"", 0, 1, destLat, destLng);
							if (trackingEnabled){	com.analytics.agent.AnalyticsAgent.logEvent("Widget - Query - Success");	}
							// A successful widget add also counts as a launch for the rating
							// prompt.
							AppRater.recordLaunchAndPrompt(this);
	        			}
	        			
	        		}

		        }	AppSettings.updateWidgets(this);	break;
		}
	}
	 
	private void bindViews(){
	    // Initialize all view variables.
	    addButton = (TextView) findViewById(R.id.dashboard_quickadd);
	    quickAddTextShort = (TextView) findViewById(R.id.dashboard_quickAddText_short);
	    quickAddTextShort.setTextSize(13);
	    appName = (TextView) findViewById(R.id.dashboard_appname);
	    appName.setTextSize(24);
	}
	 
	/**
	 * yesNetwork chooses between ConfirmDialog and NoNetworkDialog, each with its own pair of
	 * listeners, and both pairs receive locationText. addTask passes false.
	 */
	final void showConfirmDialog(String locationText, boolean yesNetwork)  {
		if (yesNetwork == true){
			ConfirmDialog confirmDialog = new ConfirmDialog(this);
			
			Button btnYes = (Button)confirmDialog.findViewById(R.id.btnYes);
			Button btnNo = (Button)confirmDialog.findViewById(R.id.btnNo);
			btnNo.setOnClickListener(
					new WidgetDialogDismissListener(WidgetLocationEntryActivityDialog.this, 
							confirmDialog));
			btnYes.setOnClickListener(new WidgetAddTaskClickListener(WidgetLocationEntryActivityDialog.this, 
																			confirmDialog,
																			locationText));
			confirmDialog.show();
		} else {
			NoNetworkDialog noNetworkDialog = new NoNetworkDialog(this);
			
			Button btnYes = (Button)noNetworkDialog.findViewById(R.id.btnYes);
			Button btnNo = (Button)noNetworkDialog.findViewById(R.id.btnNo);
			btnNo.setOnClickListener(
					new WidgetSecondDialogDismissListener(WidgetLocationEntryActivityDialog.this, 
							noNetworkDialog));
			btnYes.setOnClickListener(new WidgetSecondAddTaskClickListener(WidgetLocationEntryActivityDialog.this, 
							noNetworkDialog, locationText));
			noNetworkDialog.show();
		}
	}
}
