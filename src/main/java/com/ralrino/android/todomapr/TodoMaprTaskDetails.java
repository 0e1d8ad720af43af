/*
 * Shows one task's details from TaskDatabase, lets the user manage the task's checklist of
 * sub-items, and reschedules its reminder alarms. onCreate opens the database, reads rowId and
 * fromStatusBar from the launching intent, fills the views through loadDetails and binds the
 * sub-item cursor through refreshList. onResume repeats that load, so changes made in other
 * screens appear on return. Listener, runnable and task classes receive this activity and call
 * back into its package-private fields and methods such as addItem, refreshList and scheduleAlarm.
 * Results from the list import screen (request 8) and a barcode scan (request 10) arrive in
 * onActivityResult.
 */
package com.ralrino.android.todomapr;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.ralrino.android.todomapr.receivers.TodoMaprAlarmReceiver;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * Several fields and methods are package-private so the separate listener, runnable and task
 * classes handed this activity can read and change them.
 */
public class TodoMaprTaskDetails extends SherlockListActivity {
	
	/**
	 * Id of the displayed task; it stays 0 when the intent has no extras, and both add methods
	 * refuse to insert sub-items while it is 0.
	 */
	long rowId =0;
	TaskDatabase database;
	/**
	 * Cursor over the task's sub-items, replaced on every refreshList call and closed in
	 * onDestroy.
	 */
	Cursor cursor;
	/**
	 * Last barcode text taken from onActivityResult and passed to the product lookup task.
	 */
	String scanResult;
	private boolean fromStatusBar;
	boolean analyticsEnabled;
	private String[] cursorColumns;
	private int[] viewIds;
	
