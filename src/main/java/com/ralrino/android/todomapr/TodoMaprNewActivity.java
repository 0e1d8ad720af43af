/*
 * Builds the screen for creating a task, either as a plain titled task or, when the inMapMode
 * extra is true, as a destination resolved to coordinates. onCreate wires the views, fills the
 * autocomplete adapters from TaskDatabase and seeds dateTime from an optional "date" extra or from
 * the current clock. performLookup branches on network state and mode: a plain title goes straight
 * to saveNewTask, while a destination starts LocationLookupTask. geocodeLocation resolves input
 * either through the geocoder or through a place search that fills the static coordinatesList,
 * which showLocationsMap hands to the map screen. The picked place comes back through
 * onActivityResult and is stored by saveTask. rowId stays 0 until a task row exists and gates list
 * items, import and save, and each save schedules or cancels a reminder alarm keyed by a per-task
 * notification id.
 */
package com.ralrino.android.todomapr;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.ralrino.android.todomapr.receivers.TodoMaprAlarmReceiver;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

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

public class TodoMaprNewActivity extends SherlockListActivity {	
	/**
	 * Opened in onCreate before any query, reopened in onResume if it was closed, and closed in
	 * onDestroy.
	 */
	TaskDatabase database;
	
	TextView dateTimeView;	
	TextView alarmView;	
	TextView tagView;

	private TextView locationLabel;
	Button dateButton;
	Button timeButton;
	Button lookupButton;
	Button addToListButton;
	private Button barcodeButton;
	
	private Spinner reminderSpinner;
	private Spinner notificationSpinner;
	
	AutoCompleteTextView locationEdit;
	AutoCompleteTextView listEntryEdit;
	AutoCompleteTextView tagsEdit;	
	EditText notesEdit;
	
	LinearLayout spinnerLayoutFirst;
	LinearLayout spinnerLayoutSecond;
	LinearLayout newTaskLayout;	
	
	TextView notesView;
	TextView toDoListView;	
	
	String title;
	
	private ImageView tagsDeleteImage;
	private ImageView recurringImage;
	
	/**
	 * Holds the due time as "yyyy-MM-dd H:mm" text; isReminderInFuture and scheduleAlarm split it
	 * on "-", " " and ":", so it must keep that shape or they throw.
	 */
	String dateTime = "";
	private String phone;
	
	/**
	 * Written to the row by updateRecurring on later saves and reset to 0 when the reminder time
	 * has already passed.
	 */
	int recurrenceCount;
	int recurrenceType;
	
	/**
	 * Seed values for the date and time pickers built in onCreateDialog; month is 0-based as
	 * Calendar expects.
	 */
	int dateYear;
	int dateMonth;
	int dateDay;
	int timeHour;
	int timeMinute;
	
	/**
	 * Lead time subtracted from the due time; derived from reminderIndex at save time, and kept
	 * unchanged for any index outside 0 to 9.
	 */
	private int reminderMinutes;
	/**
	 * Read by both save methods: reminderIndex selects reminderMinutes, and notificationIndex is
	 * stored with the task and passed to the alarm receiver.
	 */
	int reminderIndex, notificationIndex;
	
	/**
	 * Taken from the intent extras; stays false when the intent carries none, which selects the
	 * plain-title flow.
	 */
	boolean inMapMode;
	
	/**
	 * True when the last save found the reminder time already past, in which case recurrence was
	 * cleared and no alarm is set.
	 */
	private boolean alarmPending;
	
	boolean analyticsEnabled;
	
	private AdView adView;
	private AdRequest adRequest;
    
    /**
     * Rebuilt in onCreate and again on each geocodeLocation call.
     */
    private Geocoder geocoder = null;
	
	private String dateString = "";
	private String vicinityName = "";	
	
	/**
	 * Zero means no task row has been created yet; insertTask replaces it with the new row id,
	 * after which updates go to that row.
	 */
	long rowId = 0;

	/**
	 * Current position in microdegrees, the degree value times one million truncated to int; -1
	 * until startLocationListener runs. Passed to the nearby place search.
	 */
	private static int currentLat = -1;
	private static int currentLng = -1;	
	
	/**
	 * Destination in microdegrees, for example 40.7128 degrees becomes 40712800. Static, so the
	 * value outlives an activity instance, which is why onCreate resets both to 0.
	 */
	static int destLat = 0;
	static int destLng = 0;	

	/**
	 * Static list filled by searchPlaces and emptied by clearCoordinates; its entries are sent to
	 * the map screen as a parcelable list.
	 */
	static ArrayList<GeocodedCoordinates> coordinatesList = new ArrayList<GeocodedCoordinates>();	
	
	private ListView listView = null;
	/**
	 * Current subtask cursor for rowId; replaced by every refreshCursor call and closed in
	 * onDestroy.
	 */
	Cursor todoCursor;
	private String[] cursorFields;
	private int[] cursorViewIds;
	private TodoListCursorAdapter listAdapter;
	
	private com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo locationInfo;

	/**
	 * Set after this instance inserts a row; later saves update that row only when it is true,
	 * otherwise they return false.
	 */
	private boolean taskSaved = false;
	/**
	 * Set only on the update path, so the first save leaves the screen open for editing details
	 * and a later save closes it.
	 */
	private boolean finishAfterSave = false;	
	
	String scanResult;
	  
	ProgressDialog progressDialog;
	
	boolean lookupCancelled = false;
	
