/*
 * Runs the app's home screen: it shows task, place and list counts, an ad banner, a status-bar
 * notification and a quick-entry field that works in one of three modes (plain task, destination,
 * search). In destination mode the typed text is geocoded either as a street address or through a
 * nearby-place search. Results land in the shared geocodedResults list and in the static
 * destLat/destLng microdegree fields. A place picked on the locations map comes back through
 * onActivityResult with request code 6 and is stored as a dated or proximity task. Menus switch
 * modes, open maps and start the remove-ads purchase, whose result also arrives through
 * onActivityResult. onStart/onStop pair the connectivity receiver, and onDestroy releases ads,
 * billing, database and the notification.
 */
package com.ralrino.android.todomapr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.analytics.agent.AnalyticsAgent;
import com.ralrino.android.todomapr.listeners.BillingHelper;
import com.ralrino.android.todomapr.listeners.InventoryListener;
import com.ralrino.android.todomapr.listeners.PurchaseListener;
import com.ralrino.android.todomapr.receivers.ConnectivityReceiver;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dashboard extends SherlockActivity {
	
	/**
	 * Being static, one receiver instance is shared by every Dashboard instance. onStart points it
	 * at the current activity through setListener and registers it, and onStop unregisters it, so
	 * those two calls must stay paired.
	 */
	private static final ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
	/**
	 * The value -1 marks a position that initLocation has not yet computed or found no fix for. The
	 * map options refuse to open while either coordinate is still -1.
	 */
	private static int currentLat = -1;
	private static int currentLng = -1;
	/**
	 * Destination coordinates in microdegrees (degrees times one million, truncated to int), e.g.
	 * 40.7128 becomes 40712800. They are written by geocodeLocation, geocodeWithWeb and the
	 * location-map result, read by onActivityResult when the task is stored, and reset to 0 in
	 * onCreate and onResume.
	 */
	static int destLat = 0, destLng = 0;
	private TextView quickAddButton;
	private ImageView addButton;
	private ImageView allTasksButton;
	private ImageView myListsButton;
	private ImageView myPlacesButton;
	private ImageView calendarButton;
	private ImageView mapButton;
	private ImageView mapTrackerButton;
	private TextView helpText;
	private TextView allTasksText;
	private TextView myPlacesText;
	private TextView myListsText;
	private TextView myListsLabel;
	private TextView mapLabel;
	private TextView myPlacesLabel;
    private TextView allTasksLabel;
	private TextView newTaskLabel;	
	private TextView quickAddLabel;
	private TextView quickAddText;
	private TextView quickAddShortText;
	private TextView quickAddShortLabel;
	private Notification notification;
	private NotificationManager notificationManager;
	private Geocoder geocoder;	
	private com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo locationHelper;
	AdView adView;
	private AdRequest adRequest;		
	/**
	 * Candidate places from the latest nearby search. searchNearbyPlaces clears the list at its
	 * start and refills it up to the configured limit, and showLocationsMap hands the whole list
	 * to LocationsMapViewActivity. Because the list is static, it outlives the activity instance.
	 */
	static ArrayList<GeocodedCoordinates> geocodedResults = new ArrayList<GeocodedCoordinates>();	
	BillingHelper billingHelper;
	AutoCompleteTextView locationInput;
	boolean analyticsEnabled;
	TaskDatabase taskDatabase;
	UsMetricTipsDialog tipsDialog;
	ProgressDialog progressDialog;
	/**
	 * Notification type read from settings in onCreate and onResume and written into every task
	 * this screen inserts.
	 */
	int notificationType;
	boolean adsRemoved;
	String phoneNumber;
	/**
	 * Index of the tip shown last; showTips rerolls until it draws a different one. It is reset to
	 * 0 on create and resume, so the first tip after that is never the first layout.
	 */
	private int lastTipIndex;
	/**
	 * Quick-entry mode flags. onQuickAdd tests searchMode first, then addDestinationMode, and
	 * otherwise adds a plain task. proximityMode only matters when the location-map result is
	 * handled. onResume puts the screen back into destination mode.
	 */
	boolean searchMode = false;
	boolean addDestinationMode = true;
	boolean proximityMode = false;
	boolean quickAddDismissed = false;
	/**
	 * These are filled from the location-map result, taking the place text before any " - " suffix
	 * and shortening it with AppSettings.shortenAddress. They are then stored with the new task
	 * along with phoneNumber.
	 */
	private String vicinity = "";	
	String destName = "";
	String address = "";
	/**
	 * Callbacks handed to the billing helper; purchaseListener is passed to launchPurchase when
	 * the remove-ads item is chosen.
	 */
	PurchaseListener purchaseListener = new PurchaseFinishedListener(this);
	InventoryListener inventoryListener = new InventoryReceivedListener(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard);
		
		// Lookup the AdView in the layout
		adsRemoved = false;
		adView = (AdView)this.findViewById(R.id.adView);
		// The getPackageName() + "_preferences" file is the one PreferenceManager uses as default
		// preferences, so it is the same store that onContextItemSelected reads finalDestination
		// from. A true "removeads" hides the banner and sets adsRemoved, which later hides the
		// remove-ads menu item.
		SharedPreferences settings = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
         
		// If ads were removed, hide the adView
		if(settings.getBoolean("removeads", false)) {
			adView.setVisibility(View.GONE);			
			adsRemoved = true;
		} else {			
			adRequest = new AdRequest.Builder().build();
			
			// Start loading the ad in the background.
			adView.loadAd(adRequest);			
			adView.setVisibility(View.VISIBLE);     
		}		
		
		// The helper is created here and replaced in onResume. Its check listener holds this
		// activity.
		billingHelper = new BillingHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");	
        
		billingHelper.setDebugLogging(true);
		billingHelper.setCheckListener(new BillingCheckListener(this));			
				
		// The database must be open before anything below runs, because the cache expiry,
		// autocomplete names and counts all query it. onResume opens it again.
		taskDatabase = new TaskDatabase(this);
		taskDatabase.openDatabase();	
		lastTipIndex = 0;
		phoneNumber = "";

		destLat = 0;
		destLng = 0;
		searchMode = false;
				
		AppSettings.updateWidgets(this);
		// Any stored search term is dropped and expired cached places are removed before counts
		// are read.
		clearSearchTerm();
		touchLastUsed();		
		analyticsEnabled = AppSettings.isStatsEnabled(this);
		notificationType = AppSettings.getNotificationType(this);
		
		// set the options
		getSupportActionBar().setDisplayHomeAsUpEnabled(false); 
		// applyTextSizes must come before the quick-add button is used below, because that method
		// is where onCreate looks up quickAddButton. Calling setText earlier would hit a null
		// field.
		applyTextSizes();
		// Fills currentLat/currentLng, or -1 without a fix, so the map options can tell whether a
		// position is known.
		initLocation();
		updateNotification();
				
		// Set up quick add text field
		locationInput = (AutoCompleteTextView)findViewById(R.id.dashboard_location);
		// addDestinationMode starts true, so a fresh screen shows a random example place as the
		// hint. The US locale uses the longer example names and every other locale uses the short
		// ones.
		if (addDestinationMode) {
			if( Locale.getDefault().equals( Locale.US ) ) {		
				locationInput.setHint(ExampleData.exampleNames[AppSettings.randomIndex()]);	
			} else {
				locationInput.setHint(ExampleData.shortExampleNames[AppSettings.randomIndex()]);
			}
		} else {			
			locationInput.setHint(getResources().getString(R.string.EnterTaskTitle));
		}
		
		// Get list of existing found locations to show suggestions dropdown for task location
		String[] locationsResults = taskDatabase.getLocationNames();
		ArrayAdapter<String> aToZLocations = new ArrayAdapter<String>(this, R.layout.autocomplete_list_item, locationsResults); 
		locationInput.setAdapter(aToZLocations);
		
		// Set up the map tracker button listener
		mapTrackerButton = (ImageView)findViewById(R.id.maptracker);
		mapTrackerButton.setOnClickListener(new OpenMapTrackerListener(this));		
		
		// Set up the quick add label listener
		quickAddButton.setText(getResources().getString(R.string.Add));
		quickAddButton.setOnClickListener(new QuickAddListener(this));
		
		// Set up the location input key listener
		locationInput.setOnKeyListener(new QuickAddKeyListener(this));
		
		// Set up the list button listener		
		myListsButton = (ImageView)findViewById(R.id.dashboard_mylists);
		myListsButton.setOnClickListener(new OpenMyListsListener(this));				

		// Set up the add button listener
		addButton = (ImageView)findViewById(R.id.dashboard_add);
		// The add and map buttons each get a long-press context menu built in onCreateContextMenu.
		// A plain click goes to the listener set on the button.
		registerForContextMenu(addButton);
		addButton.setOnClickListener(new AddDetailedListener(this));
				
		// Set up the all tasks button listener
		allTasksButton = (ImageView)findViewById(R.id.dashboard_alltasks);
		allTasksButton.setOnClickListener(new OpenMyTasksListener(this));
		
		// Set up the destinations button listener
		myPlacesButton = (ImageView)findViewById(R.id.dashboard_myplaces);		
		myPlacesButton.setOnClickListener(new MyPlacesClickListener(this));

		// Set up the calendar button listener
		calendarButton = (ImageView)findViewById(R.id.dashboard_calendar);		
		calendarButton.setOnClickListener(new CalendarClickListener(this));

		// Set up the map button listener
		mapButton = (ImageView)findViewById(R.id.dashboard_map);
		registerForContextMenu(mapButton);
		
		// Set up the map button listener
		mapButton.setOnClickListener(new MapButtonClickListener(this));
		// The three count labels are filled from the database, which was opened above.
		refreshAllTasksCount();
		refreshMyPlacesCount();
		refreshMyListsCount();
		// Set up the quick add hint listener
		quickAddLabel = (TextView)findViewById(R.id.dashboard_quickAddText);
		quickAddLabel.setOnClickListener(new HintToastClickListener(this));	
		
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu cm, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(cm, v, menuInfo);
		
		// build the quick menu
		if (v.getId() == R.id.dashboard_map) {			
			cm.setHeaderIcon(R.drawable.dashboard_map_small);
			cm.setHeaderTitle(v.getResources().getString( R.string.Map ) + " ...");	
			if (taskDatabase.countMapTasksOnDate(AppSettings.getTodayDate() ) > 0){
				cm.add(0, 0, 0, v.getResources().getString(R.string.OptimalPath2) );
				cm.add(0, 1, 0, v.getResources().getString(R.string.ByDueDateTime) );
			}
			if (taskDatabase.hasIncompleteProximityTasks()) {
				cm.add(0, 2, 0, v.getResources().getString(R.string.ProximityMap) );
			}
		} else if (v.getId() == R.id.dashboard_add) {
			cm.setHeaderIcon(R.drawable.quickmenu_add);
			cm.setHeaderTitle(v.getResources().getString(R.string.Add) + " ...");
			// The add menu always offers all four ways to create a task, ids 3 to 6.
			cm.add(0, 3, 0, v.getResources().getString(R.string.NonDestTask) );
			cm.add(0, 4, 0, v.getResources().getString(R.string.AddDestTask) );
			cm.add(0, 5, 0, v.getResources().getString(R.string.AddDestTaskPoint) );
			cm.add(0, 6, 0, v.getResources().getString(R.string.ProximityTask) );
		}		
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// A missing value (default "NA") or an empty string counts as no final destination. This
		// only matters when today has no map tasks.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext()); 
        String finalAddress = prefs.getString("finalDestination", "NA");
        boolean finalAddressSet = true;
       
        if ((finalAddress.equals("NA")) || (finalAddress.equals("")))
        {
        	finalAddressSet = false;
        }

        Intent mapIntent = null;
		Intent nonDestTaskIntent = null;
		Intent addTaskIntent = null;
		Intent addTaskPointIntent = null;
		Intent proximityTaskIntent = null;
		String thisDate = AppSettings.getTodayDate();		
		// Today's map-task count decides the routing cases. Zero with no final destination takes
		// the help path, more than 25 is refused, and anything else opens the map if a position is
		// known.
		int numMapTodos = taskDatabase.countMapTasksOnDate(thisDate);
		
		switch (item.getItemId()) {
		
		// Map today's outstanding destinations from current location
		case 0:
			if (isNetworkConnected()) {
				// Each such failure raises userFailsHavingTrouble unless the user opted out. The
				// count is committed before it is read again, so the help dialog appears once the
				// count passes 2. For example, a stored 2 becomes 3 and the dialog shows. Its
				// buttons get listeners that share the same editor.
				if((numMapTodos == 0) && (finalAddressSet == false)) {
					Toast.makeText(this, getResources().getString( R.string.NoTasksMapToday ), Toast.LENGTH_SHORT).show();
					SharedPreferences errorPrefs = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = errorPrefs.edit();
			        final HelpDialog networkFailDialog = new HelpDialog(Dashboard.this);
			            
			        Button video = (Button) networkFailDialog.findViewById(R.id.btnVideo);
			        Button forum = (Button) networkFailDialog.findViewById(R.id.btnFAQ);
			        TextView cancel = (TextView) networkFailDialog.findViewById(R.id.txtDisableHelp);
	            
			        if (!errorPrefs.getBoolean("dontshowagainHavingTrouble", false)) {
			        	editor.putInt("userFailsHavingTrouble", errorPrefs.getInt("userFailsHavingTrouble", 0 ) + 1);
			        	editor.commit();
			        }
	        	                    
			        video.setOnClickListener(new DashboardVideoHelpClickListener(this, editor, networkFailDialog));         
			        forum.setOnClickListener(new ForumClickListener(this, editor, networkFailDialog));         
			        cancel.setOnClickListener(new TroubleDismissListener(this, editor, networkFailDialog));
			         
			        if (errorPrefs.getInt("userFailsHavingTrouble", 0) > 2) {
			        	if (!errorPrefs.getBoolean("dontshowagainHavingTrouble", false)) {
			        		networkFailDialog.show();
			        	}	            	
			        }
				} else if (numMapTodos > 25) {
					Toast.makeText(this, getResources().getString( R.string.MaxMappedTasks ), Toast.LENGTH_LONG).show();
				} else {
					// -1 means initLocation found no fix. In that case the map is not opened and
					// the connectivity hint is shown instead.
					if (currentLat != -1 && currentLng != -1) {
						// Analytics
						if (analyticsEnabled) {
							AnalyticsAgent.logEvent("Dashboard - View - MapOptimal");
						}
						mapIntent = new Intent(this, MapViewActivity.class).
								putExtra("selectedDate", thisDate);
						startActivity(mapIntent);
			  				
					} else {
						Toast.makeText(this, getResources().getString( R.string.VerifyNetworkConnectivity ), Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(this, getResources().getString( R.string.VerifyNetworkConnectivity ), Toast.LENGTH_SHORT).show();
			}
			break;
			
		// Map todays outstanding destinations based on due time	
		case 1:
			// Same checks as the optimal-path case. Only the target activity, the analytics event
			// and the help-dialog listener classes differ.
			if (isNetworkConnected()) {
				if((numMapTodos == 0) && (finalAddressSet == false)) {
					Toast.makeText(this, getResources().getString( R.string.NoTasksMapToday ), Toast.LENGTH_SHORT).show();
					SharedPreferences errorPrefs = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
				    SharedPreferences.Editor editor = errorPrefs.edit();
				    
				    final HelpDialog networkFailDialog = new HelpDialog(Dashboard.this);
			            
				    Button video = (Button) networkFailDialog.findViewById(R.id.btnVideo);
				    Button forum = (Button) networkFailDialog.findViewById(R.id.btnFAQ);
				    TextView cancel = (TextView) networkFailDialog.findViewById(R.id.txtDisableHelp);
			            
				    if (!errorPrefs.getBoolean("dontshowagainHavingTrouble", false)) {
				    	editor.putInt("userFailsHavingTrouble", errorPrefs.getInt("userFailsHavingTrouble", 0 ) + 1);
				    	editor.commit();
				    }
				    
				    video.setOnClickListener(new TroubleVideoHelpListener(this, editor, networkFailDialog));         
				    forum.setOnClickListener(new TroubleForumListener(this, editor, networkFailDialog));         
				    cancel.setOnClickListener(new TroubleDismissOnlyListener(this, editor, networkFailDialog));
				         
				    if (errorPrefs.getInt("userFailsHavingTrouble", 0) > 2) {
				    	if (!errorPrefs.getBoolean("dontshowagainHavingTrouble", false)) {
				    		networkFailDialog.show();
				    	}
				    }
				} else if (numMapTodos > 25) {
					Toast.makeText(this, getResources().getString( R.string.MaxMappedTasks ), Toast.LENGTH_LONG).show();
				} else {
					if (currentLat != -1 && currentLng != -1) {
						// Analytics
						if (analyticsEnabled) {
							AnalyticsAgent.logEvent("Dashboard - View - MapDateTime");
						}
						mapIntent = new Intent(this, MapViewActivityByDate.class).
								putExtra("selectedDate", thisDate);
						startActivity(mapIntent);
					} else {
						Toast.makeText(this, getResources().getString( R.string.VerifyNetworkConnectivity ), Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(this, getResources().getString( R.string.VerifyNetworkConnectivity ), Toast.LENGTH_SHORT).show();
			}
			break;
			
		// Map proximity tasks	
		case 2:
			// Without a network this option returns with no message. With one, the proximity map
			// opens only if an incomplete proximity task still exists; otherwise NoProximityTasks
			// is shown.
			if (isNetworkConnected()) {
				// Analytics
				if (analyticsEnabled) {
					AnalyticsAgent.logEvent("Dashboard - Map - ProximityMap");
				}
				if (taskDatabase.hasIncompleteProximityTasks()) {
					Intent proximityMapIntent = new Intent(this, MapViewProximityActivity.class);					
					startActivity(proximityMapIntent);
				} else {
					Toast.makeText(this, getResources().getString( R.string.NoProximityTasks ), Toast.LENGTH_SHORT).show();
				}				
			}
			break;
			
		// Add non destination task
		case 3:			
			// Cases 3 to 5 open a new-task screen with dashboardNew set. Only the inMapMode value
			// and the target activity differ between them.
			nonDestTaskIntent = new Intent(this, TodoMaprNewActivity.class).
					putExtra("dashboardNew", true).
					putExtra("inMapMode", false);
			startActivity(nonDestTaskIntent);
				  		
			break;
			
		// Add map destination task
		case 4:			
			addTaskIntent = new Intent(this, TodoMaprNewActivity.class).
					putExtra("dashboardNew", true).
					putExtra("inMapMode", true);
			startActivity(addTaskIntent);
				  		
			break;
			
		// Add map destination task point
		case 5:			
			addTaskPointIntent = new Intent(this, TodoMaprNewPointActivity.class).
					putExtra("dashboardNew", true).
					putExtra("inMapMode", true);
			startActivity(addTaskPointIntent);
				  		
			break;
			
		// Add proximity task
		case 6:			
			// A proximity task needs a place, so the screen always opens in map mode.
			proximityTaskIntent = new Intent(this, TodoMaprNewProximityActivity.class).
					putExtra("dashboardNewProximity", true).
					putExtra("inMapMode", true).
					putExtra("inProximityMode", true);
			startActivity(proximityTaskIntent);
				  		
			break;

		default:
			break;
		}

		// Returns true for every id, including unknown ones, so the selection is always reported
		// as consumed.
		return true;
	}
	
	/**
	 * The icon and text depend only on whether any active network exists. With none, the off icon
	 * and LocationUnknown are shown; otherwise the on icon and LocationKnown. Id 11 is reused, so
	 * each call replaces the previous notification, and onDestroy cancels the same id.
	 */
	void updateNotification() {
		ConnectivityManager cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo ni = null;
    	ni = cManager.getActiveNetworkInfo(); 		
    	
    	notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);    	
    			
    	int id = (ni == null) ? R.drawable.icon_connect_off : R.drawable.icon_connect_on;	
		notification = new Notification(id, "", System.currentTimeMillis());		
		String msg = getResources().getString( R.string.LocationUnknown );
		if (id == R.drawable.icon_connect_on) { msg = getResources().getString( R.string.LocationKnown );	}		
		notification.setLatestEventInfo(this, "To Do Mapr", msg,
				PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), 0));
		
		notificationManager.notify(11, notification); // Display in Notification Drawer				
	}
	
	/**
	 * Acts on the text in locationInput according to the mode flags: search, destination lookup or
	 * plain task. searchMode wins even when addDestinationMode is still true, because the search
	 * menu item does not clear that flag.
	 */
	final void onQuickAdd() {
		if (analyticsEnabled && searchMode) {
			AnalyticsAgent.logEvent("Dashboard - Search - Quick");
		} else if (analyticsEnabled) {
			AnalyticsAgent.logEvent("Dashboard - Add - QuickAdd");
		}
		quickAddDismissed = false;
		
		if (searchMode) {
			if (!locationInput.getText().toString().equals("")) {
				if (taskDatabase.countSearchResults(locationInput.getText().toString()) > 0) {
					Intent intent = new Intent(Dashboard.this, TodoMaprMyTasksActivity.class);
					SharedPreferences settings = getSharedPreferences("searchterm", Context.MODE_PRIVATE);
		            SharedPreferences.Editor prefsEditor = settings.edit();
		            prefsEditor.clear().commit();
		            prefsEditor.putString("searchterm", locationInput.getText().toString());
		            prefsEditor.commit();				
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} else {
					Toast.makeText(this, getResources().getString( R.string.NoResults ), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, getResources().getString( R.string.PleaseEnterSearchTerm ), Toast.LENGTH_SHORT).show();
			}
		} else if (addDestinationMode) {
			// With a network, the text is saved for autocomplete, a cancellable indeterminate
			// progress dialog is kept in progressDialog, and PlacesLookupTask is started with this
			// activity. Without a network, the no-network dialog is opened with the typed text
			// instead.
			if (isNetworkConnected()) {
				if (!locationInput.getText().toString().equals("")) {
					// Save this for next time auto complete
					saveLocationIfNew();		
					progressDialog = ProgressDialog.show(
							this, 
							getResources().getString( R.string.AddressLookup ),
							getResources().getString( R.string.LookingUpAddresses ), true, true);				
					new PlacesLookupTask(this).execute();
					
				} else {
					Toast.makeText(this, getResources().getString( R.string.PleaseEnterDestination ), Toast.LENGTH_SHORT).show();
				}						
			} else {			
				if (!locationInput.getText().toString().equals("")) {
					// Open dialog no network prompt details
					showDestinationDialog(locationInput.getText().toString(), false);						
				} else {
					Toast.makeText(this, getResources().getString( R.string.PleaseEnterDestination ), Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			// A plain task is stored at once with the current date-time, the typed title and zero
			// coordinates. The field is then cleared and the task count refreshed.
			if (!locationInput.getText().toString().equals("")) {
				taskDatabase.insertTaskBasic(
						AppSettings.getNowDateTime(), 
						locationInput.getText().toString(),
						"", "", "", 
						15, 
						notificationType, "", 0, 0, 0, 0
				);
				locationInput.setText("");
				Toast.makeText(this, getResources().getString( R.string.TaskSavedSuccessfully ), Toast.LENGTH_SHORT).show();
				refreshAllTasksCount();
				if (analyticsEnabled) {
					AnalyticsAgent.logEvent("Dashboard - Add - Task");
				}
			} else {
				Toast.makeText(this, getResources().getString( R.string.PleaseEnterTaskTitle ), Toast.LENGTH_SHORT).show();
			} 
		}
	}
		
		@Override
		public boolean onPrepareOptionsMenu(Menu menu) {		
			// Hide the remove ads option once ads are removed
			if (adsRemoved) {
				menu.findItem(R.id.dashboard_menu_removeads).setVisible(false);	
			}		
			return true;
		}
		
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {			
			getSupportMenuInflater().inflate(R.menu.dashboard_menu, menu);
			
			return true;
		}		
	
		/* Handles item selections */
		@Override
		public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
			if (item.getItemId() == R.id.dashboard_menu_tip) {
				// Analytics
				if (analyticsEnabled) {
					AnalyticsAgent.logEvent("Dashboard - View - Tips");
				}
				showTips();
			}  else if (item.getItemId() == R.id.dashboard_menu_remove_completed) {

				// handle option
				int numCompleted = taskDatabase.countCompletedTopLevel();
				if (numCompleted > 0) {

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(getResources().getString( R.string.RemoveAllCompletedTasksQuestion ))
					.setCancelable(true)
					.setPositiveButton(getResources().getString( R.string.Yes ), new RemoveCompletedListener(this, numCompleted))
					.setNegativeButton(getResources().getString( R.string.No ), new DashboardDialogNoOpListener(this));
					builder.show();

				} else {
					Toast.makeText(this, getResources().getString( R.string.NoCompletedTaskToRemove ), Toast.LENGTH_SHORT).show();
				}

			} else if (item.getItemId() == R.id.dashboard_menu_backuprestore) {

				// handle option
				// Analytics
				if (analyticsEnabled) {
					AnalyticsAgent.logEvent("Dashboard - View - BackupRestore");
				}
		  		Intent importeIntent = new Intent(this, TodoMaprBackup.class);
		  		startActivity(importeIntent);

			} else if (item.getItemId() == R.id.dashboard_menu_settings) {

				// handle option
				// Analytics
				if (analyticsEnabled) {
					AnalyticsAgent.logEvent("Dashboard - View - Settings");
				}
		  		Intent settingsIntent = new Intent(this, PreferencesActivity.class);
		  		startActivity(settingsIntent);

			} else if (item.getItemId() == R.id.dashboard_menu_add) {
				// The mode items below only change captions, hints and the flags read by
				// onQuickAdd. Plain-task mode clears addDestinationMode and searchMode but leaves
				// proximityMode as it was.
				quickAddButton.setText(getResources().getString(R.string.Add));
				addDestinationMode = false;
				searchMode = false;
				quickAddText = (TextView)findViewById(R.id.dashboard_quickAddText);
				quickAddText.setText("  " + getResources().getString(R.string.QuickAdd));
				locationInput.setHint(getResources().getString(R.string.EnterTaskTitle));
				quickAddShortText = (TextView)findViewById(R.id.dashboard_quickAddText_short);
				quickAddShortText.setText(getResources().getString(R.string.ShortOnTimeTitle));
			} else if (item.getItemId() == R.id.dashboard_menu_adddest) {
				quickAddButton.setText(getResources().getString(R.string.Add));
				addDestinationMode = true;
				proximityMode = false;
				searchMode = false;
				quickAddText = (TextView)findViewById(R.id.dashboard_quickAddText);
				quickAddText.setText("  " + getResources().getString(R.string.Quick_Add_Destination));
				if( Locale.getDefault().equals( Locale.US ) ) {		
					locationInput.setHint(ExampleData.exampleNames[AppSettings.randomIndex()]);		
				} else {
					locationInput.setHint(ExampleData.shortExampleNames[AppSettings.randomIndex()]);
				}
				quickAddShortText = (TextView)findViewById(R.id.dashboard_quickAddText_short);
				quickAddShortText.setText(getResources().getString(R.string.ShortOnTimeTask));
			} else if (item.getItemId() == R.id.dashboard_menu_search) {				
				// Search mode empties the field and sets searchMode. The destination flags are
				// kept, but onQuickAdd tests searchMode first.
				quickAddButton.setText(getResources().getString(R.string.Search));
				quickAddShortText = (TextView)findViewById(R.id.dashboard_quickAddText_short);
				quickAddShortText.setText(getResources().getString(R.string.EnterSearchTerm));
				quickAddText = (TextView)findViewById(R.id.dashboard_quickAddText);
				quickAddText.setText("  " + getResources().getString(R.string.QuickSearch));
				searchMode = true;
				locationInput.setText("");
				locationInput.setHint(getResources().getString(R.string.EnterSearchTerm));
			} else if (item.getItemId() == R.id.dashboard_menu_addproximity) {
				// Proximity mode is destination mode plus proximityMode. That flag sends the place
				// picked on the locations map to insertProximityTask.
				quickAddButton.setText(getResources().getString(R.string.Add));
				addDestinationMode = true;
				proximityMode = true;
				searchMode = false;
				quickAddText = (TextView)findViewById(R.id.dashboard_quickAddText);
				quickAddText.setText("  " + getResources().getString(R.string.Quick_Add_Proximity_Destination));
				if( Locale.getDefault().equals( Locale.US ) ) {		
					locationInput.setHint(ExampleData.exampleNames[AppSettings.randomIndex()]);		
				} else {
					locationInput.setHint(ExampleData.shortExampleNames[AppSettings.randomIndex()]);
				}
				quickAddShortText = (TextView)findViewById(R.id.dashboard_quickAddText_short);
				quickAddShortText.setText(getResources().getString(R.string.ShortOnTimeTask));
			} else if (item.getItemId() == R.id.dashboard_menu_removeads) {				
				billingHelper.launchPurchase(this, "todomapr.removeads", 786, purchaseListener, "");				
			} else {
				// Unhandled items go to the superclass, which decides the return value; every
				// handled item returns true.
				return super.onOptionsItemSelected(item);
			}
			return true;
		}	
		
		/**
		 * Used to monitor mobile connectivity changes
		 */
		@Override
		protected void onStart() {
			super.onStart();
			// The receiver listens for the connectivity-change broadcast between onStart and
			// onStop. DashboardHolder wraps this activity as the receiver's listener.
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			connectivityReceiver.setListener(new DashboardHolder(this));
			registerReceiver(connectivityReceiver, filter);
	    	// Start the analytics session
			if (AppSettings.isStatsEnabled(this))
				AnalyticsAgent.startSession(this, "YOUR_ANALYTICS_API_KEY");
		}
		
		@Override
		protected void onStop() {
			unregisterReceiver(connectivityReceiver);
			// End the analytics session
			if (AppSettings.isStatsEnabled(this))
				AnalyticsAgent.endSession(this);
			super.onStop();
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			// Runs after onCreate and on each return to this screen. It reopens the database,
			// resets the coordinates, and puts quick entry back in destination mode with an empty
			// field. It then repeats the count, widget, cache, location and ad setup that onCreate
			// does.
			taskDatabase.openDatabase();
			lastTipIndex = 0;
		
			destLat = 0;
			destLng = 0;
			searchMode = false;
			addDestinationMode = true;
			proximityMode = false;
			quickAddDismissed = false;
			
			refreshAllTasksCount();
			refreshMyPlacesCount();
			refreshMyListsCount();
			AppSettings.updateWidgets(this);
			clearSearchTerm();
			touchLastUsed();
			phoneNumber = "";			
			analyticsEnabled = AppSettings.isStatsEnabled(this);
			applyTextSizes();
			notificationType = AppSettings.getNotificationType(this);
			
			locationInput = (AutoCompleteTextView)findViewById(R.id.dashboard_location);
			locationInput.setText("");
			// Set up quick add text field
			if( Locale.getDefault().equals( Locale.US ) ) {		
				locationInput.setHint(ExampleData.exampleNames[AppSettings.randomIndex()]);
			} else {
				locationInput.setHint(ExampleData.shortExampleNames[AppSettings.randomIndex()]);
			}
			
			// Set up quick add button text field
			quickAddButton = (TextView)findViewById(R.id.dashboard_quickadd);
			quickAddButton.setText(getResources().getString(R.string.Add));
			// Set up quick add short text field
			quickAddShortText = (TextView)findViewById(R.id.dashboard_quickAddText_short);
			quickAddShortText.setText(getResources().getString(R.string.ShortOnTimeTask));
			// Set up quick add text field
			quickAddText = (TextView)findViewById(R.id.dashboard_quickAddText);
			quickAddText.setText("  " + getResources().getString(R.string.Quick_Add_Destination));
			
			// Get list of existing found locations to show suggestions dropdown for task location
			String[] locationsResults = taskDatabase.getLocationNames();
			ArrayAdapter<String> aToZLocations = new ArrayAdapter<String>(this, R.layout.autocomplete_list_item, locationsResults); 
			locationInput.setAdapter(aToZLocations);	
			
			// get lat lng
			initLocation();
			
			// Lookup the AdView in the layout
			adView = (AdView)this.findViewById(R.id.adView);
			SharedPreferences settings = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
			final SharedPreferences.Editor editor = settings.edit();
			
			// "removeads" is read again on every resume, so a value stored while the screen was
			// away takes effect on return.
			if(settings.getBoolean("removeads", false)) {			
			adView.setVisibility(View.GONE);
			adsRemoved = true;
			} else {
			adRequest = new AdRequest.Builder().build();
			
			// Start loading the ad in the background.
			adView.loadAd(adRequest);
			
			// Find the layout and enable the ads view
			adView.setVisibility(View.VISIBLE);			
			}
       		// The helper is replaced on each resume, this time with BillingSetupListener;
       		// onDestroy disposes whichever helper is current.
       		billingHelper = new BillingHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");				
			
        
       		billingHelper.setDebugLogging(true);
       		billingHelper.setCheckListener(new BillingSetupListener(this));	
       			
		}		
		
		// Destroy the in app biller instance
	    @Override
	    protected void onDestroy() {
	        // Releases, in order: the ad view; the billing helper, which is then set to null; the
	        // database; and notification 11 posted by updateNotification. Errors while closing the
	        // database are caught and ignored, since it may already be closed.
	        adView.destroy();
	        super.onDestroy();
	        
	        if (billingHelper != null) {
	        	billingHelper.dispose();
	        }
	        billingHelper = null;
	        
	        // close the database with a try catch
		    try {
		        if (taskDatabase.isDatabaseOpen()) {
		            taskDatabase.close();
		        }
		    } catch (SQLiteException ignore) {
		    	//db is null or db is not open
            } catch (NullPointerException ignore) {
            	//db is null or db is not open
            } catch (IllegalStateException ignore) {
            	//db is null or db is not open
            }
		    notificationManager.cancel(11);	        		        		        
	    }		    		
    
    /**
	 * Method to check if user is connected to a network
	 */
	private boolean isNetworkConnected() {
		// No active network returns false. Otherwise the active network's isConnected decides, so
		// a network that is still connecting counts as not connected.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
	    if (ni == null) {
	        return false;
	    } else {
	    	return cm.getActiveNetworkInfo().isConnected();
	    }
	}
	
	/**
	 * At zero the label is the resource text alone; otherwise the count follows in brackets, e.g.
	 * 3 incomplete tasks gives the label plus " (3)".
	 */
	final void refreshAllTasksCount(){
		allTasksText = (TextView)findViewById(R.id.txtAllTasks);
		
		int numTasksAll = taskDatabase.countIncompleteUndeleted();
		if (numTasksAll != 0) {
			allTasksText.setText(getResources().getString(R.string.My_Tasks) + " (" + Integer.toString(numTasksAll) + ")");
		} else {
			allTasksText.setText(getResources().getString(R.string.My_Tasks));			
		}	
	}	
	
	/**
	 * Same format, using the number of stored locations.
	 */
	final void refreshMyPlacesCount(){
		myPlacesText = (TextView)findViewById(R.id.dashboard_txtMyPlaces);
		
		int numPlaces = taskDatabase.countStoredLocations();
		if (numPlaces != 0) {
			myPlacesText.setText(getResources().getString(R.string.My_Places) + " (" + Integer.toString(numPlaces) + ")");
		} else {
			myPlacesText.setText(getResources().getString(R.string.My_Places));			
		}	
	}
	
	/**
	 * Same format, using the number of to-do lists.
	 */
	private void refreshMyListsCount() {
		myListsText = (TextView)findViewById(R.id.dashboard_txtMyLists);
		
		int numLists = taskDatabase.countTodoLists();
		if (numLists != 0) {
			myListsText.setText(getResources().getString(R.string.My_Lists) + " (" + Integer.toString(numLists) + ")");
		} else {
			myListsText.setText(getResources().getString(R.string.My_Lists));			
		}
	}
	
	/**
	 * Only names not yet stored are inserted, so adding the same place twice keeps one row. New
	 * names reach the dropdown when onResume builds a new adapter.
	 */
	private void saveLocationIfNew() {
		// Check if it exists, if not add it
		locationInput = (AutoCompleteTextView)findViewById(R.id.dashboard_location);
		if (!taskDatabase.hasLocation(locationInput.getText().toString())) {
			taskDatabase.insertLocation(locationInput.getText().toString());
		}
	}
	
	/**
	 * Turns the quick-entry text into coordinates and returns a status code. The codes are: 5 for
	 * empty input, 1 for an address found, 4 for a single place found (coordinates set), 3 for
	 * several places (left in geocodedResults, coordinates not set), 999 when a web request got no
	 * usable response, and 0 when nothing was found. The geocoder and web calls block until they
	 * finish.
	 */
	final int geocodeLocation() {
		
		locationInput = (AutoCompleteTextView)findViewById(R.id.dashboard_location);
		int result = 0;
		
		// setup search geocoder
		geocoder = new Geocoder(this, Locale.getDefault()); 
		if (!locationInput.getText().toString().equals("")) {			
    		// Find the last number in the input
    		Pattern p = Pattern.compile("(\\d{1,})");
    	    Matcher m = p.matcher(locationInput.getText().toString().replaceAll("\\'", "").replaceAll(" & ", " ").replaceAll(" and ", " "));
    	    String lastMatch = ""; 
    	    while (m.find()) { lastMatch = m.group(0); }
    	    
    	    // Is address or place
    	 	if ((lastMatch.equals(null)) || (lastMatch.equals(""))) {
    	 		// Place
	    		try {
					// searchNearbyPlaces returns 999 for no response or a parse failure and 0
					// otherwise. With 0 results, getResultLat(0) throws IndexOutOfBoundsException,
					// which the catch below turns into a result of 0.
					int searchResults = searchNearbyPlaces(locationInput.getText().toString().replaceAll("\\'", "").replaceAll(" & ", " ").replaceAll(" and ", " "));
    				if (searchResults == 999) {
    					result = 999;
    				} else {
    					// Are there multiple results
    					if (geocodedResults.size() > 1) {
    						result = 3;
        				} else {
        					// For a single hit, degrees become microdegrees truncated toward zero,
        					// e.g. -73.98571 becomes -73985710.
        					destLat = (int) (getResultLat(0) * 1E6);
        					destLng = (int) (getResultLng(0) * 1E6);
        					result = 4;
        				}
    				}
				} catch (IndexOutOfBoundsException e) {
					result = 0;
				}
    	    } else {
    	    	// Address
    	    	try {
    				// At most one match is requested. An empty list makes get(0) throw
    				// IndexOutOfBoundsException, which is caught below with the result left at 0.
    				List<Address> addresses = geocoder.getFromLocationName(locationInput.getText().toString().replaceAll("\\'", "").replaceAll(" & ", " ").replaceAll(" and ", " "), 1);
    				if (addresses != null) {
    					Address address = addresses.get(0);
    					destLat = (int) (address.getLatitude() * 1E6);
    					destLng = (int) (address.getLongitude() * 1E6);
    					result = 1;
    				}
    			} catch (IOException e) {
    				// Retry via web geocoding
    				String osmTry = locationInput.getText().toString().replaceAll("\\'", "").replaceAll(" & ", " ").replaceAll(" and ", " ");
    				
    				int geocodeResult = geocodeWithWeb(osmTry);
    				if (geocodeResult == 999) {
		 			   result = 999;
		 		   	} else if(geocodeResult != 0){
		 			   result = 1;
		 		   	}
    			} catch (IndexOutOfBoundsException e) {
    				// No address found
    			}	
    	    }    		    	    
    	} else {
    		// Nothing entered
    	    result = 5;
    	}
		return result;
	}
	
	/**
	 * Expects a JSON array whose first element has numeric "lat" and "lon", and on success sets
	 * destLat/destLng and returns 1. A null response returns 999. An empty array or a missing
	 * field throws JSONException, which returns 0 and leaves the coordinates unchanged.
	 */
	private int geocodeWithWeb(String address){
		int geocodeResult = 0;
		String response = AppSettings.geocodeAddress(address);		
		
		if (response != null) {
    		try {
    			// Get the lat lng
    			JSONArray json = new JSONArray(response);
    		 
    			double lat = json.getJSONObject(0).getDouble("lat");
    			double lon = json.getJSONObject(0).getDouble("lon");
    			
    			destLat = (int)(lat * 1E6);				
				destLng = (int)(lon * 1E6);
				geocodeResult = 1;
				
    		} catch (JSONException e) {
    			// Could not parse json data				
    		}				
		} else {
			// Could not complete request
			geocodeResult = 999;
		}
		return geocodeResult;
	}
	
	/**
	 * Refreshes the current position and asks AppSettings.searchNearbyPlaces for matches near it.
	 * It parses each entry's geometry.location lat/lng, name, vicinity, reference and id into
	 * geocodedResults. It returns 0 after a full parse and 999 when there is no response or any
	 * field is missing; in that case, entries parsed before the failure stay in the list.
	 */
	private int searchNearbyPlaces(String potentialPlace) {
		
		// Parse search results into geocodedResults arraylist		
		clearResults();		
		String incomingString = potentialPlace;
		
		// Check preferences for number of locations allowed 
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext()); 
        // "numLocations" caps how many results are kept, with 11 used when the value is missing or
        // empty. Later entries are still parsed but dropped, e.g. 20 results keep indices 0 to 10.
        String numberLocationsPref = prefs.getString("numLocations", "NA");
        int numLocations = 11;
        if (!numberLocationsPref.equals("NA") && !numberLocationsPref.equals("")) {
        	numLocations = Integer.parseInt(numberLocationsPref);
        }         
        
        // currentLat/currentLng may be -1 here without a fix; they are passed on unchanged.
        initLocation();
        String response = AppSettings.searchNearbyPlaces(incomingString, this, currentLat, currentLng);
        
        int searchResult = 999;
        if (response != null) {        	
        	try {
        		JSONObject json = new JSONObject(response);
				JSONArray jsonArray = json.getJSONArray("results");
				for (int i = 0; i < jsonArray.length(); i++) {	        				
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					double detaillat = jsonObject.getJSONObject("geometry").getJSONObject("location").getDouble("lat");
					double detaillng = jsonObject.getJSONObject("geometry").getJSONObject("location").getDouble("lng");
					String detailname = jsonObject.getString("name");
					String detailvicinity = jsonObject.getString("vicinity");
					String detailref = jsonObject.getString("reference");
					String detailid = jsonObject.getString("id");
					String attri = "";					
					
					// The attribution comes from the top-level response, so every pass stores the
					// same first entry, or an empty string. The "attributions" file is cleared and
					// rewritten for each result and left untouched when results is empty.
					try {
						JSONArray jArray=json.getJSONArray("html_attributions");
						if (jArray.length()>0) {
								attri = jArray.getString(0);								
						}
					} catch (JSONException e0ex) { }
					
					// Store attribution
					SharedPreferences settings = getSharedPreferences("attributions", Context.MODE_PRIVATE);
		            SharedPreferences.Editor prefsEditor = settings.edit();
		            prefsEditor.clear().commit();  
		            prefsEditor.putString("attribute", attri);
		            prefsEditor.commit();	
					
        			GeocodedCoordinates place = new GeocodedCoordinates(detailname, detailvicinity, detaillat, detaillng, detailref, detailid);
        			if (i < numLocations) {
        				addResult(place);
        			}
				}			
				searchResult = 0;				
			} catch (JSONException e1) {
				// Could not parse json data								
			}
        }
        return searchResult;
	}
	
	/**
	 * Method to add a single result to the array list
	 */
	private void addResult(GeocodedCoordinates newResult) {
		geocodedResults.add(newResult);
	}	
	
	/**
	 *  Gets the lat from the geocoded coordinate result at the position of the index in the geocodedResults array list 
	 */
	private double getResultLat(int index) {
		// An index past the end throws IndexOutOfBoundsException; geocodeLocation's catch turns
		// that into a result of 0 when no place was found.
		GeocodedCoordinates location = geocodedResults.get(index);
		double lat = location.getLatitude();
		return lat;
	}
	
	/**
	 *  Gets the lng from the geocoded coordinate result at the position of the index in the geocodedResults array list
	 */
	private double getResultLng(int index) {
		GeocodedCoordinates location = geocodedResults.get(index);
		double lng = location.getLongitude();
		return lng;
	}
	
	/**
	 *  Clears the geocoded results to empty array list
	 */
	private void clearResults() {
		geocodedResults.clear();			
	}
	
	/**
	 * Method to start operations necessary to display results on the map 
	 */
	final void showLocationsMap() { 
		// Request code 6 ties the pick back to onActivityResult, which reads name, vicinity,
		// phone, lat and lng from the returned intent.
		Intent locationsIntent = new Intent(Dashboard.this, LocationsMapViewActivity.class).
				putParcelableArrayListExtra("locationsList", geocodedResults);
		startActivityForResult(locationsIntent, 6);
	}
	
	final void showTips() {	
		// With three layouts, max is 2 and nextInt(3) yields 0 to 2. The loop rerolls until the
		// value differs from lastTipIndex, which leaves two candidates each time. For example,
		// after tip 1 only 0 or 2 can show.
		int[] tips = {R.layout.tips_usmetric, R.layout.tips_togglesearchadd, R.layout.tips_addwidget};		
		Random randomGenerator = new Random();					
		
		int min = 0;   
        int max = tips.length - 1;       		            				
        int rand = randomGenerator.nextInt((max - min) + 1) + min; 
        
        while (rand == lastTipIndex) {
        	rand = randomGenerator.nextInt((max - min) + 1) + min;
        }
        
        lastTipIndex = rand;		
		tipsDialog = new UsMetricTipsDialog(this);
		tipsDialog.setContentView(tips[rand]);
		tipsDialog.show();
		
		// The close and next-tip listeners are attached after the dialog is showing. Both hold
		// this activity.
		TextView close = (TextView) tipsDialog.findViewById(R.id.tips_close);
		close.setOnClickListener(new DismissPopupListener(this));
		
		TextView next = (TextView) tipsDialog.findViewById(R.id.tips_nexttip);
		next.setOnClickListener(new DismissPopupRefreshListener(this));
	}
		
	/**
	 * Used to clear the search term the persists across activities
	 */
	private void clearSearchTerm() {
		SharedPreferences mapSettings = getSharedPreferences("searchterm", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEdit = mapSettings.edit();
        // Clearing the whole "searchterm" file drops the term that onQuickAdd writes in search
        // mode.
        prefsEdit.clear().commit();
	}
	
	/**
	 * Expire cached places relative to the current time
	 */
	private void touchLastUsed() {
		// Passes the current time in milliseconds; deleteExpiredPlaceCache decides which cached
		// places count as expired.
		taskDatabase.deleteExpiredPlaceCache(System.currentTimeMillis());		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
	   
		// Pass on the activity result to the helper for handling	    
	    if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
	       	   	 
	    	// The billing helper sees every result first. Request codes 6 (a place picked on the
	    	// locations map) and 7 are handled here only when the helper does not take the result.
	    	super.onActivityResult(requestCode, resultCode, data);		
			// Did the locations map activity generate this result?	
			if (requestCode == 6) {					
				if (resultCode == Activity.RESULT_OK) {				
					// Everything from the first " - " on is dropped, e.g. "Cafe - 12 High St"
					// gives "Cafe", and the rest is then shortened. vicinity and address end up
					// with the same text.
					vicinity = data.getStringExtra("vicinity").replaceAll(" - .*", "");	
					address = data.getStringExtra("vicinity").replaceAll(" - .*", "");
					vicinity = AppSettings.shortenAddress(vicinity);
					address = AppSettings.shortenAddress(address);
					phoneNumber = data.getStringExtra("phone");
					destName = data.getStringExtra("name").replaceAll(" - .*", "");
					destName = AppSettings.shortenAddress(destName);
					String strlat = data.getStringExtra("lat");
					String strlng = data.getStringExtra("lng");
					// The lat and lng strings are converted to microdegrees, like every other
					// coordinate in this class.
					destLat = (int)(Double.parseDouble(strlat) * 1E6);
					destLng = (int)(Double.parseDouble(strlng) * 1E6);
					
					SharedPreferences errorPrefs = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = errorPrefs.edit();					
					
					// The stored final destination, 0,0 when none is stored, is compared with the
					// new coordinates below.
					int finalLat = errorPrefs.getInt("finalDestLat", 0);
					int finalLng = errorPrefs.getInt("finalDestLng", 0);
					
					// The help dialog is built every time but shown only at the end, when the
					// failure count is above 2 and the user has not opted out.
					final HelpDialog networkFailDialog = new HelpDialog(Dashboard.this);						
			            
					Button video = (Button) networkFailDialog.findViewById(R.id.btnVideo);
					Button forum = (Button) networkFailDialog.findViewById(R.id.btnFAQ);
					TextView cancel = (TextView) networkFailDialog.findViewById(R.id.txtDisableHelp);
					
					video.setOnClickListener(new HelpVideoPromptListener(this, editor, networkFailDialog));         
					forum.setOnClickListener(new HelpFaqPromptListener(this, editor, networkFailDialog));         
					cancel.setOnClickListener(new HelpDontShowListener(this, editor, networkFailDialog));
					
					if (proximityMode) {
						// Check if destination already exists
						if (taskDatabase.hasTaskAtCoordsOnDate(destLat, destLng, "1971")) {
							Toast.makeText(this, destName + " " + getResources().getString(R.string.ProximityExists), Toast.LENGTH_LONG).show();							
						} else {
							// Add the proximity task
							Toast.makeText(this, getResources().getString( R.string.TaskAddedSuccessfully) + " " 
									+ getResources().getString(R.string.DefaultProximity) 
									+ AppSettings.getDistanceUnitLabel(this, 1, false) + ".", Toast.LENGTH_LONG).show();							
							// Set a notification Id to that of the highest id plus one	
							Integer matchedResult = taskDatabase.getMaxNotificationId();
							if (matchedResult == null || matchedResult == 0) {
								matchedResult =  1;
							} else {
								matchedResult = matchedResult + 1;
							}								
							
							long taskid = taskDatabase.insertProximityTask(
									"1971-01-01 00:00",
									destName,
									"",
									phoneNumber,
									address, 
									1,
									1,
									notificationType, 
									matchedResult.intValue(), 
									"", 0, 0, 
									destLat, 
									destLng);
							
							// The row id returned by the insert identifies the task whose
							// proximity alert is registered.
							AppSettings.registerProximityAlert(this, taskDatabase, taskid);							
							// Update the UI
							refreshAllTasksCount();
							// Save stats
							if (analyticsEnabled) {
								AnalyticsAgent.logEvent("Dashboard - Query - Success");
							}
							
							// Success resets the failure counter to 0, so the help dialog at the
							// end stays hidden.
							if (editor != null ) {
					        	editor.putInt("userFailsHavingTrouble", 0);
					        	editor.commit();
					        }
							AppRater.recordLaunchAndPrompt(this);
						}						
					} else {	
						// Check if destination already exists with todays date
						if (taskDatabase.hasTaskAtCoordsOnDate(destLat, destLng, AppSettings.getTodayDate())) {
							Toast.makeText(this, destName + " " + getResources().getString(R.string.AlreadyExistsForDate) 
								+ AppSettings.getTodayDate() + getResources().getString(R.string.TaskNotSaved), Toast.LENGTH_LONG).show();
							// Analytics
							if (analyticsEnabled) {
								AnalyticsAgent.logEvent("Dashboard - Query - DestExists");
							}
							if (!errorPrefs.getBoolean("dontshowagainHavingTrouble", false)) {
								editor.putInt("userFailsHavingTrouble", errorPrefs.getInt("userFailsHavingTrouble", 0 ) + 1);
								editor.commit();
							}
						} else if ((destLat == finalLat) && (destLng == finalLng)) {
							// A match on both coordinates is treated as the final
							// destination.
							Toast.makeText(this, destName + getResources().getString(R.string.FinalDestExists), Toast.LENGTH_LONG).show();
							if (analyticsEnabled) {
								AnalyticsAgent.logEvent("Dashboard - Query - FinalDestExists");
							}
							if (!errorPrefs.getBoolean("dontshowagainHavingTrouble", false)) {
								editor.putInt("userFailsHavingTrouble", errorPrefs.getInt("userFailsHavingTrouble", 0 ) + 1);
								editor.commit();
							}
						} else {
							Toast.makeText(this, getResources().getString( R.string.TaskAddedSuccessfully), Toast.LENGTH_LONG).show();							
							// The task is stored with the current date-time, the place details and
							// the coordinates. The arguments follow the plain-task insert in
							// onQuickAdd, except that this call passes 1 where that one passes 0,
							// and it passes real coordinates.
							taskDatabase.insertTaskBasic(
									AppSettings.getNowDateTime(),
									destName,
									"",
									phoneNumber,
									address,
									15,
									notificationType, 
									"", 0, 1, 
									destLat, 
									destLng);
														
							// Update the UI
							refreshAllTasksCount();
							if (analyticsEnabled) {
								AnalyticsAgent.logEvent("Dashboard - Query - Success");
							}
							if (editor != null ) {
					        	editor.putInt("userFailsHavingTrouble", 0);
					        	editor.commit();
					        }
							AppRater.recordLaunchAndPrompt(this);
						}
					}
					
					// The count read here is the committed one, so the failure that brings it to 3
					// shows the dialog.
					if (errorPrefs.getInt("userFailsHavingTrouble", 0) > 2) {
						if (!errorPrefs.getBoolean("dontshowagainHavingTrouble", false)) {
							networkFailDialog.show();
						}
					}					
				}				
			} else if (requestCode == 7) {
				if (resultCode == Activity.RESULT_OK) {
					// A result with code 7 and RESULT_OK opens the task list for the "date" string
					// returned in the result.
					Intent intent = new Intent(Dashboard.this, TodoMaprMyTasksActivity.class);	
					intent.putExtra("date", data.getStringExtra("date"));
					startActivity(intent);
				}
			}			
	    }	
	}
	
	/**
	 * Looks up the quick-add button and the dashboard labels and gives them fixed sizes: 16 for
	 * the labels and 13 for the short quick-add text. This is where onCreate obtains
	 * quickAddButton.
	 */
	private void applyTextSizes() {
		quickAddButton = (TextView)findViewById(R.id.dashboard_quickadd);
		
		helpText = (TextView)findViewById(R.id.dashboard_txtHelp);
		helpText.setTextSize(16);
		
		myListsLabel = (TextView)findViewById(R.id.dashboard_txtMyLists);
		myListsLabel.setTextSize(16);
		
		mapLabel = (TextView)findViewById(R.id.dashboard_txtMap);
		mapLabel.setTextSize(16);
		
		myPlacesLabel = (TextView)findViewById(R.id.dashboard_txtMyPlaces);
		myPlacesLabel.setTextSize(16);	
		
		allTasksLabel = (TextView)findViewById(R.id.txtAllTasks);
		allTasksLabel.setTextSize(16);	

		newTaskLabel = (TextView)findViewById(R.id.dashboard_txtNewTask);
		newTaskLabel.setTextSize(16);
		
		quickAddShortLabel = (TextView)findViewById(R.id.dashboard_quickAddText_short);
		quickAddShortLabel.setTextSize(13);
		
		quickAddLabel = (TextView)findViewById(R.id.dashboard_quickAddText);
		quickAddLabel.setTextSize(16);		
	}
	
	/**
	 * When hasNetwork is true, the text is confirmed in a ConfirmDialog whose yes button goes to
	 * AddTaskListener. Otherwise a NoNetworkDialog is shown whose yes button goes to
	 * AddTaskFromPromptListener. In both cases the typed destination is passed along with the
	 * dialog.
	 */
	final void showDestinationDialog(String dest, boolean hasNetwork) {
		if (hasNetwork) {
       		// Use prompt to verify task details
   			final ConfirmDialog confirmDialog = new ConfirmDialog(Dashboard.this);
			Button yes = (Button) confirmDialog.findViewById(R.id.btnYes);
			Button no = (Button) confirmDialog.findViewById(R.id.btnNo);
			   	    	
			no.setOnClickListener(new DismissFirstDialogListener(this, confirmDialog));				
			yes.setOnClickListener(new AddTaskListener(this, confirmDialog, dest));					
			confirmDialog.show();
			
       	} else {
       		final NoNetworkDialog noNetworkDialog = new NoNetworkDialog(Dashboard.this);
       			    		
       		Button yes = (Button) noNetworkDialog.findViewById(R.id.btnYes);
       		Button no = (Button) noNetworkDialog.findViewById(R.id.btnNo);
       		
       		no.setOnClickListener(new DismissSecondDialogListener(this, noNetworkDialog));				
       		yes.setOnClickListener(new AddTaskFromPromptListener(this, noNetworkDialog, dest));
       		noNetworkDialog.show();
       	}
	}
	
	final void initLocation() {
		// Set up map location
		locationHelper = new com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo(this);
		locationHelper.refresh(this);

		// Store the current position in microdegrees; without a fix the helper reports 0,0, which
		// keeps the -1 marker.
		boolean located = locationHelper.lastLat != 0 || locationHelper.lastLong != 0;
		// For example, a latitude of 51.5074 is stored as 51507400.
		currentLat = located ? (int) (locationHelper.lastLat * 1E6) : -1;
		currentLng = located ? (int) (locationHelper.lastLong * 1E6) : -1;
	}
}