	TextView locationView;
	private TextView addressViewLabel, addressView, phoneView, dateView, timeView, alarmView, categoryView, notesView;
	ImageView mappedIcon, mappingIcon, completedIcon;
	private ImageView googleTasksIcon;
	TextView mappingLabel;
	ScrollView scrollView;
	private AutoCompleteTextView listEntry;
	private Button barcodeButton;
	private Button addToListButton;
	/**
	 * First built in loadDetails; refreshList only swaps its cursor once it exists.
	 */
	private TaskDetailsCursorAdapter adapter;
	private ListView listView = null;
	private AdView adView;
	private AdRequest adRequest;
	/**
	 * Shown while a scanned barcode is looked up; kept as a field so code outside onActivityResult
	 * can reach it.
	 */
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tasksdetails);
		
		// Lookup the AdView in the layout
	    adView = (AdView) this.findViewById(R.id.adView);

	    // Show Ads or not?
        final SharedPreferences preferences = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE); 
        // The ad is hidden when the removeads preference is true; otherwise a new request is built
        // and loaded.
        boolean removeAds = preferences.getBoolean("removeads", false);

        if (removeAds == true) {
        	adView.setVisibility(View.GONE);
        } else {
    		// Start loading ad in background
    		adRequest = new AdRequest.Builder().build();
    		adView.loadAd(adRequest);
    		adView.setVisibility(View.VISIBLE);
        }
		
		database = new TaskDatabase(this);
		database.openDatabase();
		
		scanResult = "";
		fromStatusBar = false;
		// Cached here and read again in onResume; the add-item and import paths check it before
		// their logging calls.
		analyticsEnabled = AppSettings.isStatsEnabled(this);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			// getLong and getBoolean fall back to 0 and false when a key is absent.
			rowId = extras.getLong("rowId");
			fromStatusBar = extras.getBoolean("fromStatusBar");
		}
		
		// Must run before the code below, because loadDetails is what assigns listEntry,
		// completedIcon, mappingIcon and addToListButton.
		loadDetails();
		registerForContextMenu(getListView());
		
		// Autocomplete suggestions for list entries
        String[] sublistItems = database.getSublistItems();
        ArrayAdapter<String> tasksAdapter = new ArrayAdapter<String>(this, R.layout.autocomplete_list_item, sublistItems);
        listEntry.setAdapter(tasksAdapter);
        listEntry.setOnKeyListener(new TaskDetailsKeyListener(this));	        		
		
		// loadDetails has already built the adapter around a null cursor, so this call takes
		// refreshList's changeCursorAndColumns branch with the real sub-item cursor.
		refreshList();
		AppSettings.setListViewHeightBasedOnChildren(getListView());

		// Clicking on the completed checked/unchecked image
        completedIcon.setOnClickListener(new MappingCheckClickListener(this));

        // Clicking on the + button to add item to list
	    addToListButton.setOnClickListener(new ScanClickListener(this));
	    
  	    // Enable or disable mapping
	    mappingIcon.setOnClickListener(new MappingSwitchClickListener(this));
	    
	    // Set barcode button
  	    barcodeButton = (Button)findViewById(R.id.btnBarcode);
  	    barcodeButton.setOnClickListener(new TaskDetailsBarcodeClickListener(this));
  	    
  	    // Did the task details open up from the notification in the status bar?
	    if(fromStatusBar == true) {
	    	// The snooze dialog appears only when the task was opened from the status bar
	    	// notification; each button listener gets both this activity and the dialog.
	    	final SnoozeDialog snoozeDialog = new SnoozeDialog(this);
	     	Button snoozeFifteenButton = (Button)snoozeDialog.findViewById(R.id.btn15Min);
	     	Button snoozeThirtyButton = (Button)snoozeDialog.findViewById(R.id.btn30Min);
	     	Button snoozeSixtyButton = (Button)snoozeDialog.findViewById(R.id.btn1Hr);
	     	Button cancelButton = (Button)snoozeDialog.findViewById(R.id.btnDismiss);
	     	snoozeFifteenButton.setOnClickListener(new SnoozeFifteenClickListener(this, snoozeDialog));
	     	snoozeThirtyButton.setOnClickListener(new SnoozeThirtyClickListener(this, snoozeDialog));
	     	snoozeSixtyButton.setOnClickListener(new SnoozeSixtyClickListener(this, snoozeDialog));
	     	cancelButton.setOnClickListener(new SnoozeCancelClickListener(this, snoozeDialog));
	     	snoozeDialog.show();
	    }
	}
	
	// Add typed item to list
	final void addEnteredItem() {
		// Checks run in order: a task must be loaded, the field must not be empty, and the title
		// must not already be a sub-item of this task; each failure shows its own toast. For
		// example, typing an existing title leaves the text in the field and only shows the exists
		// toast.
		if(rowId != 0) {
			if(!listEntry.getText().toString().equals("")) {
				if(!database.hasSubtaskTitled(rowId, listEntry.getText().toString())) {
					// History is written before the sub-item insert, so the title also becomes an
					// autocomplete candidate.
					saveListItemHistory();
					if(analyticsEnabled) {
							com.a.a.e.a("TaskDetails - AddItem - Success");
					}
					database.insertSubtask(rowId, listEntry.getText().toString());
					// The field is cleared and the list refreshed only after a successful insert.
					listEntry.setText("");
					refreshList();
					AppSettings.setListViewHeightBasedOnChildren(getListView());
				} else {
					Toast.makeText(this, getResources().getString(R.string.Item) + listEntry.getText().toString() + " " + getResources().getString(R.string.TaskDetailsExistsInList), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, getResources().getString(R.string.NewEnterItem), Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, getResources().getString(R.string.NewPerformLookupFirst), Toast.LENGTH_SHORT).show();
		}
	}
	
	// Add scanned item to list
	void addItem(String str) {			
		// Same checks as addEnteredItem but for text supplied by the caller; it writes the history
		// row inline instead of through saveListItemHistory and makes no logging call.
		if(rowId != 0) {
			if(!str.equals("")) {
				if(!database.hasSubtaskTitled(rowId, str)) {
					if(!database.hasSublistItem(str)) {
						database.insertSublistItem(str);
					}
					database.insertSubtask(rowId, str);
					listEntry.setText("");
					refreshList();
					AppSettings.setListViewHeightBasedOnChildren(getListView());
				} else {
					Toast.makeText(this, getResources().getString(R.string.Item) + str + " " + getResources().getString(R.string.TaskDetailsExistsInList), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, getResources().getString(R.string.NewEnterItem), Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, getResources().getString(R.string.NewPerformLookupFirst), Toast.LENGTH_SHORT).show();
		}
	}
	
	// Keep the list synced after all changes to contents.
	final void refreshList() {
		// A new cursor is fetched on each call and becomes the field that onListItemClick reads
		// and onDestroy closes.
		cursor = database.getSubtasks(rowId);
		cursorColumns = new String[] { "title" };
		viewIds = new int[] { R.id.todolistRowTitle };

		// This branch only runs when loadDetails has not yet created an adapter.
		if(adapter == null) {
			adapter = new TaskDetailsCursorAdapter(this, cursor, cursorColumns, viewIds);
		} else {
			adapter.changeCursorAndColumns(cursor, cursorColumns, viewIds);
			adapter.notifyDataSetChanged();
		}
	}
	
	// Add new list entry if it doesn't already exist
	private void saveListItemHistory() {
		// Inserts only when the title is not yet in history, so each title is stored once.
		if(!database.hasSublistItem(listEntry.getText().toString())) {
			database.insertSublistItem(listEntry.getText().toString());
		}
	}
	
	// Format time
	private String formatTime(String timeDate) {
		// Expects text of the form "date HH:MM..." with a single space; the date part is ignored
		// and the 24-hour time becomes 12-hour. For example 13:20 gives 1:20 pm, 00:30 gives 12:30
		// am, 12:00 gives 12:00 pm and 09:45 gives 9:45 am.
		String[] date_time = timeDate.split(" ");
		String time = date_time[1];
		String[] hour_min_sec = time.split(":");
		int hour = Integer.parseInt(hour_min_sec[0]);
		int min = Integer.parseInt(hour_min_sec[1]);
		
		boolean am;
		if(hour > 12) {
			hour %= 12;
			am = false;
		} else if(hour == 0) {
			hour = 12;
			am = true;
		} else if(hour == 12) {
			hour = 12;
			am = false;
		} else {
			am = true;			
		}
		
		String time_display = "";
		
		String min_display = "";

		// Minutes under 10 go through AppSettings.padTwoDigits; larger minutes print unchanged.
		if(min < 10) {
			min_display = AppSettings.padTwoDigits(min);
		} else {
			min_display = String.valueOf(min);
		}
		
		String am_pm;
		if(am) {
			am_pm = "am";
		} else {
			am_pm = "pm";
		}
		
		time_display = hour + ":" + min_display + " " + am_pm;
		return time_display;	
	}
	
	// Load and refresh the details
	final void loadDetails() {

	    // Lookup mapped icon
	    mappedIcon = (ImageView) findViewById(R.id.taskdetailsMapped);

		ImageView locationIcon = (ImageView)findViewById(R.id.imgDetailsAddress);
		
        googleTasksIcon = (ImageView) findViewById(R.id.google_tasks);
		// The Google Tasks badge is shown only when hasTaskIdNotNull reports true for this task.
		if(database.hasTaskIdNotNull(rowId)) {
			googleTasksIcon.setVisibility(View.VISIBLE);
		} else {
			googleTasksIcon.setVisibility(View.GONE);
		}
		
		// Lookup mapping checkbox string and mapping icon
		mappingIcon = (ImageView) findViewById(R.id.taskdetails_mapping);
		mappingLabel = (TextView) findViewById(R.id.txttaskdetails_mapping);
		mappingLabel.setTextSize(14.0f);
    		
        // Lookup listview with todo list task items
        listView = (ListView) findViewById(android.R.id.list);
    	// Wraps whatever cursor the field holds (null on the first call); the refreshList that
    	// follows every loadDetails call gives the adapter the current sub-item cursor.
    	adapter = new TaskDetailsCursorAdapter(this, cursor, cursorColumns, viewIds);
    	listView.setDivider(null);
		listView.setDividerHeight(0);
    	listView.setAdapter(adapter);
    		
    	// Lookup add to list button (+)
    	addToListButton = (Button) findViewById(R.id.btnDetailsAddToList);
    	addToListButton.setTextSize(14.0f);
    	
		// Lookup completed checkbox
		completedIcon = (ImageView) findViewById(R.id.taskdetailsCompleted);
			
		// Show task's title
		locationView = (TextView)findViewById(R.id.txtDetailsLocation);
		
		// A completed task shows mapping as disabled and locks the switch regardless of its map
		// flag; only open tasks consult isMapTask.
		if(database.isCompleted(rowId)) {
			locationView.setTextColor(getResources().getColor(R.color.darkgray));
			mappingLabel.setText(getResources().getString(R.string.MappingDisabled));
			mappingIcon.setImageResource(R.drawable.checkbox_unchecked);
			mappedIcon.setVisibility(View.GONE);
			mappingIcon.setEnabled(false);
		} else {
			
			locationView.setTextColor(getResources().getColor(R.color.black));
			
            // See if task is mapped
            if(database.isMapTask(rowId)) {
                mappingIcon.setImageResource(R.drawable.checkbox_checked);
				mappingLabel.setText(getResources().getString(R.string.MappingEnabled));
                mappedIcon.setVisibility(View.VISIBLE);
                mappingIcon.setEnabled(true);
            } else {
                mappingIcon.setImageResource(R.drawable.checkbox_unchecked);
				mappingLabel.setText(getResources().getString(R.string.MappingDisabled));
                mappedIcon.setVisibility(View.GONE);
                mappingIcon.setEnabled(true);
            }
		}
		
		locationView.setText(database.getTaskTitle(rowId));
			
		// Show task's address
		addressViewLabel = (TextView)findViewById(R.id.txtViewDetailsAddress);
		addressView = (TextView)findViewById(R.id.txtDetailsAddress);
		// Show task's phone number
		phoneView = (TextView)findViewById(R.id.txtDetailsPhoneNumber);
		// The address is filled in both branches; the phone view is hidden only when the number is
		// null or empty.
		if(database.getPhoneNumber(rowId) != null && !database.getPhoneNumber(rowId).equals("")) {
			addressView.setText(database.getTaskLocation(rowId));
			phoneView.setText(database.getPhoneNumber(rowId));
		} else {
			addressView.setText(database.getTaskLocation(rowId));
			phoneView.setVisibility(View.GONE);
		}
		// Make it clickable
		Pattern phoneNumberPattern = Pattern.compile("\\d{4,}");
		Linkify.addLinks(phoneView, Linkify.PHONE_NUMBERS);
		Linkify.addLinks(phoneView, phoneNumberPattern, "tel:");
			
		// Show task's date
		String timeDate = database.getTimeDate(rowId);
		// timeDate is split on spaces; dateTime[0] is the date part used by both the date and time
		// displays.
		String[] dateTime = timeDate.split(" ");
		dateView = (TextView)findViewById(R.id.txtDetailsDate);

		// A date part containing 1970 is treated as no date set; the same test below also shows no
		// time set.
		if(dateTime[0].contains("1970")) {
			dateView.setText(" " + getResources().getString(R.string.NoDateSet));
		} else {
			// Is this a recurring task?
			if(database.isRecurring(rowId)) {
				int recurring_type = database.getRecurringType(rowId);
				int recurring_interval = database.getRecurringInterval(rowId);
				String recurring_type_value = "";
				
				// Types 1 to 3 use the interval when it is above 1, so type 2 with interval 3
				// gives the Every string, 3 and the Weeks string. Yearly, weekday and weekend
				// ignore the interval, and any other type leaves the label empty inside the
				// parentheses.
				switch(recurring_type) {
					// Recurring daily
					case 1:
						if(recurring_interval > 1) {
							recurring_type_value = getResources().getString(R.string.Every) + " " + recurring_interval + " " + getResources().getString(R.string.Days);
						} else {
							recurring_type_value = getResources().getString(R.string.Daily);
						}
						break;
							
					// Recurring weekly
					case 2:
						if(recurring_interval > 1) {
							recurring_type_value = getResources().getString(R.string.Every) + " " + recurring_interval + " " + getResources().getString(R.string.Weeks);
						} else {
							recurring_type_value = getResources().getString(R.string.Weekly);
						}
						break;
							
					// Recurring monthly
					case 3:
						if(recurring_interval > 1) {
							recurring_type_value = getResources().getString(R.string.Every) + " " + recurring_interval + " " + getResources().getString(R.string.Months);
						} else {
							recurring_type_value = getResources().getString(R.string.Monthly);
						}
						break;
							
					// Recurring yearly
					case 4:
						recurring_type_value = getResources().getString(R.string.Yearly);
						break;
							
					// Every weekday
					case 5:
						recurring_type_value = getResources().getString(R.string.EveryWeekday);
						break;
							
					// Every weekend
					case 6:
						recurring_type_value = getResources().getString(R.string.EveryWeekend);
						break;
				}
				dateView.setText("  " + formatDate(dateTime[0]) + " (" + recurring_type_value + ")");
			} else {
				dateView.setText("  " + formatDate(dateTime[0]));
			}
		}
		timeView = (TextView)findViewById(R.id.txtDetailsTime);
		
		if(dateTime[0].contains("1970")) {
			timeView.setText(" " + getResources().getString(R.string.NoTimeSet));
		} else {
			timeView.setText("  " + formatTime(timeDate));
		}
			
		// Show task's Reminder
		alarmView = (TextView)findViewById(R.id.txtDetailsAlarm);
		// The reminder is minutes before the task. 5, 10, 15, 30 and 45 display as minutes, 60 as
		// 1 hr, and any other value is divided by 60 into whole hours, so 120 shows as 2 hrs.
		int time = database.getReminder(rowId);
		int time_display;
		String reminder = "";
		
		if(time != 5 && time != 10 && time != 15 && time != 30 && time != 45) {
			if(time == 60) {
				time_display = 1;
				reminder = " hr";
			} else {
				time_display = time/60;
				reminder = " hrs";
			}
		} else {
			time_display = time;
			reminder = " min";
		}
		
		// Show reminder and alarm type (Audible, Vibrate, Silent and Disabled)
		int notification = database.getTaskNotification(rowId);
		int notificationId = database.getNotificationId(rowId);

		// Reminder text appears only when a notification id above 0 is stored and the type is 0, 1
		// or 2; any other combination reads as disabled.
		if(notification == 0 && notificationId > 0) {
			alarmView.setText("  " + time_display + reminder + " " + getResources().getString(R.string.BeforeAudible));
		} else if(notification == 1 && notificationId > 0) {
			alarmView.setText("  " + time_display + reminder + " " + getResources().getString(R.string.BeforeVibrate));
		} else if(notification == 2 && notificationId > 0) {
			alarmView.setText("  " + time_display + reminder + " " + getResources().getString(R.string.BeforeSilent));
		} else {
			alarmView.setText("  " + getResources().getString(R.string.AlarmDisabled));
		}
		
		// Show task's category
		categoryView = (TextView)findViewById(R.id.txtDetailsCategory);
		String category = database.getTag(rowId);
		// The category line is hidden when the tag is empty.
		if(!category.equals("")) {
			categoryView.setText("  " + category);
			categoryView.setVisibility(View.VISIBLE);
		} else {
			categoryView.setVisibility(View.GONE);
		}
			
		// Show task's notes
		notesView = (TextView)findViewById(R.id.txtDetailsNotes);			
		notesView.setText(database.getDescription(rowId));
		
		// Lookup todo list entry field
		listEntry = (AutoCompleteTextView)findViewById(R.id.txtDetailsTodoListEntry);
		listEntry.clearFocus();
			
		// Displays the completed state
		if(database.isCompleted(rowId)) {
			completedIcon.setImageResource(R.drawable.checkbox_checked);
			// Strike-through is added to the current flags; the open branch replaces all flags
			// with anti-alias and kerning, which drops a strike-through left from an earlier load.
			locationView.setPaintFlags(locationView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			completedIcon.setImageResource(R.drawable.checkbox_unchecked);
			locationView.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		}
				
		// If task is a todo list, hide the address and mapping views
        if(database.hasZeroCoordinates(rowId)) {
            mappingIcon.setVisibility(View.GONE);
			addressViewLabel.setVisibility(View.GONE);
            addressView.setVisibility(View.GONE);
            mappedIcon.setVisibility(View.GONE);
			mappingLabel.setVisibility(View.GONE);
			locationIcon.setVisibility(View.GONE);
        }
		
	    // Cause scrollview to scroll to top
	    scrollView = (ScrollView)findViewById(R.id.taskDetailsSV01);
	    // Posted to the view's queue, so the scroll runs after this method returns instead of
	    // during it.
	    scrollView.post(new TaskDetailsScrollToTopRunnable(this));		
	}
	
	// Format date
	private String formatDate(String timeDate) {
		// Takes "YYYY-MM-DD" (text after a space is ignored). Month names match only zero-padded
		// "01" to "12", and any other month text stays as digits. The day prints as an int, so
		// "03" shows as 3, giving a result shaped like weekday, month name 3, year.
		String[] date_time = timeDate.split(" ");
		String date = date_time[0];
		String[] year_month_day = date.split("-");
		Calendar cal = Calendar.getInstance();
		String year = year_month_day[0];
		String month = year_month_day[1];
		int month_int = Integer.parseInt(month)-1;
		int day = Integer.parseInt(year_month_day[2]);			
		// Calendar months are zero-based, hence the minus 1 above; the time of day left in cal
		// does not change the weekday.
		cal.set(Integer.parseInt(year), month_int, day);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
		int day_of_week_int = cal.get(Calendar.DAY_OF_WEEK);
		
		String date_display;
		
		if(month.equals("01")) {
			month = getResources().getString(R.string.January);
		} else if(month.equals("02")) {
			month = getResources().getString(R.string.February);
		} else if(month.equals("03")) {
			month = getResources().getString(R.string.March);
		} else if(month.equals("04")) {
			month = getResources().getString(R.string.April);
		} else if(month.equals("05")) {
			month = getResources().getString(R.string.May);
		} else if(month.equals("06")) {
			month = getResources().getString(R.string.June);
		} else if(month.equals("07")) {
			month = getResources().getString(R.string.July);
		} else if(month.equals("08")) {
			month = getResources().getString(R.string.August);
		} else if(month.equals("09")) {
			month = getResources().getString(R.string.September);
		} else if(month.equals("10")) {
			month = getResources().getString(R.string.October);
		} else if(month.equals("11")) {
			month = getResources().getString(R.string.November);
		} else if(month.equals("12")) {
			month = getResources().getString(R.string.December);
		}
		
		String day_of_week = "";
		
		if(day_of_week_int == 0) {
			day_of_week = getResources().getString(R.string.Saturday);
		}
		if(day_of_week_int == 1) {
			day_of_week = getResources().getString(R.string.Sunday);
		}
		if(day_of_week_int == 2) {
			day_of_week = getResources().getString(R.string.Monday);
		}
		if(day_of_week_int == 3) {
			day_of_week = getResources().getString(R.string.Tuesday);
		}
		if(day_of_week_int == 4) {
			day_of_week = getResources().getString(R.string.Wednesday);
		}
		if(day_of_week_int == 5) {
			day_of_week = getResources().getString(R.string.Thursday);
		}
		if(day_of_week_int == 6) {
			day_of_week = getResources().getString(R.string.Friday);
		}
		if(day_of_week_int == 7) {
			day_of_week = getResources().getString(R.string.Saturday);
		}
		
		date_display = day_of_week + ", " + month + " " + day + ", " + year;
		return date_display;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long ltr) {
		// Moves the shared sub-item cursor to the clicked row to read its completed flag; ltr is
		// the row id the adapter reports, and that id is what the database updates.
		cursor.moveToPosition(position);
		CheckBox checkBox = (CheckBox)v.findViewById(R.id.todolistRowCheckbox);

		// On click of subtask, mark item completed and uncompleted on click
		if(cursor.getInt(cursor.getColumnIndexOrThrow("completed")) == 1) {
			// Mark uncompleted
			database.markMapOnly(ltr);
			// A completed row is reset with markMapOnly; the checkbox is changed at once, then
			// refreshList rebinds the row from the database.
			checkBox.setChecked(false);
			checkBox.setButtonDrawable(R.drawable.checkbox_unchecked);
		} else {
			database.markCompleted(ltr);
			checkBox.setChecked(true);
			checkBox.setButtonDrawable(R.drawable.checkbox_checked);
		}
		refreshList();
		AppSettings.setListViewHeightBasedOnChildren(getListView());
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// menuInfo carries the long-pressed row's id; item ids 1 and 2 must match the cases in
		// onContextItemSelected.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		// Longclick context menu options
		menu.add(0, 1, 2, getResources().getString(R.string.DeleteListItem));
		
		// The second item's label follows the row's current completed state.
		if(database.isCompleted(info.id)) {
			menu.add(0, 2, 3, getResources().getString(R.string.MarkUncompleted));
		} else {
			menu.add(0, 2, 3, getResources().getString(R.string.MarkCompleted));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		boolean result = true;
		
	    switch (item.getItemId()) {
	        case 1:
	        	// Delete List Item
	        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        	
	        	// Deletion waits for the Yes button; DeleteItemDialogListener receives the menu
	        	// info holding the row id.
	        	builder.setMessage(getResources().getString(R.string.DeleteListItemQuestion)).setCancelable(true)
	        		.setPositiveButton(getResources().getString(R.string.Yes), new DeleteItemDialogListener(this, info))
	        		.setNegativeButton(getResources().getString(R.string.No), new TaskDetailsNoOpDialogClickListener(this));

	        	builder.show();
	        	result = true;
	        	break;

	        case 2:
	        	// Check/Uncheck List Item Completed State
	        	if(database.isCompleted(info.id)) {
	        		// Mark uncompleted
	        		database.markMapOnly(info.id);
	        	} else {
	        		database.markCompleted(info.id);
	        	}
	        	refreshList();
	        	// Falls through to the default handler
	        	
	        default:
    			// The toggle case reaches here as well, so item 2 returns the superclass result
    			// while item 1 returns true.
    			result = super.onContextItemSelected(item);
    			break;
	    }
	    return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.taskdetails_menu, menu);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean result = true;
		
		// Handle item selection
		if (item.getItemId() == android.R.id.home) {
			finish();		
		} else if(item.getItemId() == R.id.taskdetails_menu_importlist) {
			// Import existing todo list menu
			if(analyticsEnabled) {
				com.a.a.e.a("TaskDetails - Import - Success");
			}
			Intent listsIntent = new Intent(this, TodoMaprMyListsActivity.class);
			listsIntent.putExtra("import", true);
			// Request code 8 must match the import branch in onActivityResult.
			startActivityForResult(listsIntent, 8);
		} else if(item.getItemId() == R.id.taskdetails_menu_mylists) {
			// My Lists menu
			startActivity(new Intent(this, TodoMaprMyListsActivity.class));
		} else if(item.getItemId() == R.id.taskdetails_menu_edit) {
			// Edit menu
			Cursor cursor = database.getTaskById(rowId);
			// Assumes the task row exists; each column is copied into extras for the edit screen,
			// and this local cursor is closed before that screen starts.
			cursor.moveToFirst();
			Intent i = new Intent(this, TodoMaprEditActivity.class);
			
			i.putExtra("_id", rowId);
			i.putExtra("timeDate", cursor.getString(cursor.getColumnIndexOrThrow("timeDate")));
			i.putExtra("title", cursor.getString(cursor.getColumnIndexOrThrow("title")));
			i.putExtra("description", cursor.getString(cursor.getColumnIndexOrThrow("description")));
			i.putExtra("phone_number", cursor.getString(cursor.getColumnIndexOrThrow("phone_number")));
			i.putExtra("location", cursor.getString(cursor.getColumnIndexOrThrow("location")));
			i.putExtra("reminder", cursor.getInt(cursor.getColumnIndexOrThrow("reminder")));
			i.putExtra("notification", cursor.getInt(cursor.getColumnIndexOrThrow("notification")));
			i.putExtra("tag", cursor.getString(cursor.getColumnIndexOrThrow("tag")));
			i.putExtra("completed", cursor.getInt(cursor.getColumnIndexOrThrow("completed")));
			i.putExtra("map", cursor.getInt(cursor.getColumnIndexOrThrow("map")));
			
			i.putExtra("recurringType", cursor.getInt(cursor.getColumnIndexOrThrow("recurringType")));
			i.putExtra("recurringInterval", cursor.getInt(cursor.getColumnIndexOrThrow("recurringInterval")));
			cursor.close();
			startActivity(i);
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	// Schedule the reminder again the given number of minutes from now
	final void scheduleAlarm(long rowId, int mins) {
		Calendar cal = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();

		String title = database.getTaskTitle(rowId);
		String location = database.getTaskLocation(rowId);
		int notification = database.getTaskNotification(rowId);
		int notificationId = database.getNotificationId(rowId);
		
		if(notificationId == 0) {
			int maxNotificationId  = database.getMaxNotificationId();
			notificationId = maxNotificationId + 1;
		}
		
		database.setNotificationId(notificationId, rowId);
	
		// cal2 keeps the current seconds, and lenient Calendar rolls the minute over, so 14:55
		// plus 15 becomes 15:10 on the same day.
		cal2.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)+mins);

		Intent intent = new Intent(this, TodoMaprAlarmReceiver.class);
		intent.putExtra("title", title);
		intent.putExtra("location", location);
		intent.putExtra("notification", notification);
		intent.putExtra("notificationId", notificationId);
		// The notification id is the request code and FLAG_UPDATE_CURRENT updates the extras, so a
		// later call for the same task matches this PendingIntent and AlarmManager.set replaces
		// the earlier alarm.
		PendingIntent sender = PendingIntent.getBroadcast(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, cal2.getTimeInMillis(), sender);
	}
	
	// Schedule a reminder
	void scheduleReminder(long rowId) {
		Calendar cal = Calendar.getInstance();
		String timeDate = database.getTimeDate(rowId);
		int reminder = database.getReminder(rowId);
		String title = database.getTaskTitle(rowId);
		String location = database.getTaskLocation(rowId);
		int notification = database.getTaskNotification(rowId);
		int notificationId = database.getNotificationId(rowId);
		
		// Parses "YYYY-MM-DD HH:MM" by hyphen, then space, then colon, and makes the month
		// zero-based for Calendar.
		String[] date_time = timeDate.split("-");
		int year = Integer.parseInt(date_time[0]);
		int month = Integer.parseInt(date_time[1]) - 1;
		String[] day_time = date_time[2].split(" ");
		int day = Integer.parseInt(day_time[0]);
		String[] hour_min = day_time[1].split(":");
		int hour = Integer.parseInt(hour_min[0]);
		int min = Integer.parseInt(hour_min[1]);
		
		cal.set(year, month, day, hour, min);
		// The alarm fires the reminder's minutes before the task time, so 14:30 with a reminder of
		// 45 gives 13:45. Unlike scheduleAlarm, the stored notification id is used as is, even
		// when it is 0.
		cal.add(Calendar.MINUTE, -reminder);
		
		Intent intent = new Intent(this, TodoMaprAlarmReceiver.class);
		intent.putExtra("title", title);
		intent.putExtra("location", location);
		intent.putExtra("notification", notification);
		intent.putExtra("notificationId", notificationId);
		PendingIntent sender = PendingIntent.getBroadcast(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
	}
	
	// Is reminder time in future?
	boolean isReminderInFuture(long rowId) {
		String timeDate = database.getTimeDate(rowId);
		int reminder = database.getReminder(rowId);
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();

		String[] date_time = timeDate.split("-");
		int year = Integer.parseInt(date_time[0]);
		int month = Integer.parseInt(date_time[1]) - 1;
		String[] day_time = date_time[2].split(" ");
		int day = Integer.parseInt(day_time[0]);
		String[] hour_min = day_time[1].split(":");
		int hour = Integer.parseInt(hour_min[0]);
		int min = Integer.parseInt(hour_min[1]);
		
		cal2.set(year, month, day, hour, min);
		cal2.add(Calendar.MINUTE, -reminder);
		
		// Parsed the same way as scheduleReminder; compareTo yields 1 only when the reminder
		// moment is after now, so equal or past times return false.
		int result = cal2.compareTo(cal1);
		if(result == 1) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	protected void onDestroy() {
		// The ad view is destroyed first; close errors are swallowed so teardown still reaches
		// cursor.close, which releases the cursor from the last refreshList.
		adView.destroy();
		super.onDestroy();
		try {
			if(database.isDatabaseOpen()) {
				database.close();
			}
		} catch(SQLiteException e) {
		} catch(java.lang.NullPointerException e) {
		} catch(IllegalStateException e) {
		}
		cursor.close();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Also runs right after onCreate and after onActivityResult, so on first launch details
		// and list load twice, and an import is shown once this reload runs.
		database.openDatabase();
		loadDetails();
		refreshList();
		AppSettings.setListViewHeightBasedOnChildren(getListView());
		analyticsEnabled = AppSettings.isStatsEnabled(this);
		
		// Lookup the AdView in the layout
	    adView = (AdView) this.findViewById(R.id.adView);

	    // Show Ads or not?
        final SharedPreferences preferences = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE); 
        boolean removeAds = preferences.getBoolean("removeads", false);

        if (removeAds == true) {
        	adView.setVisibility(View.GONE);
        } else {
    		// Start loading ad in background
    		adRequest = new AdRequest.Builder().build();
    		adView.loadAd(adRequest);
    		adView.setVisibility(View.VISIBLE);
        }
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the call in onStop; the stats setting is checked afresh in each.
		if (AppSettings.isStatsEnabled(this))
			com.a.a.e.a(this, "YOUR_ANALYTICS_API_KEY");
	}

	@Override
	protected void onStop() {
		if (AppSettings.isStatsEnabled(this))
			com.a.a.e.a(this);
		super.onStop();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		if(requestCode == 8) {
			if(resultCode == RESULT_OK) {
				// Import existing sublist into task
				long getRowId = intent.getLongExtra("rowId", 0);
				if(getRowId != 0) {
					Cursor cursor = database.getSublistsOf(getRowId);
					if(cursor.getCount() > 0) {
						cursor.moveToFirst();
						while(cursor.isAfterLast() == false) {
							if(!database.hasSubtaskMatching(rowId, cursor.getString(cursor.getColumnIndexOrThrow("title")))) {
								database.insertSubtask(rowId, cursor.getString(cursor.getColumnIndexOrThrow("title")));
							}
							cursor.moveToNext();
						}
					}
					cursor.close();
				}
			}
		} else if(requestCode == 10) {
			// Barcode scan result
			if(resultCode == RESULT_OK) {
				// Get the scan result and look up the product
				scanResult = intent.getStringExtra("SCAN_RESULT");
				progressDialog = ProgressDialog.show(this, getResources().getString(R.string.ProductLookup), getResources().getString(R.string.ProductLookupDetails), true, false);
				new TaskDetailsProductLookupTask(this).execute(new String[] { scanResult });
			}
		}
	}
}