	/**
	 * Both listeners are handed this activity so they can write back the picked date and time.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DateSetListener(this);
    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimeSetListener(this);	
    
    /**
     * Sets up ads, database, views, adapters, listeners and the initial date and time, in that
     * order; the database must be open before the autocomplete adapters and refreshCursor query
     * it.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newtask);
		
		adView = (AdView) findViewById(R.id.adView);		
		
		// The ad view is hidden when the "removeads" flag is set, otherwise a request is loaded;
		// onResume repeats the same check.
		final SharedPreferences preferences = getSharedPreferences(getPackageName() + "_preferences", Activity.MODE_PRIVATE);
        boolean adsRemoved = preferences.getBoolean("removeads", false);
        if (adsRemoved) {
            adView.setVisibility(View.GONE);
        } else {
            adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            
            adView.setVisibility(View.VISIBLE);
        }
		
		database = new TaskDatabase(this);
		database.openDatabase();
		
		dateTime = "";
		phone = "";
		
		recurrenceCount = 0;
		recurrenceType = 0;
		
		alarmPending = false;

		analyticsEnabled = AppSettings.isStatsEnabled(this);
		
		// Show the Up button in the action bar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The static destination and coordinate list are cleared here because they keep values
		// from any earlier instance of this screen.
		vicinityName = "";
		
		destLat = 0;
		destLng = 0;
		
		rowId = 0;
		clearCoordinates();
		
		AppSettings.updateWidgets(this);		

		registerForContextMenu(getListView());			

		listView = (ListView) findViewById(android.R.id.list);		
		listAdapter = new TodoListCursorAdapter(this, todoCursor, cursorFields, cursorViewIds);	

        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setAdapter(listAdapter);
		
        barcodeButton = (Button) findViewById(R.id.btnNewBarcode);
        
		spinnerLayoutFirst = (LinearLayout) findViewById(R.id.spinnerLLayout1);		
		spinnerLayoutSecond = (LinearLayout) findViewById(R.id.spinnerLLayout2);
		newTaskLayout = (LinearLayout) findViewById(R.id.newtaskLLayout01);
		notesEdit = (EditText) findViewById(R.id.txtNotes);		
		locationEdit = (AutoCompleteTextView) findViewById(R.id.txtLocation);

		locationEdit.setTextSize(16);
		listEntryEdit = (AutoCompleteTextView) findViewById(R.id.txtTodoListEntry);
		listEntryEdit.setTextSize(16);
		listEntryEdit.setHint(getResources().getString(R.string.AddListItem));

		locationLabel = (TextView) findViewById(R.id.txtViewLocation);
		locationLabel.setTextSize(16);
		dateTimeView = (TextView) findViewById(R.id.txtViewDateTime);
		dateTimeView.setTextSize(16);
		alarmView = (TextView) findViewById(R.id.txtViewAlarm);
		alarmView.setTextSize(16);
		tagView = (TextView) findViewById(R.id.txtViewTag);
		tagView.setTextSize(16);
		tagsEdit = (AutoCompleteTextView) findViewById(R.id.txtViewTags);
		tagsEdit.setTextSize(16);
		notesView = (TextView) findViewById(R.id.txtViewNotes);
		notesView.setTextSize(16);
		toDoListView = (TextView) findViewById(R.id.txtViewToDoList);
		toDoListView.setTextSize(16);

		lookupButton = (Button) findViewById(R.id.btnLookup);
		lookupButton.setTextSize(20);
		addToListButton = (Button) findViewById(R.id.btnAddToList);
		addToListButton.setTextSize(14);
		
        dateButton = (Button) findViewById(R.id.btnTodoDate);
        dateButton.setTextSize(12);
        timeButton = (Button) findViewById(R.id.btnTodoTime);
        timeButton.setTextSize(12); 
        
        reminderSpinner = (Spinner) findViewById(R.id.spinReminder);
        notificationSpinner = (Spinner) findViewById(R.id.spinNotification);
		
        tagsDeleteImage = (ImageView) findViewById(R.id.imgTagsDelete);
        recurringImage = (ImageView) findViewById(R.id.imgRecurring);
        
        String[] subitems = database.getSublistItems();
        ArrayAdapter<String> subitemsAdapter = new ArrayAdapter<String>(this, R.layout.autocomplete_list_item, subitems);
        listEntryEdit.setAdapter(subitemsAdapter);        
        
        loadTagSuggestions();
		
		refreshCursor();
		
		geocoder = new Geocoder(this, Locale.getDefault());
		
		startLocationListener();
		
		// A random example name is used as the hint; US locale draws from the longer example list,
		// any other locale from the short one.
		if (Locale.getDefault().equals(Locale.US)) {
    		locationEdit.setHint(ExampleData.exampleNames[pickRandomHintIndex()]);
    	} else {
			locationEdit.setHint(ExampleData.shortExampleNames[pickRandomHintIndex()]);
    	}		
		
        String[] locations = database.getLocationNames();
        ArrayAdapter<String> locationsAdapter = new ArrayAdapter<String>(this, R.layout.autocomplete_list_item, locations);
        locationEdit.setAdapter(locationsAdapter);			
		
		// "date" is expected as "yyyy-MM-dd" text; without it the current date is used.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {			
			dateString = extras.getString("date");
			inMapMode = extras.getBoolean("inMapMode");		
		}
		
		// In plain-title mode the random hint set above is replaced by the fixed title prompt.
		if (!inMapMode) {			
			locationEdit.setHint(getResources().getString(R.string.EnterTaskTitle));
			locationLabel.setText(getResources().getString(R.string.TitleRequired));
		} else {
	    	if (Locale.getDefault().equals(Locale.US)) {
	    		locationEdit.setHint(ExampleData.exampleNames[pickRandomHintIndex()]);
	    	} else {
				locationEdit.setHint(ExampleData.shortExampleNames[pickRandomHintIndex()]);
	    	}		
			locationLabel.setText(getResources().getString(R.string.DestinationRequired));			
		}   		    	
		
		Calendar calendar = Calendar.getInstance();

		// With a date extra, the picked date is combined with the current time of day; the time
		// button shows 12-hour text while dateTime keeps the 24-hour hour.
		if (dateString != null && !dateString.equals("")) {
			String minuteString = "";
			int currentHour;
			String amPM = "AM";
			
			// Minutes under 10 are padded so 7 shows as "07".
			if (calendar.get(Calendar.MINUTE) < 10) {
				int currentMinutes = calendar.get(Calendar.MINUTE);
				minuteString = AppSettings.padTwoDigits(currentMinutes);
			} else {
				minuteString = String.valueOf(calendar.get(Calendar.MINUTE));
			}

			int hour = calendar.get(Calendar.HOUR_OF_DAY);

			if (hour >= 12) {
				amPM = "PM";
			}

			currentHour = calendar.get(Calendar.HOUR_OF_DAY);

			// Converts to 12-hour clock: hour 0 shows as 12, 12 stays 12 with PM, 14 becomes 2, so
			// 14:07 shows "2:07 PM".
			if (currentHour == 0) {
				currentHour = 12;
			} else if (currentHour > 12) {
				currentHour = currentHour % 12;
			}			
			
			Calendar dateCalendar = Calendar.getInstance();			
			String[] dateParts = dateString.split("-");
			
			// Calendar months start at 0, so month text "03" becomes 2.
			dateCalendar.set(Integer.parseInt(dateParts[0]), Integer.parseInt(dateParts[1]) - 1, Integer.parseInt(dateParts[2]));
			
			dateButton.setText(String.format("%ta, %tb %td, %tY", dateCalendar, dateCalendar, dateCalendar, dateCalendar));
			timeButton.setText(new StringBuilder().append(currentHour).append(":").append(minuteString).append(" ").append(amPM));

			dateYear = Integer.parseInt(dateParts[0]);
			dateMonth = Integer.parseInt(dateParts[1]) - 1;
			dateDay = Integer.parseInt(dateParts[2]);
			timeHour = calendar.get(Calendar.HOUR_OF_DAY);
			timeMinute = calendar.get(Calendar.MINUTE);

			// The hour here is not zero padded, so 9:05 gives "... 9:05"; the parsers use
			// Integer.parseInt and accept either form.
			dateTime = new StringBuilder().append(dateString).append(" ").append(
					calendar.get(Calendar.HOUR_OF_DAY)).append(":").append(
					AppSettings.padTwoDigits(timeMinute)).toString();
		} else {			
            // Without a date extra, everything is taken from the same Calendar instance so date,
            // time and dateTime agree.
            dateTime = String.format("%tY-%tm-%td %tH:%tM", calendar, calendar, calendar, calendar, calendar);            
            dateButton.setText(String.format("%ta, %tb %td, %tY", calendar, calendar, calendar, calendar));
            timeButton.setText(String.format("%tl:%tM %Tp", calendar, calendar, calendar));            

            dateYear = calendar.get(Calendar.YEAR);
			dateMonth = calendar.get(Calendar.MONTH);
			dateDay = calendar.get(Calendar.DAY_OF_MONTH);
			timeHour = calendar.get(Calendar.HOUR_OF_DAY);
			timeMinute = calendar.get(Calendar.MINUTE);
		}
		
		// Each listener receives this activity so it can call back into methods such as
		// performLookup, addListItem and the save methods.
		tagsDeleteImage.setOnClickListener(new SaveTaskClickListener(this));
		recurringImage.setOnClickListener(new RecurrenceDialogListener(this));
		
		locationEdit.setOnKeyListener(new EnterSubmitKeyListener(this));
		
		lookupButton.setOnClickListener(new AddTitleClickListener(this));
		listEntryEdit.setOnKeyListener(new EnterQueryKeyListener(this));
		addToListButton.setOnClickListener(new NewTaskSearchClickListener(this));		
		
		// The reminder spinner entries come from R.array.reminder_array; their positions 0 to 9
		// map to the minute values in the save methods.
		ArrayAdapter<CharSequence> reminderAdapter = ArrayAdapter.createFromResource(this, R.array.reminder_array, R.layout.myspinnertext);		
		reminderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		
		reminderSpinner.setAdapter(reminderAdapter);
		
		ArrayAdapter<CharSequence> notificationAdapter = ArrayAdapter.createFromResource(this, R.array.notification_array, R.layout.myspinnertext);		
		notificationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		
		notificationSpinner.setAdapter(notificationAdapter);
		// The notification spinner starts at the type stored in app settings.
		notificationSpinner.setSelection(AppSettings.getNotificationType(this));		
		
		reminderSpinner.setOnItemSelectedListener(new FirstSpinnerSelectionListener(this));
		notificationSpinner.setOnItemSelectedListener(new SecondSpinnerSelectionListener(this));
		
		timeButton.setOnClickListener(new ShowDialogClickListener(this));		
		dateButton.setOnClickListener(new OpenDialogClickListener(this));		
		
		// The barcode button may be absent from the layout, so the null check avoids a crash.
		if (barcodeButton != null) {
			barcodeButton.setOnClickListener(new NewTaskBarcodeClickListener(this));
		}	
	}

	/**
	 * Reloads tag titles from the database into the tags field's autocomplete; call again after
	 * inserting a tag to see it offered.
	 */
	final void loadTagSuggestions() {
		String[] tags = database.getTagTitles();	
        ArrayAdapter<String> tagsAdapter = new ArrayAdapter<String>(this, R.layout.autocomplete_list_item, tags);
        tagsEdit.setAdapter(tagsAdapter);       
	}
	
