package com.ralrino.android.todomapr;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.ClipboardManager;
import android.text.util.Linkify;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.analytics.tracking.AnalyticsAgent;
import com.ralrino.android.todomapr.adapter.TaskCursorAdapter;
import com.ralrino.android.todomapr.receivers.TodoMaprAlarmReceiver;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity manages the task list view and handles most user input.
 */

public class TodoMaprMyTasksActivity extends SherlockListActivity implements TextToSpeech.OnInitListener {

	/** Context of this activity, shared with other components. **/
	public static Context appContext;
	/** Integer holding the current latitude location of the device. **/
	private static int currentLat = -1;
	/** Integer holding the current longitude location of the device. **/
	private static int currentLng = -1;
	/** Integer holding the latitude of a destination. **/
	static int destLat = 0;
	/** Integer holding the longitude of a destination. **/
	static int destLng = 0;

	/** Holds a list of geocoded destinations. **/
	static ArrayList<GeocodedCoordinates> geocodedLocations = new ArrayList<GeocodedCoordinates>();
	/** Stores the unique id of a particular task. **/
	long taskId;

	/** Location information from the location library containing the latitude and longitude of the current device. **/
	private LocationInfo locationTracker;
	/** Whether a new task is added in map mode. **/
	private boolean mapMode;
	/** Indicates whether analytics should be sent. **/
	boolean analyticsEnabled;
	/** Indicates if the application is editing an existing destination. **/
	private boolean editingDestination;
	/** A user-interface view for displaying ad content. */
	private AdView adView;
	/** Used to configure and send an ad request. */
	private AdRequest adRequest;
	/** Reference to the database used by this Activity to persist and access task details for this user. */
	TaskDatabase taskDatabase;
	/** A gesture library containing logic to interpret user swipes in the application. **/
	GestureLibrary gestureLibrary;
	/** An invisible overlay to capture and interpret user swipes in the application. **/
	private GestureOverlayView gestureOverlay;	
	/** Variable to hold all required database columns to present a list of tasks. **/
	private String[] columnNames;
	/** Variable to hold all the row ids for an adapter view that displays lists of tasks. **/
	private int[] viewIds;
	/** A database Cursor containing task records. **/
	private Cursor taskCursor;
	/** Reference to the adapter containing the task information displayed on the screen. **/
	private TaskCursorAdapter listAdapter;
	/** Provide access to text-to-speech capabilities. **/
	private TextToSpeech tts;
	/** Stores the id of the task to read aloud. **/
	private long speechTaskId;
	/** Stores the current tip to display to the user. **/
	private int tipIndex;
	/** Reference to the tip dialog that gives the user tips for using the application. **/
	UsMetricTipsDialog tipDialog;

	/** A Geocoder instance used to lookup locations. **/
	private Geocoder geocoder;
	/** Progress dialog. **/
	ProgressDialog progressDialog;
	/** Reference to an EditText View that contains the user's input for locations. **/
	EditText locationInput;
	/** The list view showing the tasks. **/
	private ListView listView = null;
	/** Holds a date for filtering. **/
	private String dateFilter = "";
	/** Holds the place vicinity for the selected place. **/
	private String vicinity = "";
	/** Holds the place name for the selected place. **/
	private String placeName = "";
	/** Holds the phone number for the selected place. **/
	private String phoneNumber = "";
	/** Indicates if a dialog to prompt the user has been shown. **/
	boolean dialogShown = false; 
	/** Holds a reference to the last destination entered by the user. **/
	String lastDestination = ""; 


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set the view content from a layout resource.
		setContentView(R.layout.mytasks);

		// Hide Ad If Paid Version.
		adView = (AdView) this.findViewById(R.id.adView);
		// This file name is the one the default SharedPreferences use, so removeads is read from
		// the app's settings.
		SharedPreferences settings = getSharedPreferences(getPackageName()+"_preferences", MODE_PRIVATE);
		boolean isPaid = settings.getBoolean("removeads", false);
		
		if (isPaid) { 
			adView.setVisibility(View.GONE); // Don't show ads.
		} else  {
			// Request an ad.
	        adRequest = new AdRequest.Builder().build();
		    adView.loadAd(adRequest);
			adView.setVisibility(View.VISIBLE);
		}		

		// Obtain the application context.
		appContext = this;

		// Open the database.
		taskDatabase = new TaskDatabase(this);
		taskDatabase.openDatabase();

		// Initialize variables that change over time and on return from Activities.
		tipIndex = 0;
		// These static values outlive the activity within the process, so they are reset on every
		// create.
		destLat = 0;
		destLng = 0;
		dialogShown = false;
		editingDestination = false;
		lastDestination = "";
		mapMode = true;
		AppSettings.updateWidgets(this);
		analyticsEnabled = AppSettings.isStatsEnabled(this);
		
		// Enable ActionBar app icon to behave as Home button.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Set the font size for the summary bar.
		TextView summaryBar = (TextView)findViewById(R.id.mytasks_summarybar);
		summaryBar.setTextSize(18.0F);

		// Linkify the empty view text.
		TextView emptyView = (TextView) findViewById(android.R.id.empty);
		Linkify.addLinks(emptyView, Linkify.ALL);
		