	/**
	 * Adds the typed entry as a subtask of the current task. It needs a saved task (rowId not 0),
	 * a non-empty entry and no existing subtask with that title, and shows a toast for each failed
	 * check. On success it records the entry in the sublist history, inserts, clears the field,
	 * requeries and resizes the list to fit its rows.
	 */
	final void addListItem() {
        if (rowId != 0) {    		        	
        	if (!listEntryEdit.getText().toString().equals("")) {
        		if (database.hasSubtaskTitled(rowId, listEntryEdit.getText().toString())) {
        			Toast.makeText(this, getResources().getString(R.string.NewItemExists), Toast.LENGTH_SHORT).show();
        		} else {
	        		saveListItemHistory();

	        		if (analyticsEnabled) {
		    			com.a.a.e.a("New - AddItem - Success");
		    		}
	        		
        			database.insertSubtask(rowId, listEntryEdit.getText().toString());
		    		
        			listEntryEdit.setText("");
		    			
        			refreshCursor();        			

        			AppSettings.setListViewHeightBasedOnChildren(getListView());	        			
        		}	        		
        	} else {
        		Toast.makeText(this, getResources().getString(R.string.NewEnterItem), Toast.LENGTH_SHORT).show();
        	}
        } else {
        	Toast.makeText(this, getResources().getString(R.string.NewPerformLookupFirst), Toast.LENGTH_SHORT).show();
        }   
	}
	
	/**
	 * Same checks and insert as addListItem but for a title passed in, recording it in the sublist
	 * history directly instead of reading the entry field.
	 */
	void addItem(String inputTitle) {
        if (rowId != 0) {        	
        	if (!inputTitle.equals("")) {
        		if (database.hasSubtaskTitled(rowId, inputTitle)) {
        			Toast.makeText(this, getResources().getString(R.string.NewItemExists), Toast.LENGTH_SHORT).show();
        		} else {
	        		if (!database.hasSublistItem(inputTitle)) {
	        			database.insertSublistItem(inputTitle);
	        		}
	        		database.insertSubtask(rowId, inputTitle);		    		
        			listEntryEdit.setText("");		    			
        			refreshCursor();        			
        			AppSettings.setListViewHeightBasedOnChildren(getListView());
        		}	        		
        	} else {
        		Toast.makeText(this, getResources().getString(R.string.NewEnterItem), Toast.LENGTH_SHORT).show();
        	}
        } else {
        	Toast.makeText(this, getResources().getString(R.string.NewPerformLookupFirst), Toast.LENGTH_SHORT).show();
        }   		
	}
	
	/**
	 * Handles the main add button. Online with a title and no row yet: map mode stores the text in
	 * location history, shows a cancelable progress dialog and starts the background lookup, while
	 * plain mode saves the task at once. Online with a row already saved, it restarts this screen
	 * with the same intent. Offline, map mode asks through the no-network dialog and plain mode
	 * still saves; offline with a saved row nothing happens.
	 */
	final void performLookup() {
		lookupCancelled = false;
		
		if (isNetworkAvailable()) {
			if (!locationEdit.getText().toString().equals("")) {					
				if (rowId == 0) {		
					if (inMapMode) {
						saveLocationHistory();
							
						progressDialog = ProgressDialog.show(TodoMaprNewActivity.this, getResources().getString(R.string.AddressLookup),	    				    						    
								getResources().getString(R.string.LookingUpAddresses), true, true);
						
						// The address lookup runs in a background task
				        LocationLookupTask updateTask = new LocationLookupTask(TodoMaprNewActivity.this); 
				        // The task receives an empty argument array; everything it needs comes
				        // from the activity it was given.
				        updateTask.execute(new String[] {});						
					} else {
						if (!locationEdit.getText().toString().equals("")) {
							saveNewTask(locationEdit.getText().toString());
							
							Toast.makeText(this, getResources().getString(R.string.NewTaskSavedEditDetails), Toast.LENGTH_SHORT).show();
						} else {
			    			Toast.makeText(this, getResources().getString(R.string.PleaseEnterTaskTitle), Toast.LENGTH_SHORT).show();		    			
						}						
					}					
				} else {
					if (analyticsEnabled) {
						com.a.a.e.a("New - Add - DestExists");
					}					
					
	    			Toast.makeText(this, getResources().getString(R.string.NewDestExistsForDate), Toast.LENGTH_SHORT).show();

	    			// finish followed by startActivity with the same intent reopens a fresh copy
	    			// of this screen, whose onCreate resets rowId and the static destination.
	    			Intent intent = getIntent();
	    			finish();
	    			startActivity(intent);
				}									
			} else {
				if (inMapMode) {
					Toast.makeText(this, getResources().getString(R.string.PleaseEnterDestination), Toast.LENGTH_SHORT).show();
				} else {
	    			Toast.makeText(this, getResources().getString(R.string.PleaseEnterTaskTitle), Toast.LENGTH_SHORT).show();					
				}
			}
		} else {
			if (!locationEdit.getText().toString().equals("")) {
				if (rowId == 0) {
					if (inMapMode) {
						if (!locationEdit.getText().toString().equals("")) {			    			
			    			showConfirmDialog(locationEdit.getText().toString(), false);	        			
						} else {
			    			Toast.makeText(this, getResources().getString(R.string.PleaseEnterDestination), Toast.LENGTH_SHORT).show();		    			
						}						
					} else {
						if (!locationEdit.getText().toString().equals("")) {
							saveNewTask(locationEdit.getText().toString());

							Toast.makeText(this, getResources().getString(R.string.NewTaskSavedEditDetails), Toast.LENGTH_SHORT).show();
						} else {
			    			Toast.makeText(this, getResources().getString(R.string.PleaseEnterTaskTitle), Toast.LENGTH_SHORT).show();		    			
						}						
					}						
				}
			} else {
				if (inMapMode) {
					Toast.makeText(this, getResources().getString(R.string.PleaseEnterDestination), Toast.LENGTH_SHORT).show();
				} else {
	    			Toast.makeText(this, getResources().getString(R.string.PleaseEnterTaskTitle), Toast.LENGTH_SHORT).show();					
				}				
			}
		}
	}