		// Check whether we should load all tasks or process a search.
		SharedPreferences spSearch = getSharedPreferences("searchterm", MODE_PRIVATE);
		String searchText = spSearch.getString("searchterm", "");
		if (!searchText.equals("")) {
			loadTasksBySearch(searchText);
		} else { // We are loading all tasks.
            // Extras only set dateFilter here. onResume always follows onCreate and loads the list
            // from that filter.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
            	dateFilter = extras.getString("date");
            } else { // Otherwise use the default todayOrAll option.
				loadDefaultTasks();
			}
		}

		// Instantiate the database adapter for displaying the task list via ListView.
		listView = (ListView)findViewById(android.R.id.list);
		// When a load method ran above, it already built an adapter. This builds another one on
		// the same cursor and attaches it. taskCursor may still be null when only a date filter
		// was given.
		listAdapter = new TaskCursorAdapter(taskDatabase, TodoMaprMyTasksActivity.this, R.layout.mytasks_row, taskCursor, columnNames, viewIds);
		listView.setAdapter(listAdapter);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		registerForContextMenu(getListView());

		// Instantiate the Geocoder for use as needed.
		geocoder = new Geocoder(this, Locale.getDefault());

		// Instantiate the location tracker so we always know where we're at.
		initLocation();
		
		// Check for left, right, down, and up swiping.
		gestureOverlay = (GestureOverlayView) findViewById(R.id.mytasks_gestureSorting);
		gestureLibrary = GestureLibraries.fromRawResource(this, R.raw.gestures);
		if (!gestureLibrary.load()) {
			Toast.makeText(this, getResources().getString(R.string.GestureLibError), Toast.LENGTH_SHORT).show();
		}
		// The overlay is made transparent first so nothing is drawn when gestures are off.
		// Enabling gestures then sets the stroke colour.
		gestureOverlay.setGestureColor(Color.TRANSPARENT);
		gestureOverlay.setUncertainGestureColor(Color.TRANSPARENT);

		// Check if gestures have been disabled.
		String todayOrAll = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("todayOrAll", "5");

		// See if the user wants to use gestures or not.
		if (!todayOrAll.equals("6")) {
			gestureOverlay.setGestureColor(getResources().getColor(R.color.maprblue));
			gestureOverlay.setUncertainGestureColor(Color.TRANSPARENT);

			// Attach the gesture listener.
			gestureOverlay.addOnGesturePerformedListener(new MyTasksGestureListener(this));
		} else {
			Toast.makeText(this, getResources().getString(R.string.GestureDisabled), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Displays all tasks ordered by time and date.
	 */
	protected void loadAllTasks() {
		// Clear the search term.
		clearSearchTerm();
		dateFilter = "";
		// Values "1" and "2" sort by title ascending and descending. "3" and "4" sort by date.
		// Anything else, including the default "NA", sorts by date ascending.
		String taskOrder = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("taskOrder", "NA");
		if (taskOrder.equalsIgnoreCase("1")) {
			taskCursor = taskDatabase.getTasksSortedByTitle(" asc ");
		} else if (taskOrder.equalsIgnoreCase("2")) {
			taskCursor = taskDatabase.getTasksSortedByTitle(" desc ");
		} else if (taskOrder.equalsIgnoreCase("3")) {
			taskCursor = taskDatabase.getTasksSortedByDate(" asc ");
		} else if (taskOrder.equalsIgnoreCase("4")) {
			taskCursor = taskDatabase.getTasksSortedByDate(" desc ");
		} else {
			taskCursor = taskDatabase.getTasksSortedByDate(" asc ");
		}
		columnNames = new String[] {"title", "location"};
		viewIds = new int[] {R.id.mytasks_row_title, R.id.mytasks_row_address};
		// The adapter is null only while onCreate is loading, before it attaches its own adapter.
		if (listAdapter == null) {
			listAdapter = new TaskCursorAdapter(taskDatabase, TodoMaprMyTasksActivity.this, R.layout.mytasks_row, taskCursor, columnNames, viewIds);
		} else {
			// Swapping the cursor keeps the same adapter attached to the ListView.
			listAdapter.changeCursorAndColumns(taskCursor, columnNames, viewIds);
			listAdapter.notifyDataSetChanged();
		}
		TextView summaryBar = (TextView)findViewById(R.id.mytasks_summarybar);
		summaryBar.setText(this.getResources().getString(R.string.AllTasks));
	}

	/**
	 * Displays all tasks ordered by date for the GTD view.
	 */
	protected void loadGtdTasks() {
		// Clear the search term.
		clearSearchTerm();
		dateFilter = "";
		taskCursor = taskDatabase.getTasksSortedByDate(" asc ");
		columnNames = new String[] {"title", "location"};
		viewIds = new int[] {R.id.mytasks_row_title, R.id.mytasks_row_address};
		if (listAdapter == null) {
			listAdapter = new TaskCursorAdapter(taskDatabase, TodoMaprMyTasksActivity.this, R.layout.mytasks_row, taskCursor, columnNames, viewIds);
		} else {
			listAdapter.changeCursorAndColumns(taskCursor, columnNames, viewIds);
			listAdapter.notifyDataSetChanged();
		}
		TextView summaryBar = (TextView)findViewById(R.id.mytasks_summarybar);
		summaryBar.setText(this.getResources().getString(R.string.GTD));
	}

	/**
	 * Display all tasks that occur on a given date.
	 * 
	 * @param date - The date (or month) to look for tasks.
	 * @param dateString - The text to show in the summary bar.
	 */
	protected void loadTasksForDate(String date, String dateString) {
		// Clear the search term.
		clearSearchTerm();
		dateFilter = date;
		String taskOrder = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("taskOrder", "NA");
		if (taskOrder.equalsIgnoreCase("1")) {
			taskCursor = taskDatabase.getTasksOnDateByTitle(date, " asc ");
		} else if (taskOrder.equalsIgnoreCase("2")) {
			taskCursor = taskDatabase.getTasksOnDateByTitle(date, " desc ");
		} else if (taskOrder.equalsIgnoreCase("3")) {
			taskCursor = taskDatabase.getTasksOnDateByDate(date, " asc ");
		} else if (taskOrder.equalsIgnoreCase("4")) {
			taskCursor = taskDatabase.getTasksOnDateByDate(date, " desc ");
		} else {
			taskCursor = taskDatabase.getTasksOnDateByDate(date, " asc ");
		}
		columnNames = new String[] {"title", "location"};
		viewIds = new int[] {R.id.mytasks_row_title, R.id.mytasks_row_address};
		if (listAdapter == null) {
			listAdapter = new TaskCursorAdapter(taskDatabase, TodoMaprMyTasksActivity.this, R.layout.mytasks_row, taskCursor, columnNames, viewIds);
		} else {
			listAdapter.changeCursorAndColumns(taskCursor, columnNames, viewIds);
			listAdapter.notifyDataSetChanged();
		}		
		TextView summaryBar = (TextView)findViewById(R.id.mytasks_summarybar);
		summaryBar.setText(dateString);
	}

	/**
	 * Display all tasks that occur over the specified period.
	 */
	protected void loadTasksBetween(String startDate, String endDate, String timeFrame) {
		// Clear the search term.
		clearSearchTerm();
		String taskOrder = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("taskOrder", "NA");
		if (taskOrder.equalsIgnoreCase("1")) {
			taskCursor = taskDatabase.getTasksBetweenSorted(startDate, endDate, " asc ");
		} else if (taskOrder.equalsIgnoreCase("2")) {
			taskCursor = taskDatabase.getTasksBetweenSorted(startDate, endDate, " desc ");
		} else if (taskOrder.equalsIgnoreCase("3")) {
			taskCursor = taskDatabase.getTasksBetweenByDate(startDate, endDate, " asc ");
		} else if (taskOrder.equalsIgnoreCase("4")) {
			taskCursor = taskDatabase.getTasksBetweenByDate(startDate, endDate, " desc ");
		} else {
			taskCursor = taskDatabase.getTasksBetweenByDate(startDate, endDate, " asc ");
		}
		columnNames = new String[] {"title", "location"};
		viewIds = new int[] {R.id.mytasks_row_title, R.id.mytasks_row_address};
		if (listAdapter == null) {
			listAdapter = new TaskCursorAdapter(taskDatabase, TodoMaprMyTasksActivity.this, R.layout.mytasks_row, taskCursor, columnNames, viewIds);
		} else {
			listAdapter.changeCursorAndColumns(taskCursor, columnNames, viewIds);
			listAdapter.notifyDataSetChanged();
		}
		TextView summaryBar = (TextView)findViewById(R.id.mytasks_summarybar);							
		summaryBar.setText(timeFrame);				
	}

	/**
	 * Search tasks based on user input.
	 * 
	 * @param searchString - The search text for a search query.
	 */	
	private void loadTasksBySearch(String searchString) {
		String taskOrder = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("taskOrder", "NA");
		if (taskOrder.equalsIgnoreCase("1")) {
			taskCursor = taskDatabase.searchTasksByTitleOrTag(searchString, " asc ");
		} else if (taskOrder.equalsIgnoreCase("2")) {
			taskCursor = taskDatabase.searchTasksByTitleOrTag(searchString, " desc ");
		} else if (taskOrder.equalsIgnoreCase("3")) {
			// Date orders use the top-level search, while title orders also match tags.
			taskCursor = taskDatabase.searchTopLevelTasks(searchString, " asc ");
		} else if (taskOrder.equalsIgnoreCase("4")) {
			taskCursor = taskDatabase.searchTopLevelTasks(searchString, " desc ");
		} else {
			taskCursor = taskDatabase.searchTopLevelTasks(searchString, " asc ");
		}
		columnNames = new String[] {"title", "location"};
		viewIds = new int[] {R.id.mytasks_row_title, R.id.mytasks_row_address};
		if (listAdapter == null) {
			listAdapter = new TaskCursorAdapter(taskDatabase, TodoMaprMyTasksActivity.this, R.layout.mytasks_row, taskCursor, columnNames, viewIds);
		} else {
			listAdapter.changeCursorAndColumns(taskCursor, columnNames, viewIds);
			listAdapter.notifyDataSetChanged();
		}
		TextView summaryBar = (TextView)findViewById(R.id.mytasks_summarybar);
		summaryBar.setText(this.getResources().getString(R.string.SearchResultsFor) + " " + searchString);
	}

	/**
	 * Display today's tasks.
	 */
	final void loadCurrentTasks() {
		// Clear the search term.
		clearSearchTerm();
		String taskOrder = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("taskOrder", "NA");
		// Today's view only honours the title orders. Every other value uses the database's own
		// today ordering.
		if (taskOrder.equalsIgnoreCase("1")) {
			taskCursor = taskDatabase.getTodayTasksSorted(" asc ");
		} else if (taskOrder.equalsIgnoreCase("2")) {
			taskCursor = taskDatabase.getTodayTasksSorted(" desc ");
		} else {
			taskCursor = taskDatabase.getTodayTasks();
		}
		columnNames = new String[] {"title", "location"};
		viewIds = new int[] {R.id.mytasks_row_title, R.id.mytasks_row_address};
		if (listAdapter == null) {
			listAdapter = new TaskCursorAdapter(taskDatabase, TodoMaprMyTasksActivity.this, R.layout.mytasks_row, taskCursor, columnNames, viewIds);
		} else {
			listAdapter.changeCursorAndColumns(taskCursor, columnNames, viewIds);
			listAdapter.notifyDataSetChanged();
		}

		// Set the summary bar.
		TextView summaryBar = (TextView)findViewById(R.id.mytasks_summarybar);
		summaryBar.setText(AppSettings.getTodayLabel(this));
	}

	/** Forces the search term SharedPreference to clear. */
	private void clearSearchTerm() {
		// Clear the search term.
		SharedPreferences spSearch = getSharedPreferences("searchterm", MODE_PRIVATE);
		// clear() empties the whole "searchterm" file, not just the one key.
		spSearch.edit().clear().commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.mytasks_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true; // Whether the selection was handled.

		// Home (Go Back) button.
		if (item.getItemId() == android.R.id.home) {
			finish();
		} 

		// My Lists menu option.
		else if (item.getItemId() == R.id.mytasks_menu_mylists) {
			if (analyticsEnabled){
				AnalyticsAgent.logEvent("MyTasks - View - MyLists");
			}					
			Intent intent = new Intent(this, TodoMaprMyListsActivity.class);
			startActivity(intent);
		} 
		
		// Show Tip menu option.
		else if (item.getItemId() == R.id.mytasks_menu_showtip) {
			showTip();
		} 

		// Show On Map (Calendar) menu option.
		else if (item.getItemId() == R.id.mytasks_menu_map_duedate) {
			// This count uses the current filter. With no filter, the check below repeats the
			// lookup for today's date.
			int mappedTasksCount = taskDatabase.countMapTasksOnDate(dateFilter);
			String selectedDate;

			// Check if we have a date filter active.
			if (!dateFilter.equals("") && !dateFilter.equals(null) && dateFilter != null) {
				selectedDate = dateFilter;
			} else { // Otherwise just assume and use today's date.
				Calendar calendar = Calendar.getInstance();
				// "%tY-%tm-%td" gives a zero-padded date such as "2013-05-07", the same form as
				// dateFilter.
				selectedDate = String.format("%tY-%tm-%td", calendar, calendar, calendar);

				// Check to see if we even have tasks for this date.
				if (taskDatabase.countMapTasksOnDate(selectedDate) == 0) {
					if (analyticsEnabled){
						AnalyticsAgent.logEvent("MyTasks - View - NoTasksMap");
					}
					Toast.makeText(this, getResources().getString(R.string.NoTasksToMap), Toast.LENGTH_SHORT).show();
					return (true);
				}
			}
			if (mappedTasksCount == 0) {
				// Inform the user that no tasks were found to map.
				Toast.makeText(this, getResources().getString(R.string.NoTasksToMap), Toast.LENGTH_SHORT).show();
				if (analyticsEnabled){
					AnalyticsAgent.logEvent("MyTasks - View - NoTasksMap");
				}
			} else {
				// Check if the task limit for the map has been exceeded.  If so, then alert the
				// user that we can't map any more tasks.
				if (mappedTasksCount > 25) {
					Toast.makeText(this, getResources().getString(R.string.MaxMappedTasks), Toast.LENGTH_LONG).show();
				} else {
					// Otherwise handle the request.
					// First check that we have a last known location otherwise fail.
					if (currentLat != -1 && currentLng != -1) {
						if (analyticsEnabled){
							AnalyticsAgent.logEvent("MyTasks - View - MapDateTime");
						}							
						Intent intent = new Intent(this, MapViewActivityByDate.class);
						intent.putExtra("selectedDate", selectedDate);
						startActivity(intent);						
					} else {
						Toast.makeText(this, getResources().getString(R.string.VerifyNetworkConnectivity), Toast.LENGTH_LONG).show();
						if (analyticsEnabled){
							AnalyticsAgent.logEvent("MyTasks - View - NoNetwork");
						}						
					}
				}
			}
		} 
		
		// Show On Map (Optimal Route) menu option.
		else if (item.getItemId() == R.id.mytasks_menu_map_optimal) {
			int mappedTasksCount = taskDatabase.countMapTasksOnDate(dateFilter);
			String selectedDate;

			// Check if we have a date filter active.
			if (!dateFilter.equals("") && !dateFilter.equals(null) && dateFilter != null) {
				selectedDate = dateFilter;
			} else { // Otherwise just assume and use today's date.
				Calendar calendar = Calendar.getInstance();
				selectedDate = String.format("%tY-%tm-%td", calendar, calendar, calendar);

				// Check to see if we even have tasks for this date.
				if (taskDatabase.countMapTasksOnDate(selectedDate) == 0) {
					if (analyticsEnabled){
						AnalyticsAgent.logEvent("MyTasks - View - NoTasksMap");
					}
					Toast.makeText(this, getResources().getString(R.string.NoTasksToMap), Toast.LENGTH_SHORT).show();
					return (true);
				}
			}
			if (mappedTasksCount == 0) {
				// Inform the user that no tasks were found to map.
				Toast.makeText(this, getResources().getString(R.string.NoTasksToMap), Toast.LENGTH_SHORT).show();
				if (analyticsEnabled){
					AnalyticsAgent.logEvent("MyTasks - View - NoTasksMap");
				}
			} else {
				// Check if the task limit for the map has been exceeded.  If so, then alert the
				// user that we can't map any more tasks.
				if (mappedTasksCount > 25) {
					Toast.makeText(this, getResources().getString(R.string.MaxMappedTasks), Toast.LENGTH_LONG).show();
				} else {
					// Otherwise handle the request.
					// First check that we have a last known location otherwise fail.
					if (currentLat != -1 && currentLng != -1) {
						if (analyticsEnabled){
							AnalyticsAgent.logEvent("MyTasks - View - MapOptimal");
						}						
						Intent intent = new Intent(this, MapViewActivity.class);
						intent.putExtra("selectedDate", selectedDate);
						startActivity(intent);						
					} else {
						Toast.makeText(this, getResources().getString(R.string.VerifyNetworkConnectivity), Toast.LENGTH_LONG).show();
						if (analyticsEnabled){
							AnalyticsAgent.logEvent("MyTasks - View - NoNetwork");
						}						
					}
				}
			}
		}

		// Calendar menu option.
		else if (item.getItemId() == R.id.mytasks_menu_calendar) {
			Intent in = new Intent(this, TodoMaprCalendarActivity.class);
			// Request code 7 identifies the calendar result in onActivityResult.
			startActivityForResult(in, 7);
		} 

		// Remove Completed menu option.
		else if (item.getItemId() == R.id.mytasks_menu_remove_completed) {
			// Check if we have any completed tasks.
			int i = taskDatabase.countCompletedTopLevel(); 
			if (i > 0) {
				// Build the modal.
				AlertDialog.Builder builder = new AlertDialog.Builder(TodoMaprMyTasksActivity.this);

				builder.setMessage(getResources().getString(R.string.RemoveAllCompletedTasksQuestion))
				.setCancelable(true)
				.setPositiveButton(getResources().getString(R.string.Yes), new MyTasksRemoveCompletedListener(this, i))
				.setNegativeButton(getResources().getString(R.string.No), new MyTasksNoOpListener(this));
				builder.show();

			} else { // If we have no completed tasks.
				Toast.makeText(this, getResources().getString(R.string.NoCompletedTaskToRemove), Toast.LENGTH_SHORT).show();
			}
		} 

		// Video Help menu option.
		else if (item.getItemId() == R.id.mytasks_menu_video_help) {
			Intent intent = new Intent(this, TodoMaprVideoHelp.class);
			intent.putExtra("activity", "My Tasks");
			startActivity(intent); 
		}

		// Add menu option.
		else if (item.getItemId() == R.id.mytasks_menu_add) {
			mapMode = false;

			// Add a new task.
			Intent intent = new Intent(this, TodoMaprNewActivity.class);
			Calendar calendar = Calendar.getInstance();

			// Check if we have a date filter active.
			if (!dateFilter.equals("") && !dateFilter.equals(null) && dateFilter != null) {
				// Use the filtered date.
				intent.putExtra("date", dateFilter);
			} else { // Otherwise just assume and use today's date.
				intent.putExtra("date", String.format("%tY-%tm-%td", calendar, calendar, calendar));
			}
			intent.putExtra("inMapMode", mapMode);
			startActivity(intent);
		}

		// Add Destination menu option.
		else if (item.getItemId() == R.id.mytasks_menu_adddest) {
			Intent intent = new Intent(this, TodoMaprNewActivity.class);
			Calendar calendar = Calendar.getInstance();

			// Check if we have a date filter active.
			if (!dateFilter.equals("") && !dateFilter.equals(null) && dateFilter != null) {
				// Use the filtered date.
				intent.putExtra("date", dateFilter);
			} else { // Otherwise just assume and use today's date.
				intent.putExtra("date", String.format("%tY-%tm-%td", calendar, calendar, calendar));
			}
			intent.putExtra("inMapMode", mapMode);
			startActivity(intent);
		} 

		// Add proximity task menu option.
		else if (item.getItemId() == R.id.mytasks_menu_addproximity) {
			// Add a new task.
			Intent intent = new Intent(this, TodoMaprNewProximityActivity.class);
			intent.putExtra("inMapMode", true);
			startActivity(intent);
		} 

		// Show proximity task on map menu option.
		else if (item.getItemId() == R.id.mytasks_menu_proximity_map) {
			if (analyticsEnabled){
				AnalyticsAgent.logEvent("Dashboard - Map - ProximityMap");
			}			
			if (taskDatabase.hasIncompleteProximityTasks()) {
				Intent intent = new Intent(this, MapViewProximityActivity.class);
				startActivity(intent);	
			} else {
				Toast.makeText(this, getResources().getString(R.string.NoProximityTasks), Toast.LENGTH_SHORT).show();				
			}
	    } 
		
		else { // For all others use default behavior.
			returnValue = super.onOptionsItemSelected(item);
		}
		return returnValue;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The context menu is registered only for the task list, so menuInfo always comes from an
		// AdapterView. info.id is used as the task row id.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// Create dynamic modal information.
		menu.setHeaderTitle(taskDatabase.getTaskTitle(info.id));
		// Item ids select the case in onContextItemSelected. Ids 2 and 8 carry different labels,
		// and the task's state at selection time decides what they do.
		menu.add(0, 0, 1, getResources().getString(R.string.EditTask1));
		menu.add(0, 1, 2, getResources().getString(R.string.DeleteTask));
		menu.add(0, 10, 2, getResources().getString(R.string.EditTitle));

		if (taskDatabase.isCompleted(info.id) == false) {
			if (taskDatabase.hasZeroCoordinates(info.id) == false) {
				menu.add(0, 2, 2, getResources().getString(R.string.ChangeDest));
			} else if (taskDatabase.hasTaskIdNotNull(info.id) == false) {
				menu.add(0, 2, 2, getResources().getString(R.string.LookupDest)); // Lookup dest only in my tasks.
			}
		}

		if (taskDatabase.hasZeroCoordinates(info.id) == false) {
			menu.add(0, 9, 2, getResources().getString(R.string.DrivingDirections));
			menu.add(0, 11, 2, getResources().getString(R.string.SearchAlongRoute));
		}

		// Proximity tasks are dated 1971.
		if (taskDatabase.getTimeDate(info.id).contains("1971")) {
			// Check if we have an incomplete proximity task.
			if (!taskDatabase.isCompleted(info.id)) {
				// We have a proximity task therefore set the option accordingly.
				if (taskDatabase.isProximityTask(info.id) && !taskDatabase.hasZeroCoordinates(info.id)) {
					menu.add(0, 8, 3, getResources().getString(R.string.DisableProximity));  // Enable/disable map
				} else {
					menu.add(0, 8, 3, getResources().getString(R.string.EnableProximity));  // Mark for proximity.					
				}
			}
		} else { // Otherwise process a date-time task.
			if (!taskDatabase.isCompleted(info.id) && !taskDatabase.hasZeroCoordinates(info.id)) {
				// Check if we are dealing with a task that is flagged for mapping or not.
				if (taskDatabase.isMapTask(info.id)) { // If so, set flag accordingly.
					menu.add(0, 8, 3, getResources().getString(R.string.DisableMapping));  // Enable/disable map
				} else {
					menu.add(0, 8, 3, getResources().getString(R.string.EnableMapping));  // Mark for map.
				} // End mapping if.
			} // End completed task if.
		} // End date-time task if.
		
		// Check phone.
        String number = taskDatabase.getPhoneNumber(info.id);
        if (number != null && !number.equals("")) {
        	number = AppSettings.stripPhoneFormatting(number);
        	// This uses the same ten-digit rule as the call action, so Call appears only when
        	// dialling would proceed.
        	Pattern p = Pattern.compile("\\d{10,}");
        	if (p.matcher(number).matches()) {
        		menu.add(0, 3, 4, getResources().getString(R.string.CallNumber));
        	}
        }
        
		menu.add(0, 4, 5, getResources().getString(R.string.CopyToClip)); // We are always valid.

		// Check if we need to mark the task as complete or not.
		if (taskDatabase.isCompleted(info.id)) {
			menu.add(0, 5, 6, getResources().getString(R.string.MarkUncompleted));
		} else {
			menu.add(0, 5, 6, getResources().getString(R.string.MarkCompleted));
		}

		menu.add(0, 6, 7, getResources().getString(R.string.TTS));

		int lat = taskDatabase.getTaskLat(info.id);
		int lng =taskDatabase.getTaskLng(info.id);

		// Add the add to my places menu if we do not already have the location saved AND the lat and lng are not zero.
		if (taskDatabase.hasStoredLocation(lat, lng) == false && taskDatabase.hasZeroCoordinates(info.id) == false) {
			menu.add(0, 7, 8, getResources().getString(R.string.AddToMyPlaces));
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		boolean returnValue = false;

		switch (item.getItemId()) {
		case 0:
			// Open the edit screen with the task's details.
			if (analyticsEnabled){
				AnalyticsAgent.logEvent("MyTasks - Edit - Success");
			}					
			// info.position indexes taskCursor, so the adapter must be showing that same cursor.
			Cursor cursor = taskCursor;
			cursor.moveToPosition(info.position);
			Intent intent = new Intent(this, TodoMaprEditActivity.class);
			intent.putExtra("_id", info.id);
			intent.putExtra("timeDate", cursor.getString(cursor.getColumnIndexOrThrow("timeDate")));
			intent.putExtra("title", cursor.getString(cursor.getColumnIndexOrThrow("title")));
			intent.putExtra("description", cursor.getString(cursor.getColumnIndexOrThrow("description")));
			intent.putExtra("phone_number", cursor.getString(cursor.getColumnIndexOrThrow("phone_number")));
			intent.putExtra("location", cursor.getString(cursor.getColumnIndexOrThrow("location")));
			intent.putExtra("reminder", cursor.getInt(cursor.getColumnIndexOrThrow("reminder")));
			intent.putExtra("notification", cursor.getInt(cursor.getColumnIndexOrThrow("notification")));
			intent.putExtra("tag", cursor.getString(cursor.getColumnIndexOrThrow("tag")));
			intent.putExtra("completed", cursor.getInt(cursor.getColumnIndexOrThrow("completed")));
			intent.putExtra("map", cursor.getInt(cursor.getColumnIndexOrThrow("map")));
			intent.putExtra("recurringType", cursor.getInt(cursor.getColumnIndexOrThrow("recurringType")));
			intent.putExtra("recurringInterval", cursor.getInt(cursor.getColumnIndexOrThrow("recurringInterval")));
			startActivity(intent);
			AppSettings.updateWidgets(this);
			returnValue = true;
			break;

		case 1:
			// Ask the user to confirm the delete.
			AlertDialog.Builder builder1 = new AlertDialog.Builder(TodoMaprMyTasksActivity.this);
			long id = info.id;

			builder1.setMessage(getResources().getString(R.string.DeleteTaskQuestion))
			.setCancelable(true)
			.setPositiveButton(getResources().getString(R.string.Yes), new TaskDeleteClickListener(this, id, info))
			.setNegativeButton(getResources().getString(R.string.No), new MyTasksCancelListener(this));
			builder1.show();
			// show() returns at once, so this reload to the all-tasks view runs before the user
			// answers. The delete itself is done by TaskDeleteClickListener.
			loadAllTasks();
			AppSettings.updateWidgets(this);
			returnValue = true;
			break;

		case 2:
			{
			// First perform check on network connectivity so we don't fail later.
			if (isNetworkConnected()) {
				
				// Remember whether a proximity task's destination is being edited.
				editingDestination = false;
				if (taskDatabase.isProximityTask(info.id)) {
					// This flag is cleared on each new destination entry. onActivityResult reads it to
					// choose the proximity update path.
					editingDestination = true;
				}
				
				// Build it.
				AlertDialog.Builder builder = new AlertDialog.Builder(TodoMaprMyTasksActivity.this);
				builder.setTitle(getResources().getString(R.string.EnterDest));

				// Set up the input.
				locationInput = new EditText(TodoMaprMyTasksActivity.this);
				builder.setView(locationInput);

				// Pre-populate the title with the name of the location as a convenience for the user.
				locationInput.setText(taskDatabase.getTaskTitle(info.id));

				builder.setPositiveButton(getResources().getString(R.string.OK), new AddressLookupClickListener(this, info));
				builder.setNegativeButton(getResources().getString(R.string.Cancel), new NoOpMyTasksListener(this));
				builder.show();
			} else {
				// If there is no network available then inform the user and take no further action.
				Toast.makeText(this, getResources().getString(R.string.YouAreNotConnected), Toast.LENGTH_SHORT).show();
				if (analyticsEnabled){
					AnalyticsAgent.logEvent("MyTasks - Network - Failed");
				}							
			}
			AppSettings.updateWidgets(this);
			returnValue = true;
			break;
			}

		case 3:
			// Call to phone application to dial the number.
			// Strip any extraneous phone formatting and call valid 10+ digit numbers.
            String number = AppSettings.stripPhoneFormatting(taskDatabase.getPhoneNumber(info.id));
        	Pattern p = Pattern.compile("\\d{10,}");
        	if (p.matcher(number).matches()) {
                // Call the dialer.
                try {
        			if (analyticsEnabled){
        				AnalyticsAgent.logEvent("MyTasks - Call - Success");
        			}
                    Intent in = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + number);
                    in.setData(data);
                    startActivity(in);
                }
                catch (ActivityNotFoundException ex){
        			if (analyticsEnabled){
        				AnalyticsAgent.logEvent("MyTasks - Call - Failed");
        			}
                    Toast.makeText(this, getResources().getString(R.string.CallFailed), Toast.LENGTH_SHORT).show();
                } 
        	} else {
    			if (analyticsEnabled){
    				AnalyticsAgent.logEvent("MyTasks - Call - Invalid");
    			}
                Toast.makeText(this, getResources().getString(R.string.NoValidNumber), Toast.LENGTH_SHORT).show();
        	}
        	loadAllTasks();
			AppSettings.updateWidgets(this);
			returnValue = true;
			break;

		case 4:
			{
			// Copy the task's title, location and phone number to the clipboard.
			if (analyticsEnabled){
				AnalyticsAgent.logEvent("MyTasks - CopyClipboard - Success");
			}
			String title = taskDatabase.getTaskTitle(info.id);
			String notes = taskDatabase.getPhoneNumber(info.id);
			String address = taskDatabase.getTaskLocation(info.id);

			ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
			clipboard.setText(title + "\n" + address + "\n" + notes);
			AppSettings.updateWidgets(this);
			returnValue = true;
			break;
			}

		case 5:
			// Tasks without coordinates have no map or proximity flags to toggle.
			if (taskDatabase.hasZeroCoordinates(info.id)) {
				// Check to see if the task is already marked complete or not.
				if (taskDatabase.isCompleted(info.id)) {
					// Just do the update.
					if (analyticsEnabled){
						AnalyticsAgent.logEvent("MyTasks - Mark - Success");
					}						
					taskDatabase.resetTaskFlags(info.id);
					taskDatabase.markTaskUpdatedAt(info.id, AppSettings.currentTimeMillis());

					// Check if we have a due date in the future and set the alarm if so.
					if (isAlarmInFuture(info.id)) {
						int notifyId = taskDatabase.getNotificationId(info.id);
						// An id of 0 means none is assigned, so the next free one is taken as the
						// current maximum plus one. For example, a maximum of 41 gives 42.
						if (notifyId == 0) {
							notifyId = taskDatabase.getMaxNotificationId();
							notifyId++;  // increment the id number for a unique id
						}
						taskDatabase.setNotificationId(notifyId, info.id);
						scheduleAlarm(info.id);
					}
				} else {
					// Update the task and remove the map marker if need be.
					if (analyticsEnabled){
						AnalyticsAgent.logEvent("MyTasks - Mark - Success");
					}					
					taskDatabase.markCompletedOffMap(info.id);
					taskDatabase.markTaskUpdatedAt(info.id, AppSettings.currentTimeMillis());
					int notifyId = taskDatabase.getNotificationId(info.id);

					// If this is a recurring task create the next one first.
					if (taskDatabase.isRecurring(info.id)) {
						long alarmTime = AppSettings.processRepeat(TodoMaprMyTasksActivity.this.taskDatabase, notifyId, info.id, false);
						if (alarmTime != 0) {
							scheduleAlarm(alarmTime);
						}
					}

					// Clear the current alarm if it exists.
					if (notifyId != 0) {
						AppSettings.cancelReminder(notifyId, info.id, taskDatabase, this);
						taskDatabase.setNotificationId(0, info.id);
					}
				}
			} else if (taskDatabase.isCompleted(info.id)) {
				// We are dealing with a task marked complete, reset it back to uncompleted status.
				if (analyticsEnabled){
					AnalyticsAgent.logEvent("MyTasks - Mark - Success");
				}					
				// Handle the case of a proximity task.
				if (taskDatabase.getTimeDate(info.id).contains("1971")) {
					// Set the proximity flag again and reset the task flags.
					taskDatabase.setProximityFlag(info.id);
					taskDatabase.resetTaskFlags(info.id);

					// Populate a unique notification id.
					Integer maxNotificationId = taskDatabase.getMaxNotificationId();
					// If no notification ids exist yet, the maximum comes back null or 0 and this
					// task gets 1. Otherwise it gets the maximum plus one, so a maximum of 7 gives
					// 8.
					Integer notificationId = 1;  // Set a default value of 1 in case it is the first notification.
					if (maxNotificationId != null && maxNotificationId != 0) {
						notificationId = maxNotificationId + 1;  // increment the id number for a unique id
					}
					taskDatabase.setNotificationId(notificationId, info.id);

					// Register the proximity alert.
					AppSettings.registerProximityAlert(this, taskDatabase, info.id);
				} else {
					// Date-time tasks with coordinates go back on the map when they are marked
					// uncompleted.
					taskDatabase.markMapOnly(info.id);
				}

				taskDatabase.markTaskUpdatedAt(info.id, AppSettings.currentTimeMillis());

				// Check if we have a due date in the future and set the alarm if so.
				if (isAlarmInFuture(info.id)) {
					int notifyId = taskDatabase.getNotificationId(info.id);
					if (notifyId == 0) {
						notifyId = taskDatabase.getMaxNotificationId();
						notifyId++;  // increment the id number for a unique id
					}
					taskDatabase.setNotificationId(notifyId, info.id);
					scheduleAlarm(info.id);
				}
			} else {
				// Mark the task as completed and remove the marker.
				if (analyticsEnabled){
					AnalyticsAgent.logEvent("MyTasks - Mark - Success");
				}					
				taskDatabase.markCompleted(info.id);
				taskDatabase.markTaskUpdatedAt(info.id, AppSettings.currentTimeMillis());

				// Remove the proximity flag so we will not create a new notification when completed.
				if (taskDatabase.getTimeDate(info.id).contains("1971")) {
					taskDatabase.clearProximityFlag(info.id);
					AppSettings.unregisterProximityAlert(this, taskDatabase, info.id);
					// Zeroing the id marks the task as having no registered alert.
					taskDatabase.setNotificationId(0, info.id);
				}

				// User is updating the task here.  Check if it is a repeating task.
				int notifyId = taskDatabase.getNotificationId(info.id);

				// If this is a a recurring task create the next one first.
				if (taskDatabase.isRecurring(info.id)) {
					long alarmTime = AppSettings.processRepeat(TodoMaprMyTasksActivity.this.taskDatabase, notifyId, info.id, true);
					if (alarmTime != 0) {
						scheduleAlarm(alarmTime);
					}
				}

				// Clear the current alarm if it exists.
				if (notifyId != 0) {
					AppSettings.cancelReminder(notifyId, info.id, taskDatabase, this);
					taskDatabase.setNotificationId(0, info.id);
				}
			}

			// Mark the todolist task as updated so we can sync it up.
			if (taskDatabase.hasTaskIdNotNull(info.id)) {
				taskDatabase.markTaskUpdated(info.id);
			}
			loadAllTasks();
			AppSettings.updateWidgets(this);
			returnValue = true;
			break;

		case 6:
			// Check for TTS data before reading the task aloud.
			if (analyticsEnabled){
				AnalyticsAgent.logEvent("MyTasks - TTS - Success");
			}					
			speechTaskId = info.id;
			Intent checkTTSIntent = new Intent();
			checkTTSIntent.setAction(android.speech.tts.TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			// Request code 9 returns the TTS data check to onActivityResult.
			startActivityForResult(checkTTSIntent, 9);
			AppSettings.updateWidgets(this);
			returnValue = true;
			break;

		case 7:
			// We use the database to look up this record.
			String locationTitle = taskDatabase.getTaskTitle(info.id);
			String address1 = taskDatabase.getTaskLocation(info.id);
			int latitude = taskDatabase.getStoredLocationLat(locationTitle, address1);
			int longitude = taskDatabase.getStoredLocationLng(locationTitle, address1);
			String phoneNumber1 = taskDatabase.getPhoneNumber(info.id);

			// Check if the title or address exists before adding it.
			if ((locationTitle.equals(taskDatabase.getStoredLocationTitleByName(address1)) == true)) {
				Toast.makeText(this, getResources().getString(R.string.DestTitleExists), Toast.LENGTH_LONG).show();
				if (analyticsEnabled){
					AnalyticsAgent.logEvent("MyTasks - AddMyPlaces - Exists");
				}						
			} else if (taskDatabase.insertStoredLocation(locationTitle, address1, phoneNumber1, latitude, longitude) == true) {
				Toast.makeText(this, getResources().getString(R.string.DestinationStoredSuccessfully), Toast.LENGTH_SHORT).show();
				if (analyticsEnabled){
					AnalyticsAgent.logEvent("MyTasks - AddMyPlaces - Success");
				}						
			} else {
				Toast.makeText(this, getResources().getString(R.string.UnableToStoreDest), Toast.LENGTH_SHORT).show();
				if (analyticsEnabled){
					AnalyticsAgent.logEvent("MyTasks - AddMyPlaces - Failed");
				}						
			}
			AppSettings.updateWidgets(this);
			returnValue = true;
			break;

		case 8:
			// Check if we are dealing with a non-date-time task first.
			if (taskDatabase.getTimeDate(info.id).contains("1971")) {
				// Check if this is a proximity task and allow user to remove it.
				if (taskDatabase.isProximityTask(info.id)) {
					if (analyticsEnabled){
						AnalyticsAgent.logEvent("MyTasks - DisableProximity - Success");
					}
					taskDatabase.clearProximityFlag(info.id);
					AppSettings.unregisterProximityAlert(this, taskDatabase, info.id);
					taskDatabase.setNotificationId(0, info.id);
				} else { // Otherwise enable the proximity property.
					if (analyticsEnabled){
						AnalyticsAgent.logEvent("MyTasks - EnableProximity - Success");
					}						
					taskDatabase.setProximityFlag(info.id);

					// Populate a unique notification id.
					Integer maxNotificationId = taskDatabase.getMaxNotificationId();
					// This uses the same id rule as re-enabling a proximity task on uncomplete: 1
					// when none exist, otherwise the maximum plus one.
					Integer notificationId = 1;  // Set a default value of 1 in case it is the first notification.
					if (maxNotificationId != null && maxNotificationId != 0) {
						notificationId = maxNotificationId + 1;  // increment the id number for a unique id
					}
					taskDatabase.setNotificationId(notificationId, info.id);

					// Register the proximity alert.
					AppSettings.registerProximityAlert(this, taskDatabase, info.id); 					
				}
			} else { // Otherwise process a date-time task.
				// Check if we are dealing with a task that is flagged for mapping or not to alter.
				if (taskDatabase.isMapTask(info.id)) { // If so, set flag accordingly.
					if (analyticsEnabled){
						AnalyticsAgent.logEvent("MyTasks - DisableMap - Success");
					}
					taskDatabase.clearMapFlag(info.id);
				} else {
					if (analyticsEnabled){
						AnalyticsAgent.logEvent("MyTasks - EnableMap - Success");
					}						
					taskDatabase.setMapFlag(info.id);
				} // End mapping if.
			} // End date-time task if.
			loadAllTasks();
			AppSettings.updateWidgets(this);
			returnValue =  true;
			break;

		case 9:
			// Open driving directions in the maps application.
			if (analyticsEnabled){
				AnalyticsAgent.logEvent("MyTasks - Directions - Success");
			}				
			// Start from the current device location.
			int fromLatitude = currentLat;
			int fromLongitude = currentLng;

			// Stored coordinates are integer microdegrees. 40712776 becomes 40.712776.
			double convFromLatitude = fromLatitude / 1E6;
			double convFromLongitude = fromLongitude / 1E6;

			// Now grab the detination information from the database.
			int toLatitude = taskDatabase.getTaskLat(info.id);
			int toLongitude = taskDatabase.getTaskLng(info.id);

			// Convert the lat and lng coordinates back to something the Google Map API can process.
			double convToLatitude = toLatitude / 1E6;
			double convToLongitude = toLongitude / 1E6;

			// Build up the string for the driving directions intent and launch it.
			Intent mapsIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://maps.google.com/maps?saddr=" + convFromLatitude + "," + convFromLongitude + "&daddr=" + convToLatitude + "," + convToLongitude)
					);
			// Naming the maps activity sends the directions straight to that app instead of
			// offering a chooser.
			mapsIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
			AppSettings.updateWidgets(this);
			startActivity(mapsIntent);
			returnValue = true;
			break;

		case 10:
			// Prompt the user for a new task title.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.EnterTitle));

			// Set up the input.
			final EditText title = new EditText(this);
			builder.setView(title);

			// Pre-populate the title with the name of the location as a convenience for the user.
			title.setText(taskDatabase.getTaskTitle(info.id));

			// Pull the date of the task in question so we can modify the title later on.
			final String timedate = taskDatabase.getTimeDate(info.id);

			builder.setPositiveButton(getResources().getString(R.string.OK), new TaskTitleUpdateListener(this, title, timedate, info));
			builder.setNegativeButton(getResources().getString(R.string.Cancel), new CancelMyTasksListener(this));
			builder.show();
			AppSettings.updateWidgets(this);
			returnValue = true;
			break;

	        case 11:
	            // Search nearby places along the route to the destination.
	        	Intent i = new Intent(this, MapViewActivitySearchAlongRoute.class);
	            // The route search receives degrees as doubles rather than microdegrees.
	            i.putExtra("toLat", taskDatabase.getTaskLat(info.id) / 1E6);
	            i.putExtra("toLng", taskDatabase.getTaskLng(info.id) / 1E6);
	            i.putExtra("destination", taskDatabase.getTaskTitle(info.id));
	            startActivity(i);
	            returnValue =  true;
	            break;
				
		} // This ends the switch.

		// Unhandled ids fall through to the default handling.
		if (returnValue){
			return returnValue;
		} else {
			return super.onContextItemSelected(item);
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// Call the task viewing screen.
		Intent in = new Intent(this, TodoMaprTaskDetails.class);
		in.putExtra("rowId", id);
		startActivity(in);
	}

	/** Display the tip dialog. */
	final void showTip() {
		// Tip layouts to pick from.
		int[] imageList = { R.layout.tips_calendarfilter_mytasks, R.layout.tips_swipefilter };
		Random random = new Random();
		int min = 0;
		int max = imageList.length - 1;
		// nextInt gives a value from 0 to max inclusive. The loop below needs at least two layouts
		// or it never exits. With two layouts and tipIndex reset to 0, the first tip shown is
		// index 1, and after that the tips alternate.
		int i = random.nextInt(max - min + 1) + min;

		// If we happen to pick the same tip twice then get a new one.
		while (i == tipIndex) {
			i = random.nextInt(max - min + 1) + min;
		}
		tipIndex = i; // Update so we get a different one next time.

		// Display the Dialog containing the tips.
		tipDialog = new UsMetricTipsDialog(this);
		tipDialog.setContentView(imageList[i]);
		tipDialog.show();

		TextView close = (TextView) tipDialog.findViewById(R.id.tips_close);
		close.setOnClickListener(new MyTasksCloseListener(this));
		TextView nextTip = (TextView) tipDialog.findViewById(R.id.tips_nexttip);
		nextTip.setOnClickListener(new MyTasksCloseRefreshListener(this));		
	}

	/**
	 *  Displays the default filter chosen in the todayOrAll preference.
	 */
	private void loadDefaultTasks() { // Adjust default view based on user preferences.
		// The todayOrAll values are: 1 for today, 2 for two days, 3 for seven days, 4 for this
		// month, 5 for all tasks. Any other value, including "6", gives GTD.
		String todayOrAll = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("todayOrAll", "5");
		if (todayOrAll.equals("1")) {
			loadCurrentTasks(); 
		} else if (todayOrAll.equals("2")) {  // Load two-day view.
			Calendar calendar = Calendar.getInstance();
			calendar.setLenient(true);
			String startDate = calendar.get(Calendar.YEAR) + "-" + AppSettings.padTwoDigits(calendar.get(Calendar.MONTH) + 1) + "-" + AppSettings.padTwoDigits(calendar.get(Calendar.DATE));
			// The end date is two days on, so "2013-05-31" gives "2013-06-02".
			calendar.add(Calendar.DATE, 2);
			String endDate = calendar.get(Calendar.YEAR) + "-" + AppSettings.padTwoDigits(calendar.get(Calendar.MONTH) + 1) + "-" + AppSettings.padTwoDigits(calendar.get(Calendar.DATE));
			String timeFrame = getResources().getString(R.string.TodayAndTomorrow);

			// Display tasks between two dates and update the summary bar.
			loadTasksBetween(startDate, endDate, timeFrame);
		} else if (todayOrAll.equals("3")) {  // Load 7-day view.
			Calendar calendar = Calendar.getInstance();
			calendar.setLenient(true);
			String startDate = calendar.get(Calendar.YEAR) + "-" + AppSettings.padTwoDigits(calendar.get(Calendar.MONTH) + 1) + "-" + AppSettings.padTwoDigits(calendar.get(Calendar.DATE));
			calendar.add(Calendar.DATE, 7);
			String endDate = calendar.get(Calendar.YEAR) + "-" + AppSettings.padTwoDigits(calendar.get(Calendar.MONTH) + 1) + "-" + AppSettings.padTwoDigits(calendar.get(Calendar.DATE));
			String timeFrame = getResources().getString(R.string.Next7Days);

			// Display tasks between two dates and update the summary bar.
			loadTasksBetween(startDate, endDate, timeFrame);
		} else if (todayOrAll.equals("4")) {  
			Calendar calendar = Calendar.getInstance();
			calendar.setLenient(true);
			// The month string, such as "2013-05", is seven characters long, which is what
			// onResume checks for.
			String thisMonth = calendar.get(Calendar.YEAR) + "-" + AppSettings.padTwoDigits(calendar.get(Calendar.MONTH) + 1);
			String timeFrame = getResources().getString(R.string.ThisMonth);

			// Display this month's tasks and update the summary bar.
			loadTasksForDate(thisMonth, timeFrame);   
		} else if (todayOrAll.equals("5")) {
			loadAllTasks();
		} else {   // Any other value shows the GTD view.
			loadGtdTasks();
		}
	}

	/**
	 * Schedules the reminder alarm after retrieving the alarm date, time, and reminder details from the database.
	 * 
	 * @param rowId - The unique row identifier tied to a given task.
	 */
	void scheduleAlarm(long rowId) {
		Calendar cal = Calendar.getInstance();
		String timeDate = taskDatabase.getTimeDate(rowId);
		int reminder = taskDatabase.getReminder(rowId);
		String title = taskDatabase.getTaskTitle(rowId);
		String snippet = taskDatabase.getTaskLocation(rowId);
		int notificator = taskDatabase.getTaskNotification(rowId);
		int notifyId = taskDatabase.getNotificationId(rowId);

		// Parse the "yyyy-MM-dd HH:mm" due date.
		String[] dateAndTime = timeDate.split("-");
		String[] yearAndTimeDate = dateAndTime[2].split(" ");
		String[] hourAndMinutes = yearAndTimeDate[1].split(":");
		// Calendar months are zero-based, so "05" becomes 4. Seconds and milliseconds are left as
		// they were when getInstance ran.
		cal.set(Integer.parseInt(dateAndTime[0]), Integer.parseInt(dateAndTime[1])-1,
				Integer.parseInt(yearAndTimeDate[0]), Integer.parseInt(hourAndMinutes[0]), Integer.parseInt(hourAndMinutes[1]));
		// The reminder is in minutes before the due time. A 14:30 due time with a reminder of 15
		// fires at 14:15.
		cal.add(Calendar.MINUTE, -reminder);

		// Set the alarm here.
		Intent intent = new Intent(this, TodoMaprAlarmReceiver.class);
		intent.putExtra("title", title);
		intent.putExtra("location", snippet);
		intent.putExtra("notification", notificator);
		intent.putExtra("notificationId", notifyId);
		// The notification id is the request code. With FLAG_UPDATE_CURRENT, a second alarm under
		// the same id reuses this PendingIntent with new extras. The AlarmManager then replaces
		// the earlier alarm, so each pending reminder needs its own id.
		PendingIntent sender = PendingIntent.getBroadcast(this, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// RTC_WAKEUP uses wall-clock time and wakes the device when the alarm is due.
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
	}

	/**
	 * Checks whether the task's reminder time is still in the future.
	 * 
	 * @param rowId - The unique row identifier tied to a given task.
	 * @return true if the reminder time lies after the current time.
	 */
	private boolean isAlarmInFuture(long rowId) {
		boolean result = false;
		String timeDate = taskDatabase.getTimeDate(rowId);
		int reminder = taskDatabase.getReminder(rowId);

		Calendar todayCal = Calendar.getInstance(); 
		Calendar taskCal = Calendar.getInstance();

		// Handle the standard case first.
		String[] dateAndTime = timeDate.split("-");
		String[] yearAndTimeDate = dateAndTime[2].split(" ");
		String[] hourAndMinutes = yearAndTimeDate[1].split(":");
		// The parsing here follows the same "yyyy-MM-dd HH:mm" layout and reminder offset that
		// scheduleAlarm uses. Keep both in step.
		taskCal.set(Integer.parseInt(dateAndTime[0]), Integer.parseInt(dateAndTime[1])-1,
				Integer.parseInt(yearAndTimeDate[0]), Integer.parseInt(hourAndMinutes[0]), Integer.parseInt(hourAndMinutes[1]));
		taskCal.add(Calendar.MINUTE, -reminder);

		// Compare the two dates.
		if (taskCal.compareTo(todayCal) == 1) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	// Restore state.
	@Override
	protected void onResume() {
		super.onResume();
		// Reset the state of variables on return from other Activities.
		tipIndex = 0;
		dialogShown = false;
		lastDestination = "";
		mapMode = true;

		analyticsEnabled = AppSettings.isStatsEnabled(this);
		AppSettings.updateWidgets(this);

		// Open database.
		taskDatabase.openDatabase();

		// See if we will be displaying the search or default tasks.
		SharedPreferences spSearch = getSharedPreferences("searchterm", MODE_PRIVATE);
		String searchText = spSearch.getString("searchterm", "");
		if (!searchText.equals("")) {
			loadTasksBySearch(searchText);
		} else if (!dateFilter.equals("")) {
			// A seven-character filter is a month such as "2013-05", as set by the this-month
			// view. A full date such as "2013-05-07" has ten characters and gets a formatted
			// title.
			if (dateFilter.length() == 7) {
				loadTasksForDate(dateFilter, getResources().getString(R.string.ThisMonth));
			} else {  // Directly pass the title for formatting that way we don't have to reverse this later.
				loadTasksForDate(dateFilter, AppSettings.formatDueDate(dateFilter, this));
			} 
		} else {
			loadDefaultTasks();
		}

		// Instantiate the location tracker so we always know where we're at.
		initLocation();

		// Hide Ad If Paid Version.
		adView = (AdView) this.findViewById(R.id.adView);
		SharedPreferences settings = getSharedPreferences(getPackageName()+"_preferences", MODE_PRIVATE);
		boolean isPaid = settings.getBoolean("removeads", false);
		
		if (isPaid) { 
			adView.setVisibility(View.GONE); // Don't show ads.
		} else  {
			// Request an ad.
	        adRequest = new AdRequest.Builder().build();
		    adView.loadAd(adRequest);
			adView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Refreshes the current device location.
	 */
	private void initLocation() {
		// Use the location library to determine where we're at.
		locationTracker = new LocationInfo(this);
		locationTracker.refresh(this);
		// The library's last known position is converted to microdegrees, so 51.5074 becomes
		// 51507400. Without a fix the library reports 0,0, which keeps the -1 marker.
		boolean located = locationTracker.lastLat != 0 || locationTracker.lastLong != 0;
		currentLat = located ? (int) (locationTracker.lastLat * 1E6) : -1;
		currentLng = located ? (int) (locationTracker.lastLong * 1E6) : -1;
	}

	// Cleanup.
	@Override
	protected void onDestroy() {
		adView.destroy();
		// The speech engine is stopped and shut down to release it.
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
		super.onDestroy();
		if (appContext == this)
			appContext = null;
		try {
			// Close failures are ignored so teardown continues to the cursor close.
			if (taskDatabase.isDatabaseOpen()) {
				taskDatabase.close();
			}
		} catch (SQLiteException e) {
			// Do not close database as it is not open.
		} catch (NullPointerException e) {
			// Do not close database as it is not open.
		} catch (IllegalStateException e) {
			// Do not close database as it is not open.
		}
		taskCursor.close();
	}

	// Called when the activity starts.
	@Override
	protected void onStart() {
		super.onStart();
		// Start the analytics session.
		if (AppSettings.isStatsEnabled(this))
			AnalyticsAgent.startSession(this, "YOUR_ANALYTICS_API_KEY");
	}

	// Called when the activity stops.
	@Override
	protected void onStop() {
		if (AppSettings.isStatsEnabled(this))
			AnalyticsAgent.endSession(this);
		super.onStop();
	}

	/**
	 * Monitor for returns from other activities.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Return from calendar.
		if (requestCode == 7) { 
			if (resultCode == RESULT_OK) { 
				// onActivityResult runs before onResume, so the date chosen here is picked up by
				// the reload in onResume.
				dateFilter = data.getStringExtra("date");
			} 
		} else if (requestCode == 6) {
			if (resultCode == RESULT_OK) {
				vicinity = data.getStringExtra("vicinity");
				// Everything from the first " - " to the end is cut, so "Main St - Downtown"
				// becomes "Main St". The cut is repeated after shortenAddress.
				vicinity = vicinity.replaceAll(" - .*", "");
				vicinity = AppSettings.shortenAddress(vicinity);
				vicinity = vicinity.replaceAll(" - .*", "");
				phoneNumber = data.getStringExtra("phone");
				placeName = data.getStringExtra("name");							
				placeName = placeName.replaceAll(" - .*", "");
				placeName = AppSettings.shortenAddress(placeName);

				// Get the lat and lng details and convert them appropriately.
				String latitude = data.getStringExtra("lat");
				String longitude = data.getStringExtra("lng");
				double convLatitude = Double.parseDouble(latitude);
				double convLongitude = Double.parseDouble(longitude);

				// Coordinates are stored as integer microdegrees. A latitude of 37.4219 becomes
				// 37421900, and the cast truncates any further decimals.
				destLat = (int) (convLatitude * 1E6);
				destLng = (int) (convLongitude * 1E6);		
				
				// Help dialog.
				SharedPreferences sp = this.getSharedPreferences(getPackageName()+"_preferences", MODE_PRIVATE);
				SharedPreferences.Editor mEditor = sp.edit();
				int finalDestLat = sp.getInt("finalDestLat", 0);
				int finalDestLng = sp.getInt("finalDestLng", 0);
				HelpDialog dlg = new HelpDialog(this);
				TextView disableHelp = (TextView) dlg.findViewById(R.id.txtDisableHelp);

				// Attach listeners to the help dialog buttons.
				Button btnFAQ = (Button) dlg.findViewById(R.id.btnFAQ);
				Button btnVideo = (Button) dlg.findViewById(R.id.btnVideo);
				btnVideo.setOnClickListener(new MyTasksVideoHelpListener(this, mEditor, dlg));
				btnFAQ.setOnClickListener(new MyTasksFaqListener(this, mEditor, dlg));
				disableHelp.setOnClickListener(new MyTasksHideHelpListener(this, mEditor, dlg));

				// Returning with an error destination first.
				boolean errorDestDateTaken = taskDatabase.hasTaskAtCoordsOnDate(destLat, destLng, lastDestination); 								
				boolean errorDestDateNotTaken = taskDatabase.hasTaskAtCoordsOnDate(destLat, destLng, lastDestination);
				boolean errorFinalDest = false;
				// A stored final destination defaults to 0,0 when none is saved. A match on both
				// values blocks the update.
				if (destLat == finalDestLat && destLng == finalDestLng) {
					errorFinalDest = true;
				}

				// Handle any editing of a destination.
				if (editingDestination && !errorDestDateNotTaken) {
					taskDatabase.updateTaskLocationProximity(taskId, placeName, vicinity, phoneNumber, destLat, destLng);
					Toast.makeText(this, getResources().getString(R.string.TaskUpdated), Toast.LENGTH_SHORT).show();
					AppSettings.registerProximityAlert(this, taskDatabase, taskId);  // Keep the proximity alert as we are editing it.
				} else if(errorDestDateTaken || errorFinalDest) {
					if (errorDestDateTaken) {
						Toast.makeText(this, getResources().getString(R.string.TaskExistsForDate), Toast.LENGTH_SHORT).show();
						if (analyticsEnabled){
							AnalyticsAgent.logEvent("MyTasks - Query - DestExists");
						}							
						// The user tried to use non-unique destinations for the day.
						if (sp.getBoolean("dontshowagainHavingTrouble", false) == false) {
							// Failures are counted only while the user has not asked to hide the
							// help.
							mEditor.putInt("userFailsHavingTrouble", sp.getInt("userFailsHavingTrouble", 0) + 1);
							mEditor.commit();
						}							
					} else if (errorFinalDest) {
						Toast.makeText(this, getResources().getString(R.string.TaskFinalDestExists), Toast.LENGTH_SHORT).show();
						if (analyticsEnabled){
							AnalyticsAgent.logEvent("MyTasks - Query - FinalDestExists");
						}								
						// The user tried to use final destinations for the day.
						if (sp.getBoolean("dontshowagainHavingTrouble", false) == false) {
							mEditor.putInt("userFailsHavingTrouble", sp.getInt("userFailsHavingTrouble", 0) + 1);
							mEditor.commit();
						}							
					}
				} else { // Otherwise perform normal geocode.
					taskDatabase.updateTaskLocationMap(taskId, taskDatabase.getTimeDate(taskId), placeName, vicinity, phoneNumber, destLat, destLng);
					Toast.makeText(this, getResources().getString(R.string.TaskUpdated), Toast.LENGTH_SHORT).show();
					if (analyticsEnabled){
						AnalyticsAgent.logEvent("MyTasks - Query - Success");
					}						
					// Reset users issues back to zero.
					if (mEditor != null) {
						// A successful lookup resets the failure count.
						mEditor.putInt("userFailsHavingTrouble", 0);
						mEditor.commit();
					}						
				} // End geocode results if.

				// Check to see if we should display the dialog on exit.
				int fails = sp.getInt("userFailsHavingTrouble", 0);
				// The help dialog appears from the third counted failure onward, unless it has
				// been turned off.
				if (fails > 2 && !sp.getBoolean("dontshowagainHavingTrouble", false)) {
					dlg.show();
				}
			}
		} else if (requestCode == 9) {
			// Handle TTS data checks and respond accordingly.
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				// TTS is installed and setup, so, we can now create TTS Object.
				if (tts != null) {
					tts.shutdown();
				}
				tts = new TextToSpeech(this, this);
			} else {
				Intent installTTSIntent = new Intent();
				// If voice data is missing, the install screen is opened instead of speaking.
				installTTSIntent.setAction(android.speech.tts.TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				Toast.makeText(this, getResources().getString(R.string.TTSNotInstalled), Toast.LENGTH_LONG).show();
				startActivity(installTTSIntent);
			}
		}
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cnnMgr = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = cnnMgr.getActiveNetworkInfo();
		// A null NetworkInfo means there is no active network.
		return info == null ? false : cnnMgr.getActiveNetworkInfo().isConnected();
	}

	// Read the selected task aloud once the text to speech engine is ready.
	@Override
	public void onInit(int status)
	{
		if (status == TextToSpeech.SUCCESS) {
			// Pull back the string resources up front whether we end up using them or not.
			String notifyTime = getResources().getString(R.string.Time);
			String notifyDueDate = getResources().getString(R.string.DueDate);
			String notifyTitle = getResources().getString(R.string.Title);
			String notifyPhone = getResources().getString(R.string.PhoneNumber);
			String notifyDest = getResources().getString(R.string.Destination);		

			// First pull out the info we need from the db.
			String timeAndDate = taskDatabase.getTimeDate(speechTaskId);
			String titleSpeech = taskDatabase.getTaskTitle(speechTaskId);
			String phone = taskDatabase.getPhoneNumber(speechTaskId);
			String address = taskDatabase.getTaskLocation(speechTaskId);

			// Handle the task case without coordinates.
			if (taskDatabase.hasZeroCoordinates(speechTaskId) == true) {
				notifyPhone = "";
				notifyDest = "";
			}

			// Handle the todolist task case.
			if (taskDatabase.hasTaskIdNotNull(speechTaskId) == true) {
				notifyPhone = "";
				notifyDest = getResources().getString(R.string.Notes);
			}

			// Strip the phone formatting.
			if (phone == null) {
				phone = "";
			}
			phone = phone.replaceAll("\\(", "");
			phone = phone.replaceAll("\\)", "");
			phone = phone.replaceAll("\\s+", "");
			phone = phone.replaceAll("\\-", "");

			// Check if we have a valid phone.
			boolean goodPhone = false;                  	
			// A number must be at least ten digits and nothing else, which is the same rule used
			// to offer and place a call.
			Pattern p = Pattern.compile("\\d{10,}");
			if (p.matcher(phone).matches()) {
				goodPhone = true;
			}

			// Check for empty due date/time and alter accordingly.
			String date;
			// A due date containing "1970" means none was set. Speech then uses the fixed "no due
			// date" and "midnight" strings instead of parsing.
			if (timeAndDate.contains("1970")) {
				date = getResources().getString(R.string.NoDueDateSet);             		 
				timeAndDate = getResources().getString(R.string.TimeDefaultedMidnight);
			} else {
				// Strip out the time and date and create day of week and in the future notification.
				String[] dateAndTime = timeAndDate.split(" ");
				String[] dateArray = dateAndTime[0].split("-");
				String[] timeArray = dateAndTime[1].split(":");
				String year = dateArray[0];
				String month = dateArray[1];
				String day = dateArray[2];
				String hour1 = timeArray[0];
				String minute1 = timeArray[1];

				// Determine if it is am or pm.
				boolean am = true;
				// The 24-hour time becomes 12-hour time. 14 becomes "2" PM, 0 becomes "12" AM, and
				// 12 becomes "12" PM. Hours 1 to 11 stay as they are and count as AM.
				if (Integer.parseInt(timeArray[0]) > 12) {
					am = false;
					int tempHour = Integer.parseInt(hour1) - 12;
					hour1 = Integer.toString(tempHour);
				} else if (Integer.parseInt(timeArray[0]) == 0) {
					hour1 = "12";
				} else if (Integer.parseInt(timeArray[0]) == 12) {
					am = false;
					hour1 = "12";
				}

				// Set up the date to find the day of the week.
				Calendar cal = Calendar.getInstance();
				// Only the date fields affect DAY_OF_WEEK, so the converted 12-hour value passed
				// as the hour does not change the day read below.
				cal.set(Integer.parseInt(year), Integer.parseInt(month)-1, Integer.parseInt(day), Integer.parseInt(hour1), Integer.parseInt(minute1));

				// Build the spoken day name.
				String dayString = "";
				// Calendar numbers days from 1 for Sunday to 7 for Saturday.
				if (cal.get(Calendar.DAY_OF_WEEK) == 1) {
					dayString = getResources().getString(R.string.Sunday);
				} else if (cal.get(Calendar.DAY_OF_WEEK) == 2) {
					dayString = getResources().getString(R.string.Monday);
				} else if (cal.get(Calendar.DAY_OF_WEEK) == 3) {
					dayString = getResources().getString(R.string.Tuesday);
				} else if (cal.get(Calendar.DAY_OF_WEEK) == 4) {
					dayString = getResources().getString(R.string.Wednesday);
				} else if (cal.get(Calendar.DAY_OF_WEEK) == 5) {
					dayString = getResources().getString(R.string.Thursday);
				} else if (cal.get(Calendar.DAY_OF_WEEK) == 6) {
					dayString = getResources().getString(R.string.Friday);
				} else if (cal.get(Calendar.DAY_OF_WEEK) == 7) {
					dayString = getResources().getString(R.string.Saturday);
				}

				// Month name, or the month number if it is not recognised.
				String monthString = month;
				if (Integer.parseInt(month) == 1) {
					monthString = getResources().getString(R.string.January);
				} else if (Integer.parseInt(month) == 2) {
					monthString = getResources().getString(R.string.February);
				} else if (Integer.parseInt(month) == 3) {
					monthString = getResources().getString(R.string.March);
				} else if (Integer.parseInt(month) == 4) {
					monthString = getResources().getString(R.string.April);
				} else if (Integer.parseInt(month) == 5) {
					monthString = getResources().getString(R.string.May);
				} else if (Integer.parseInt(month) == 6) {
					monthString = getResources().getString(R.string.June);
				} else if (Integer.parseInt(month) == 7) {
					monthString = getResources().getString(R.string.July);
				} else if (Integer.parseInt(month) == 8) {
					monthString = getResources().getString(R.string.August);
				} else if (Integer.parseInt(month) == 9) {
					monthString = getResources().getString(R.string.September);
				} else if (Integer.parseInt(month) == 10) {
					monthString = getResources().getString(R.string.October);
				} else if (Integer.parseInt(month) == 11) {
					monthString = getResources().getString(R.string.November);
				} else if (Integer.parseInt(month) == 12) {
					monthString = getResources().getString(R.string.December);
				}

				date = dayString + " " + monthString + " " + day + " " + year;
				timeAndDate = hour1 + " " + minute1 + " ";
				if (am) {
					timeAndDate += "AM";
				} else {
					timeAndDate += "PM";
				}
			}

			// Read the task out for all types of tasks.
			tts.setLanguage(Locale.US);
			// A rate of 0.7 is slower than the engine's normal rate of 1.0.
			tts.setSpeechRate(0.7F);
			// QUEUE_FLUSH drops anything still being spoken. Every later part is queued after it
			// in order.
			tts.speak(notifyDueDate, TextToSpeech.QUEUE_FLUSH, null);
			tts.speak(date, TextToSpeech.QUEUE_ADD, null);	
			tts.speak(notifyTime, TextToSpeech.QUEUE_ADD, null);
			tts.speak(timeAndDate, TextToSpeech.QUEUE_ADD, null);					
			tts.speak(notifyTitle, TextToSpeech.QUEUE_ADD, null);									
			tts.speak(titleSpeech, TextToSpeech.QUEUE_ADD, null);					
			if (taskDatabase.hasZeroCoordinates(speechTaskId) == false && taskDatabase.hasTaskIdNotNull(speechTaskId) == false) {
				// An invalid or empty number is left out, while the destination is still read.
				if (!phone.equals("") && goodPhone == true) {
					tts.speak(notifyPhone, TextToSpeech.QUEUE_ADD, null);
					tts.speak(phone, TextToSpeech.QUEUE_ADD, null);
				}									
				tts.speak(notifyDest, TextToSpeech.QUEUE_ADD, null);
				tts.speak(address, TextToSpeech.QUEUE_ADD, null);
			} else if (taskDatabase.hasTaskIdNotNull(speechTaskId) == true) {
				tts.speak(notifyDest, TextToSpeech.QUEUE_ADD, null);
				tts.speak(taskDatabase.getTaskDescriptionText(speechTaskId), TextToSpeech.QUEUE_ADD, null);					
			}
		} else {
			Toast.makeText(this, getResources().getString(R.string.TTSNotInstalled), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * This is a helper method for looking up a physical address for geocoding.
	 */
	final int geocodeLocation() {
		// Call the geocoder here.
		geocoder = new Geocoder(this, Locale.getDefault());

		// Handle any input from the prompt.
		if (!locationInput.getText().toString().equals("")) {
			List<Address> addresses = null;
			Address address = null;
			String streetNumber = "";

			// First filter out apostrophes.
			String address1 = locationInput.getText().toString().replaceAll("\\'", "");

			// Remove ampersands.
			address1 = address1.replaceAll(" & ", " ");
			address1 = address1.replaceAll(" and ", " ");

			// See if we can parse out a street number.
			Pattern p = Pattern.compile("(\\d{1,})");
			Matcher m = p.matcher(address1);
			while (m.find()){
				streetNumber = m.group(0);
			}

			// Check if we have a street number and try geocode.
			if (streetNumber.equals(null) == true || streetNumber.equals("") == true) {
				// Go straight to the fall back geocoder so we do not fail with invalid street number.
				try {
					int exceeded = searchPlaces(address1);
					if (exceeded != 999) {
						if (geocodedLocations.size() > 1) {
							return 3; // Open the map to let the user choose.
						} else {  // Otherwise just use the lat and lng.
							// With zero results, the list is empty and this throws
							// IndexOutOfBoundsException, which is caught below and returned as 0.
							destLat = (int) (getLatitudeAt(0) * 1E6);
							destLng = (int) (getLongitudeAt(0) * 1E6);
							return 4; // Valid web-based latitude and longitude.
						}
					} else {
						return 999; // Lookup limit reached.
					}
				} catch (IndexOutOfBoundsException ioobe) {
					return 0;  // Unable to geolocate address.
				}
			} else {
				// Street number, try Android first then fall back to web-based geocoder.
				try {
					// Only the first match is requested. An empty list throws on get(0) and
					// returns 0. A null list falls through to the final return 0.
					addresses = geocoder.getFromLocationName(address1, 1);
					if (addresses != null) {
						address = (Address) addresses.get(0);
						// Obtain the lat and lng details and convert them appropriately for the data fields.
						destLat = (int) (address.getLatitude() * 1E6);
						destLng = (int) (address.getLongitude() * 1E6);
						return 1; // Valid latitude and longitude.
					}
				} catch (IOException e) {
					// Geocoder not available so use fall back geocoder.
					int exceeded = geocodeFallback(address1);
					if (exceeded != 999) {
						if (exceeded != 0) {
							return 1;  // Valid lat and lng.
						} else {
							return 0;  // Handles user mistakes such as invalid input.
						}
					} else {
						return 999; // Lookup limit reached.
					}
				} catch(IndexOutOfBoundsException ioobe) {
					return 0;  // Handles user mistakes such as invalid input.
				}
			}
		}
		// Empty input from the prompt also lands here and returns 0.
		return 0;
	}

	/**
	 * Geocode the task location using a web-based geocoder.
	 * 
	 * @return 1 on success, 999 if no response was returned, otherwise 0.
	 */
	private int geocodeFallback(String address1) {
		int result = 0;

		// We are dealing with a street number without Android local geocoding.
		String jArrayString = AppSettings.geocodeAddress(address1);
		// A null response becomes 999 so callers stop looking up. An empty array or missing "lat"
		// or "lon" throws JSONException, and the result stays 0.
		if (jArrayString == null) {
			result = 999; // No response, convey this to the user and not lookup any further.
		} else {
			try {
				JSONArray jArray = new JSONArray(jArrayString);
				// Only the first object of the array is used. Its "lat" and "lon" are stored as
				// integer microdegrees.
				JSONObject geoInfo = jArray.getJSONObject(0);
				double latitude = geoInfo.getDouble("lat");
				double longitude = geoInfo.getDouble("lon");
				destLat = (int) (latitude * 1E6);
				destLng = (int) (longitude * 1E6);
				result = 1;
			} catch (JSONException e) {}
		} // End max hit if.
		return result;
	}

	/**
	 * Perform search for nearby places.
	 */
	private int searchPlaces(String query) {
		int result; 

		// Let's reset the variables and start from scratch.
		TodoMaprMyTasksActivity.this.clearCoordinates();

		// Determine preference for number of locations.
		String pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("numLocations", "NA");
		// Eleven places are kept by default. A numLocations preference other than "NA" or empty
		// replaces it and must parse as an integer.
		int numChoices = 11;
		if (!pref.equals("NA") && !pref.equals("")) {
			numChoices = Integer.parseInt(pref);
		}

		String jArrayString = AppSettings.searchNearbyPlaces(query, TodoMaprMyTasksActivity.this, currentLat, currentLng);
		if (jArrayString == null) {
			result = 999; // No response, convey this to the user and not lookup any further.
		} else {
			// Handle valid results.
			result = 999;  // Default to give us a non-use value.
			try {
				JSONObject json = new JSONObject(jArrayString);
				JSONArray jArray = json.getJSONArray("results");

				// Obtain the attribution text.
				String attributionHtml = "";

				// Loop through and add the coordinates to the class for later use.
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject geoInfo = jArray.getJSONObject(i);
					double latitude = geoInfo.getJSONObject("geometry").getJSONObject("location").getDouble("lat");
					double longitude = geoInfo.getJSONObject("geometry").getJSONObject("location").getDouble("lng");
					String name = geoInfo.getString("name");
					String vicinity = geoInfo.getString("vicinity");
					String reference = geoInfo.getString("reference");
					String id = geoInfo.getString("id");

					// Get the attribution HTML from the main array.
					try {
						JSONArray attributionArray = json.getJSONArray("html_attributions"); 
						if (attributionArray.length() > 0) {
							// Grab the first element.
							attributionHtml = attributionArray.getString(0);
						}
					} catch (JSONException e) {}
					// The attribution file is cleared and rewritten on every pass. It ends up
					// holding the first html_attributions entry, or "" when there is none.
					SharedPreferences sp = getSharedPreferences("attributions", MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.clear().commit();
					editor.putString("attribute", attributionHtml);
					editor.commit();

					// Add the new coordinate.
					GeocodedCoordinates tempCoordinate = new GeocodedCoordinates(name, vicinity, latitude, longitude, reference, id);
					// Every result is parsed, but only the first numChoices are kept for the user
					// to pick from.
					if (i < numChoices) {
						TodoMaprMyTasksActivity.this.addCoordinate(tempCoordinate);  // Let user pick from the selected limit.
					}
				}
				result = 0;
			} catch (JSONException e) {}
		} // End max hit if.
		return result;
	}

	/**
	 * Add a coordinate to the list of geocoded locations.
	 */
	private void addCoordinate(GeocodedCoordinates coordinate) {
		geocodedLocations.add(coordinate);
	}

	/**
	 * Get the latitude at the specified position.
	 */
	private double getLatitudeAt(int location) {
		return geocodedLocations.get(location).getLatitude();
	}

	/**
	 * Get the longitude at the specified position.
	 */
	private double getLongitudeAt(int location) {
		return geocodedLocations.get(location).getLongitude();
	}  

	/**
	 * Make sure we clear the contents from the list.
	 */
	private void clearCoordinates() {
		geocodedLocations.clear();
	}

	/**
	 * Open a modal to allow the user to select from any geocoded locations.
	 */
	final void openLocationsMap() {
		Intent in = new Intent(TodoMaprMyTasksActivity.this, LocationsMapViewActivity.class);
		// The static list filled by searchPlaces is passed to the map. The chosen place comes back
		// under request code 6.
		in.putParcelableArrayListExtra("locationsList", TodoMaprMyTasksActivity.geocodedLocations);
		startActivityForResult(in, 6);
	}		
}