	/**
	 * Builds the long-press menu for a subtask: id 1 deletes, id 2 toggles completion, with the
	 * label picked from the row's current completed state.
	 */
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);  
        
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        
        menu.add(0, 1, 2, getResources().getString(R.string.DeleteListItem));
        
        if (database.isCompleted(info.id)) {
        	menu.add(0, 2, 3, getResources().getString(R.string.MarkUncompleted));
        } else {
        	menu.add(0, 2, 3, getResources().getString(R.string.MarkCompleted));
        }    
    }

	/**
	 * info.id is the subtask row id from the adapter. Delete asks for confirmation first and the
	 * listener does the removal; the toggle writes at once and requeries.
	 */
	@Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		switch (item.getItemId()) {
            case 1:
            	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        		builder.setMessage(getResources().getString(R.string.DeleteListItemQuestion))
        				.setCancelable(true)
        				.setPositiveButton(getResources().getString(R.string.Yes), new RemoveTaskConfirmListener(this, info))
        				.setNegativeButton(getResources().getString(R.string.No), new CancelNewTaskListener(this));
        		builder.show();

            	return true;
                
            case 2:  
            	if (database.isCompleted(info.id)) {
            		database.markMapOnly(info.id);        		
        		} else {
        			database.markCompleted(info.id);
        		}           	
            	
            	refreshCursor();
            	
            	return true;
            	
            default:
                return super.onContextItemSelected(item);
        }
    }    
	
	/**
	 * Inflates the action bar menu; returning true makes it show.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.newtask_menu, menu);

		return true;
	}

	/**
	 * Home closes the screen. Import needs a saved task and opens the list picker with request
	 * code 8, handled in onActivityResult. Leaving for the task list asks first when the title
	 * field is not empty. Save calls saveTask in map mode and saveNewTask otherwise, and only once
	 * a row exists.
	 */
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {		
		if (item.getItemId() == android.R.id.home) {
			finish();

			return true;
		} else if (item.getItemId() == R.id.newtask_menu_importlist) {
			if (rowId != 0) {
				Intent i = new Intent(this, TodoMaprMyListsActivity.class);				
				i.putExtra("import", true);				
				startActivityForResult(i, 8);					
			} else {				
				Toast.makeText(this, getResources().getString(R.string.NewAddTaskFirst), Toast.LENGTH_SHORT).show();
			}

			return true;
		} else if (item.getItemId() == R.id.newtask_menu_mylists) {
			Intent intent = new Intent(this, TodoMaprMyListsActivity.class);			
			startActivity(intent);
			
			return true;
		} else if (item.getItemId() == R.id.newtask_menu_video_help) {
			Intent intent = new Intent(this, TodoMaprVideoHelp.class);
			intent.putExtra("activity", "Add Task");
			startActivity(intent);
			
			return true;			
		} else if (item.getItemId() == R.id.newtask_menu_mytasks) {			
			if (!locationEdit.getText().toString().equals("")) {
		        AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getResources().getString(R.string.NewExitWithoutSaving))
		    			.setCancelable(true)
		    			.setPositiveButton(getResources().getString(R.string.Yes), new NewTaskOpenMyTasksListener(this))
		    			.setNegativeButton(getResources().getString(R.string.No), new DismissNewTaskListener(this));
		    	builder.show();
			} else {
				Intent i = new Intent(this, TodoMaprMyTasksActivity.class);
				startActivity(i);
			}
			
			return true;
		} else if (item.getItemId() == R.id.newtask_menu_save) { 		
			if (rowId != 0) {											
				if (inMapMode) {
					saveTask();	
				} else {
					saveNewTask(locationEdit.getText().toString());
				}							
			} else {
				if (inMapMode) {
					Toast.makeText(this, getResources().getString(R.string.NewPerformLookupFirst), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, getResources().getString(R.string.EnterTaskTitle), Toast.LENGTH_SHORT).show();
				}
			}
			
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}	
	
    /**
     * Toggles a subtask's completed flag from the cursor row at the clicked position and updates
     * the checkbox at once, then requeries so the list matches the database.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {        
    	todoCursor.moveToPosition(position);
    	CheckBox checkbox = (CheckBox) v.findViewById(R.id.todolistRowCheckbox);
    	
    	if (todoCursor.getInt(todoCursor.getColumnIndexOrThrow("completed")) == 1) {
    		database.markMapOnly(id);
    		
    		checkbox.setChecked(false);
    		checkbox.setButtonDrawable(R.drawable.checkbox_unchecked);    		
    	} else {
    		database.markCompleted(id);
    		
    		checkbox.setChecked(true);
    		checkbox.setButtonDrawable(R.drawable.checkbox_checked);
    	}    	
    	
    	refreshCursor();        
    }	
	
	/**
	 * Requeries subtasks of rowId and either creates the adapter or swaps its cursor and columns,
	 * then notifies the list. The single column "title" is bound to the row title view.
	 */
	final void refreshCursor() {
		todoCursor = database.getSubtasks(rowId);
		
		cursorFields = new String[] { "title" };
		
		cursorViewIds = new int[] { R.id.todolistRowTitle };
		
        if (listAdapter == null) {        
            listAdapter = new TodoListCursorAdapter(this, todoCursor, cursorFields, cursorViewIds);
        } else {
            listAdapter.changeCursorAndColumns(todoCursor, cursorFields, cursorViewIds);
            listAdapter.notifyDataSetChanged();        	
        }		
	}
	
    /**
     * Dialog id 0 is the date picker and id 1 the 12-hour time picker, both seeded from the stored
     * date and time fields; other ids give no dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                return new DatePickerDialog(this, dateSetListener, dateYear, dateMonth, dateDay);
            case 1:
                return new TimePickerDialog(this, timeSetListener, timeHour, timeMinute, false);
        }
        return null;
    }
    
	/**
	 * Saves a map-mode task and returns true when a row was inserted or updated. The first save
	 * inserts only if no task exists at the destination on the same date; a later save updates the
	 * row only if this instance inserted it. False means nothing was written, such as a duplicate
	 * destination on that date. After a write, the reminder alarm is scheduled or cancelled from
	 * the due time.
	 */
	final boolean saveTask() {
		// Spinner position to lead minutes: 0 to 9 give 5, 10, 15, 30, 45, 60, 120, 240, 360 and
		// 720.
		switch(reminderIndex) {
			case 0:
				reminderMinutes = 5;
				break;
			case 1:
				reminderMinutes = 10;
				break;
			case 2:
				reminderMinutes = 15;
				break;
			case 3:
				reminderMinutes =  30;
				break;
			case 4:
				reminderMinutes = 45;
				break;				
			case 5:
				reminderMinutes = 60;
				break;
			case 6:
				reminderMinutes = 120;
				break;
			case 7:
				reminderMinutes = 240;
				break;
			case 8:
				reminderMinutes = 360;
				break;
			case 9:
				reminderMinutes = 720;
				break;
		}	
		
		// Trailing and leading whitespace is stripped in two passes, written back to the fields so
		// the saved text and the screen agree.
		notesEdit.setText(notesEdit.getText().toString().replaceAll("\\s+$", ""));
		notesEdit.setText(notesEdit.getText().toString().replaceAll("^\\s+", ""));
		locationEdit.setText(locationEdit.getText().toString().replaceAll("\\s+$", ""));
		locationEdit.setText(locationEdit.getText().toString().replaceAll("^\\s+", ""));

		vicinityName = vicinityName.replaceAll("\\s+$", "");
		vicinityName = vicinityName.replaceAll("^\\s+", "");

		// A picked place's shortened vicinity replaces whatever is in the location field.
		if (!vicinityName.equals("")) {
			locationEdit.setText(vicinityName);
		}

		// The first piece is the date part, used to detect a task already at these coordinates on
		// the same day.
		String[] datetimePieces = dateTime.split(" ");

		String tags = tagsEdit.getText().toString();		
		// A new tag string is stored so it appears in later tag suggestions.
		if (!tags.equals("") && !database.hasTag(tags)) {			
			database.insertTag(tags);
		}

		// The insert needs both conditions, so a matching destination on the same date blocks a
		// second insert even before any row exists.
		if (!database.hasTaskAtCoordsOnDate(destLat, destLng, datetimePieces[0]) && rowId == 0) {
			rowId = database.insertTask(dateTime, title, notesEdit.getText().toString(), 
					phone, locationEdit.getText().toString(), reminderMinutes, notificationIndex, tags, 0, 1, destLat, destLng);			
			
			taskSaved = true;	
		} else {
			// Later saves update the existing row. If the reminder being saved is already past,
			// recurrence is switched off and the user is told.
			if (rowId != 0) {
				if (taskSaved) {
					alarmPending = !isReminderInFuture();
					if (alarmPending) {
						recurrenceCount = 0;
				    	recurrenceType = 0;
					}
					
					database.updateTaskReminder(rowId, dateTime, notesEdit.getText().toString(), reminderMinutes, notificationIndex, tags);
					database.updateRecurring(rowId, recurrenceCount, recurrenceType);			
					
					Toast.makeText(TodoMaprNewActivity.this, getResources().getString(R.string.TaskSavedSuccessfully), Toast.LENGTH_SHORT).show();
					
					if (alarmPending)
						Toast.makeText(TodoMaprNewActivity.this, getResources().getString(R.string.RecurringDisabled), Toast.LENGTH_SHORT).show();
					
					finishAfterSave = true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
		
		if (isReminderInFuture()) {
			// An existing notification id is reused so the new alarm replaces the old one; 0 means
			// none, and a new id one above the current maximum is taken.
			int notificationId = database.getNotificationId(rowId);
			
			if (notificationId == 0) {
				notificationId = database.getMaxNotificationId() + 1;
			}
			
			database.setNotificationId(notificationId, rowId);
			scheduleAlarm(notificationId);
			
			alarmPending = false;
		} else {
			// A reminder time that has passed cancels any existing alarm and frees the id.
			// alarmPending is set again from the reminder on the next save.
			int notificationId = database.getNotificationId(rowId);
			AppSettings.cancelReminder(notificationId, rowId, database, this);
			
			alarmPending = true;
			database.clearNotificationId(notificationId);			
		}
		
		if (finishAfterSave) 
			finish();
        
		AppSettings.updateWidgets(this);
        
        return true;
	}
	
	/**
	 * Saves a plain-title task and returns true when a row was inserted or updated. It first
	 * reveals the detail fields and relabels the entry as "Title". With no row it always inserts,
	 * since there are no coordinates to check; otherwise it follows the same update, alarm and
	 * close rules as saveTask.
	 */
	boolean saveNewTask(String inputTitle) {
		title = inputTitle;
		dateTimeView.setVisibility(View.VISIBLE);				
		dateButton.setVisibility(View.VISIBLE);				
		alarmView.setVisibility(View.VISIBLE);
		spinnerLayoutFirst.setVisibility(View.VISIBLE);				
		spinnerLayoutSecond.setVisibility(View.VISIBLE);				
		tagView.setVisibility(View.VISIBLE);				
		tagsEdit.setVisibility(View.VISIBLE);				
		notesView.setVisibility(View.VISIBLE);				
		notesEdit.setVisibility(View.VISIBLE);				
		toDoListView.setVisibility(View.VISIBLE);				
		addToListButton.setVisibility(View.VISIBLE);				
		listEntryEdit.setVisibility(View.VISIBLE);				
		lookupButton.setVisibility(View.GONE);					
		newTaskLayout.setVisibility(View.VISIBLE);				
		
		locationLabel.setText("Title");			
				
		switch(reminderIndex) {
		case 0:
			reminderMinutes = 5;
			break;
		case 1:
			reminderMinutes = 10;
			break;
		case 2:
			reminderMinutes = 15;
			break;
		case 3:
			reminderMinutes =  30;
			break;
		case 4:
			reminderMinutes = 45;
			break;				
		case 5:
			reminderMinutes = 60;
			break;
		case 6:
			reminderMinutes = 120;
			break;
		case 7:
			reminderMinutes = 240;
			break;
		case 8:
			reminderMinutes = 360;
			break;
		case 9:
			reminderMinutes = 720;
			break;
		}	
		
		notesEdit.setText(notesEdit.getText().toString().replaceAll("\\s+$", ""));
		notesEdit.setText(notesEdit.getText().toString().replaceAll("^\\s+", ""));

		locationEdit.setText(inputTitle.replaceAll("\\s+$", ""));
		locationEdit.setText(locationEdit.getText().toString().replaceAll("^\\s+", ""));
		
		String tags = tagsEdit.getText().toString();		
		if (!tags.equals("") && !database.hasTag(tags)) {			
			database.insertTag(tags);
		}
		
		// Location, phone and coordinates are stored empty or 0 because a plain-title task has no
		// destination.
		if (rowId == 0) {
			rowId = database.insertTask(dateTime, inputTitle, notesEdit.getText().toString(),
					"", "", reminderMinutes, notificationIndex, tags, 0, 0, 0, 0);
			
			taskSaved = true;
		} else {
			if (rowId != 0) {				
				if (taskSaved) {
					alarmPending = !isReminderInFuture();
					if (alarmPending) {
						recurrenceCount = 0;
				    	recurrenceType = 0;
					}
					
					database.updateTaskReminder(rowId, dateTime, notesEdit.getText().toString(), reminderMinutes, notificationIndex, tags);
					database.updateRecurring(rowId, recurrenceCount, recurrenceType);			
					
					Toast.makeText(TodoMaprNewActivity.this, getResources().getString(R.string.TaskSavedSuccessfully), Toast.LENGTH_SHORT).show();

					if (alarmPending)
						Toast.makeText(TodoMaprNewActivity.this, getResources().getString(R.string.RecurringDisabled), Toast.LENGTH_SHORT).show();
					
					finishAfterSave = true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
		
		// Same alarm handling as saveTask: reuse or allocate the notification id and schedule, or
		// cancel and free it when the reminder time is past.
		if (isReminderInFuture()) {
			int notificationId = database.getNotificationId(rowId);
			
			if (notificationId == 0) {
				notificationId = database.getMaxNotificationId() + 1;
			}
			
			database.setNotificationId(notificationId, rowId);
			scheduleAlarm(notificationId);
			
			alarmPending = false;
		} else {
			int notificationId = database.getNotificationId(rowId);
			AppSettings.cancelReminder(notificationId, rowId, database, this);
			
			alarmPending = true;
			database.clearNotificationId(notificationId);			
		}
		
		if (finishAfterSave) 
			finish();
		
		AppSettings.updateWidgets(this);
        
        return true;
	}

	/**
	 * Builds the reminder moment as dateTime minus reminderMinutes and compares it with now. For a
	 * task due at 18:00 with a 30 minute lead the reminder is 17:30; at 17:40 this returns false,
	 * at 17:00 true. Calendar.compareTo gives 1 only when the reminder is later than now.
	 */
	private boolean isReminderInFuture() {
		Calendar currentCalendar = Calendar.getInstance();
		Calendar reminderCalendar = Calendar.getInstance();
		
		// Splitting on "-" gives year, month and "day time"; the last piece is split again on
		// space and then on ":".
		String[] dateFirstPieces = dateTime.split("-");
		String[] dateParts = dateFirstPieces[2].split(" ");
		String[] timeParts = dateParts[1].split(":");
		
		reminderCalendar.set(Integer.parseInt(dateFirstPieces[0]), Integer.parseInt(dateFirstPieces[1]) - 1, Integer.parseInt(dateParts[0]),
				Integer.parseInt(timeParts[0]), Integer.parseInt(timeParts[1]));		
		reminderCalendar.add(Calendar.MINUTE, -reminderMinutes);		
		
		return (reminderCalendar.compareTo(currentCalendar) == 1 ? true : false);
	}	
	
	/**
	 * Web geocoding fallback. Returns 999 when the service gives no response, 1 after setting
	 * destLat and destLng from the first result's "lat" and "lon", and 0 when parsing fails, which
	 * includes an empty result array.
	 */
	private int lookupCoordinates(String cleanedLocation) {
		int result = 0;
		
		String json = AppSettings.geocodeAddress(cleanedLocation);
		
		if (json == null) {
			return 999;
		}
		
		try {
            JSONObject jsonObject = new JSONArray(json).getJSONObject(0);

            double lat = jsonObject.getDouble("lat");
            double lng = jsonObject.getDouble("lon");

            destLat = (int) (lat * 1E6);
			destLng = (int) (lng * 1E6);

			result = 1;
        } catch (JSONException e) {           
            result = 0;
        }	        	
		
		return result;
	}

	/**
	 * Searches places near the current position and fills coordinatesList. The count kept comes
	 * from the "numLocations" preference, or 11 when it is unset or empty; for example with 11 and
	 * 20 results, results 0 to 10 are kept. Returns 0 after parsing, even with no results, and 999
	 * on no response or a parse error.
	 */
	private int searchPlaces(String cleanedLocation) {
		int result = 999;
		
		clearCoordinates();
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		String preference = preferences.getString("numLocations", "NA");
		
		int numLocations = 0;
		
		if (!preference.equals("NA") && !preference.equals("")) {
			numLocations = Integer.parseInt(preference);								
		} else {
			numLocations = 11;
		}
		
		String json = AppSettings.searchNearbyPlaces(cleanedLocation, this, currentLat, currentLng);
		
		if (json == null) {
			return 999;
		}
		
		try {				
			JSONObject jsonObject = new JSONObject(json);			
			JSONArray jsonArray = jsonObject.getJSONArray("results");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject place = jsonArray.getJSONObject(i);
				
				double lat = place.getJSONObject("geometry").getJSONObject("location").getDouble("lat");
				double lng = place.getJSONObject("geometry").getJSONObject("location").getDouble("lng");
				String name = place.getString("name");
				String vicinity = place.getString("vicinity");
				String reference = place.getString("reference");
				String id = place.getString("id");
				String referencesToLocations = "";
				
				// The attribution text is optional; when it is absent the empty default is stored.
				try {
					JSONArray htmlAttributions = jsonObject.getJSONArray("html_attributions");

					if (htmlAttributions.length() > 0) {
						referencesToLocations = htmlAttributions.getString(0);
					}
				} catch (JSONException e) {}
				
				// The "attributions" preferences are cleared and rewritten on every result, so
				// only the last written value remains.
				SharedPreferences prefsx = getSharedPreferences("attributions", Activity.MODE_PRIVATE);
				SharedPreferences.Editor ed = prefsx.edit();
				ed.clear().commit();
				ed.putString("attribute", referencesToLocations);
				ed.commit();

				GeocodedCoordinates coordinates = new GeocodedCoordinates(name, vicinity, lat, lng, reference, id);
				
				if (i < numLocations) {
					addCoordinate(coordinates);
				}
			}			
			
			result = 0;
		} catch (JSONException e) {			
			result = 999;
		}
		
		return result;
	}

	private void addCoordinate(GeocodedCoordinates coordinates) {
		coordinatesList.add(coordinates);
	}
	 
	private double latitudeAt(int i) {
		return coordinatesList.get(i).getLatitude();
	}

	private double longitudeAt(int i) {
		return coordinatesList.get(i).getLongitude();
	}

	private void clearCoordinates() {
		coordinatesList.clear();
	}	
	
	/**
	 * Resolves the location field to coordinates and returns a status: 5 for empty input, 1 when
	 * an address set destLat and destLng, 0 when nothing was found, 999 when a service gave no
	 * usable response, 3 when several places were put in coordinatesList, and 4 when exactly one
	 * place set the destination.
	 */
	final int geocodeLocation() {
		int numberToReturn = 0;
		
		locationEdit = (AutoCompleteTextView) findViewById(R.id.txtLocation);
		geocoder = new Geocoder(this, Locale.getDefault());

		if (!locationEdit.getText().toString().equals("")) {
			String buildingNumber = "";
			Pattern p = Pattern.compile("(\\d{1,})");
			
			// Apostrophes are dropped and " & " or " and " become a single space before matching
			// and lookup.
			String inputString = locationEdit.getText().toString().replaceAll("\\'", "");
			inputString = inputString.replaceAll(" & ", " ");
			inputString = inputString.replaceAll(" and ", " ");
			
			Matcher m = p.matcher(inputString);

			// Keeps the last run of digits; any digit at all sends the text to the address
			// geocoder, so "12 Main St" goes there and "Cafe" goes to the place search.
			while (m.find()) {
				buildingNumber = m.group(0);
			}									
				
			// Input containing a number goes to the geocoder, anything else is searched as a place name
			if (!buildingNumber.equals(null) && !buildingNumber.equals("")) {											
				try {
					// An empty list makes get(0) throw IndexOutOfBoundsException, which is
					// reported as 0.
					List<Address> addresses = geocoder.getFromLocationName(inputString, 1);

					Address address = null;

					if (addresses != null) {
						address = addresses.get(0);
						
						destLat = (int) (address.getLatitude() * 1e6);
						destLng = (int) (address.getLongitude() * 1e6);											

						numberToReturn = 1;
					} else {
						numberToReturn = 0;
					}
				} catch (IOException e) {
					// Fall back to the web geocoder
					numberToReturn = lookupCoordinates(inputString);					
					
					if (numberToReturn == 999) {
						numberToReturn = 999;
					} else if (numberToReturn == 0) {						
						numberToReturn = 0;
					} else {						
						numberToReturn = 1;
					}	        			
				} catch (IndexOutOfBoundsException e) {
					numberToReturn = 0;
				}				
			} else {										
				// A search with no results leaves the list empty, so latitudeAt(0) throws
				// IndexOutOfBoundsException and the result is 0.
				try {
					numberToReturn = searchPlaces(inputString);
					
					if (numberToReturn == 999) {	
						numberToReturn = 999;
					} else if (coordinatesList.size() > 1) {
						numberToReturn = 3;
					} else {
						destLat = (int) (latitudeAt(0) * 1e6);
						destLng = (int) (longitudeAt(0) * 1e6);
						
						numberToReturn = 4;
					}
				} catch (IndexOutOfBoundsException e) {
					numberToReturn = 0;
				} 				
			}
		} else {
			numberToReturn = 5;
		}		
		
		return numberToReturn;
	}	

	@SuppressWarnings("deprecation")
	private void scheduleAlarm(int notificationId) {
		Calendar reminder = Calendar.getInstance();
		
		String[] dateFirstPieces = dateTime.split("-");
		String[] dateParts = dateFirstPieces[2].split(" ");
		String[] timeParts = dateParts[1].split(":");
		
		reminder.set(Integer.parseInt(dateFirstPieces[0]), Integer.parseInt(dateFirstPieces[1]) - 1, Integer.parseInt(dateParts[0]),
				Integer.parseInt(timeParts[0]), Integer.parseInt(timeParts[1]));
		reminder.add(Calendar.MINUTE, -reminderMinutes);

		Intent alarmIntent = new Intent(this, TodoMaprAlarmReceiver.class);		
		
		alarmIntent.putExtra("title", title);
		alarmIntent.putExtra("location", locationEdit.getText().toString());
		alarmIntent.putExtra("notification", notificationIndex);
		alarmIntent.putExtra("notificationId", notificationId);
		
		PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(this, notificationId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);	
		AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, reminder.getTimeInMillis(), alarmPendingIntent);
	}	

	/**
	 * Adds the location text to the history table only when it is not already there, keeping
	 * autocomplete entries unique.
	 */
	private void saveLocationHistory() {
		locationEdit = (AutoCompleteTextView) findViewById(R.id.txtLocation);
		
		if (!database.hasLocation(locationEdit.getText().toString())) {
			database.insertLocation(locationEdit.getText().toString());
		}
	}	
	
	/**
	 * Adds the entry text to the sublist history only when it is not already there.
	 */
	private void saveListItemHistory() {				
		if (!database.hasSublistItem(listEntryEdit.getText().toString())) {			
			database.insertSublistItem(listEntryEdit.getText().toString());
		}
	}	
	
	/**
	 * Database close errors are ignored so teardown continues; the subtask cursor is closed last.
	 */
	@Override
	protected void onDestroy() {		
		adView.destroy();
		super.onDestroy();
		
		try {
			if (database.isDatabaseOpen()) {
				database.close();
			}
		} catch (SQLiteException e) {
		} catch (NullPointerException e) {
		} catch (IllegalStateException e) {
		}

		todoCursor.close();
	}
	
	/**
	 * Runs after onActivityResult, so the phone read from a picked place is used by saveTask there
	 * before being reset here. Reopens the database if needed, refreshes position and ads,
	 * requeries, resizes the list and may show the help dialog.
	 */
	@Override
    protected void onResume() {
		super.onResume();		
				
		phone = "";
		
		analyticsEnabled = AppSettings.isStatsEnabled(this);
		
		try {
			if (!database.isDatabaseOpen()) {
				database.openDatabase();
			}
		} catch (SQLiteException e) { }
		
		lookupCancelled = false;		
		
		startLocationListener();

		adView = (AdView) findViewById(R.id.adView);		
		
        final SharedPreferences preferences = getSharedPreferences(getPackageName() + "_preferences", Activity.MODE_PRIVATE);
        boolean adsRemoved = preferences.getBoolean("removeads", false);
        if (adsRemoved) {
            adView.setVisibility(View.GONE);
        } else {
            adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            
            adView.setVisibility(View.VISIBLE);
        }		
		
		refreshCursor();

		AppSettings.setListViewHeightBasedOnChildren(getListView());
		
		showHelpDialog();
	}
	
	/**
	 * Reads the last known fix from the location library and stores it in microdegrees for the
	 * place search.
	 */
	private void startLocationListener() {
		locationInfo = new com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo(this);
		locationInfo.refresh(this);
		
		currentLat = (int) (locationInfo.lastLat * 1e6);
		currentLng = (int) (locationInfo.lastLong * 1e6);
	}
	
	/**
	 * Called only when AppSettings.isStatsEnabled returns true, checked again on each start.
	 */
	@Override
    protected void onStart() {		
        super.onStart();    
        if (AppSettings.isStatsEnabled(this))
        	com.a.a.e.a(this, "YOUR_ANALYTICS_API_KEY");
    }
	
	/**
	 * Called only when stats are enabled, before the superclass stop.
	 */
	@Override
    protected void onStop() {        
		if (AppSettings.isStatsEnabled(this))
			com.a.a.e.a(this);
        super.onStop();
    } 	
	
	/**
	 * Opens the map with the current place list; the chosen place returns with request code 6.
	 */
	final void showLocationsMap() {
		Intent i = new Intent(this, LocationsMapViewActivity.class);
		i.putParcelableArrayListExtra("locationsList", coordinatesList);
		startActivityForResult(i, 6);
	}	
	
	/**
	 * Request 6 is a place picked on the map, 8 is a list to import into the current task, and 10
	 * is a scan result; other codes and non-OK results are ignored.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        
        if (requestCode == 6) {        	
			if (resultCode == Activity.RESULT_OK) {				
    			// Text from the first hyphen onward is removed, so "Main St - Suite 4" becomes
    			// "Main St ".
    			vicinityName = intent.getStringExtra("vicinity").replaceAll("-.*", "");
    			vicinityName = AppSettings.shortenAddress(vicinityName);

    			// The field gets the unshortened vicinity, but saveTask replaces it with the
    			// trimmed vicinityName when that is not empty.
    			locationEdit.setText(intent.getStringExtra("vicinity").replaceAll("-.*", ""));
    			
    			phone = intent.getStringExtra("phone");		
    			
    			notesEdit.setText(notesEdit.getText().toString());			

    			title = intent.getStringExtra("name").replaceAll("-.*", "");

    			title = title.replaceAll("\\s+$", "");
    			title = title.replaceAll("^\\s+", "");

    			title = AppSettings.shortenAddress(title);

    			String latString = intent.getStringExtra("lat");
    			String lngString = intent.getStringExtra("lng");

    			// Coordinates arrive as text and are stored in microdegrees like every other
    			// destination value.
    			destLat = (int) (Double.parseDouble(latString) * 1e6);
    			destLng = (int) (Double.parseDouble(lngString) * 1e6);

    			final SharedPreferences preferences = getSharedPreferences(getPackageName() + "_preferences", Activity.MODE_PRIVATE);
    			SharedPreferences.Editor ed = preferences.edit();    			
    			int existingDestinationLat = preferences.getInt("finalDestLat", 0);
    			// The stored final destination defaults to 0 when never set.
    			int existingDestinationLng = preferences.getInt("finalDestLng", 0);

    			// The task is saved unless both scaled coordinates equal the stored
    			// finalDestLat and finalDestLng.
    			if ((destLat != existingDestinationLat) || (destLng != existingDestinationLng)) {
    				// A successful save resets the trouble counter and reveals the detail fields;
    				// a refused save counts a failure and restarts the screen.
    				if (saveTask()) {
    	    			Toast.makeText(this, getResources().getString(R.string.NewTaskSavedEditDetails), Toast.LENGTH_SHORT).show();

    	    			if (ed != null) {
    	    				ed.putInt("userFailsHavingTrouble", 0);
	            			ed.commit();
    	    			}
    	    			
    	    			dateTimeView.setVisibility(View.VISIBLE);				
    	        		dateButton.setVisibility(View.VISIBLE);				
    	        		alarmView.setVisibility(View.VISIBLE);
    	        		spinnerLayoutFirst.setVisibility(View.VISIBLE);				
    	        		spinnerLayoutSecond.setVisibility(View.VISIBLE);				
    	        		tagView.setVisibility(View.VISIBLE);				
    	        		tagsEdit.setVisibility(View.VISIBLE);				
    	        		notesView.setVisibility(View.VISIBLE);				
    	        		notesEdit.setVisibility(View.VISIBLE);				
    	        		toDoListView.setVisibility(View.VISIBLE);				
    	        		addToListButton.setVisibility(View.VISIBLE);				
    	        		listEntryEdit.setVisibility(View.VISIBLE);				
    	        		lookupButton.setVisibility(View.GONE);					
    	        		newTaskLayout.setVisibility(View.VISIBLE);		
    	        		
    	        		locationEdit.setVisibility(View.VISIBLE);    	    			
    			
            			if (analyticsEnabled) {
        	    			com.a.a.e.a("New - Query - Success");
        	    		}
    	    		} else {
    	    			Toast.makeText(this, getResources().getString(R.string.NewFinalDestExists), Toast.LENGTH_LONG).show();
    	    			
    	    			if (analyticsEnabled) {
    	        			com.a.a.e.a("New - Query - DestExists");
    	        		}         				
    	    			
    	    			int failureCount = 0;
    					
    					if (!preferences.getBoolean("dontshowagainHavingTrouble", false)) {
    						failureCount = preferences.getInt("userFailsHavingTrouble", 0);
			            	// Failures are counted only while the user has not turned the help
			            	// prompt off; above 2, showHelpDialog shows the prompt on the next
			            	// resume.
			            	ed.putInt("userFailsHavingTrouble", failureCount + 1);
			            	ed.commit();
    					}    					

    					Intent rIntent = getIntent();
    	    			finish();
    	    			startActivity(rIntent);
    	    		}
    			} else {
    				// Picking the place already stored as final destination does not save; the
    				// name is put in the field and a failure is counted.
    				Toast.makeText(this, title + " " + getResources().getString(R.string.NewIsSetAsFinalDest), Toast.LENGTH_SHORT).show();
    				locationEdit.setText(title);
    				
    				if (analyticsEnabled) {
	        			com.a.a.e.a("New - Query - FinalDestExists");
	        		}         					
    				
    				int failureCount = 0;
					
					if (!preferences.getBoolean("dontshowagainHavingTrouble", false)) {
						failureCount = preferences.getInt("userFailsHavingTrouble", 0);
		            	ed.putInt("userFailsHavingTrouble", failureCount + 1);
		            	ed.commit();
					}    							   
    			}
			}
		} else if (requestCode == 8) {    		
			if (resultCode == Activity.RESULT_OK) {
				// rowId 0 from the picker means no list was chosen, and nothing is imported.
				long parentRowId = intent.getLongExtra("rowId", 0);
				if (parentRowId != 0) {					
		        	int numberOfItems = 0;		        	
		        	Cursor parentCursor = database.getSublistsOf(parentRowId);
		        	numberOfItems = parentCursor.getCount();
		        	
		        	if (numberOfItems > 0) {
		        		parentCursor.moveToFirst();
		        		
		        		while (!parentCursor.isAfterLast()) {
		        			// Titles already present under the current task are skipped, so
		        			// importing the same list twice adds nothing new.
		        			if (!database.hasSubtaskMatching(rowId, parentCursor.getString(parentCursor.getColumnIndexOrThrow("title")))) {
		        				database.insertSubtask(rowId, parentCursor.getString(parentCursor.getColumnIndexOrThrow("title")));
		        			}
		        			
		        			parentCursor.moveToNext();
		        		}	        		
		        	}
		        	parentCursor.close();
				}
			}	
		} else if (requestCode == 10) {
			if (resultCode == Activity.RESULT_OK) {
				scanResult = intent.getStringExtra("SCAN_RESULT");		    			
				
				// This progress dialog cannot be cancelled; the fetch task is given the scanned
				// code as its single argument.
				progressDialog = ProgressDialog.show(TodoMaprNewActivity.this, getResources().getString(R.string.ProductLookup),	    				    						    
						getResources().getString(R.string.ProductLookupDetails), true, false);
				
				FetchProductTask fetchTask = new FetchProductTask(this);
				fetchTask.execute(new String[] { scanResult });				
			}
		}
    }	
	
	/**
	 * The dialog and its button listeners are always built, but it is shown only after more than 2
	 * counted failures and while "dontshowagainHavingTrouble" is false.
	 */
	private void showHelpDialog() {
		final SharedPreferences preferences = getSharedPreferences(getPackageName() + "_preferences", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		
		HelpDialog dialog = new HelpDialog(this);
    	TextView disableView = (TextView) dialog.findViewById(R.id.txtDisableHelp);
    	Button faqButton = (Button) dialog.findViewById(R.id.btnFAQ);
    	Button videoButton = (Button) dialog.findViewById(R.id.btnVideo);

    	videoButton.setOnClickListener(new VideoHelpListener(this, editor, dialog));
    	faqButton.setOnClickListener(new ForumLinkListener(this, editor, dialog));
    	disableView.setOnClickListener(new DontShowAgainClickListener(this, editor, dialog));
    	
    	if (preferences.getInt("userFailsHavingTrouble", 0) > 2 && !preferences.getBoolean("dontshowagainHavingTrouble", false)) {	    	    	
        	dialog.show();        	    
    	}	    	
	}
	
	/**
	 * No active network counts as unavailable; otherwise the connected state of the active network
	 * decides.
	 */
	public boolean isNetworkAvailable() {
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    return cm.getActiveNetworkInfo() == null ? false : cm.getActiveNetworkInfo().isConnected();
	}		
	
	/**
	 * Returns an index from 0 to length minus 1 of the example list for the current locale; with
	 * 20 names, nextInt(20) gives 0 to 19.
	 */
	private int pickRandomHintIndex() {		
		int index = -1;
		Random random = new Random();
		int min = 0;
		int max = 0;
		
		if (Locale.getDefault().equals(Locale.US)) {			
			min = 0;
			max = (ExampleData.exampleNames.length - 1);					
		} else {
			min = 0;
			max = (ExampleData.shortExampleNames.length - 1);								
		}
		
		index = random.nextInt((max - min) + 1) + min;
		index = random.nextInt((max - min) + 1) + min;
		
		return index;
	}	
	
	/**
	 * isManual true shows the confirm dialog for a typed destination; false shows the no-network
	 * dialog that performLookup uses when offline. Each Yes listener receives the title text.
	 */
	final void showConfirmDialog(String inputTitle, boolean isManual) {	
		if (isManual) {
			final ConfirmDialog confirmDialog = new ConfirmDialog(this);
			
			Button yesButton = (Button) confirmDialog.findViewById(R.id.btnYes);
			Button noButton = (Button) confirmDialog.findViewById(R.id.btnNo);

			noButton.setOnClickListener(new DismissDialogClickListener(this, confirmDialog));
			yesButton.setOnClickListener(new ConfirmNewDestClickListener(this, confirmDialog, inputTitle));

			confirmDialog.show();
		} else {
			final NoNetworkDialog confirmDialog = new NoNetworkDialog(this);
			
			Button yesButton = (Button) confirmDialog.findViewById(R.id.btnYes);
			Button noButton = (Button) confirmDialog.findViewById(R.id.btnNo);

			noButton.setOnClickListener(new CancelDialogClickListener(this, confirmDialog));
			yesButton.setOnClickListener(new ConfirmNewItemClickListener(this, confirmDialog, inputTitle));

			confirmDialog.show();
		}		
	}	
}
