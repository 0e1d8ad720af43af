/*
 * Edits one existing task. It fills the screen from the launching intent's extras, keeps the
 * task's checklist of subtasks in TaskDatabase, and on save writes the edited fields back and
 * either schedules or cancels the reminder alarm. onCreate wires the views and listeners, then
 * loadIntentExtras fills the fields, then refreshList binds the subtask cursor. Afterwards the
 * date, time, spinner and list handlers, which receive this activity, act on its shared fields.
 * The save menu item picks saveTask, which checks for duplicates by coordinates, or
 * saveTaskByTitle, which checks by title. The alarmScheduled and recurringCleared flags carry
 * state from one save to the next.
 */
package com.ralrino.android.todomapr;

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
import android.graphics.Paint;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.analytics.agent.AnalyticsAgent;
import com.ralrino.android.todomapr.receivers.TodoMaprAlarmReceiver;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;

/**
 * Fields without the private modifier can be read and written by the listener and task classes in
 * this package that are constructed with this activity.
 */
public class TodoMaprEditActivity extends SherlockListActivity {

	/**
	 * Holds the yyyy-mm-dd part of dateTime as it was loaded. The save methods compare the edited
	 * date against it, so a task that keeps its date may count itself once in the duplicate check.
	 */
	private String date = ""; // date prior to edit
	private String title;
	private String phoneNumber;
	private Spinner reminderSpinner;
	private Spinner notificationSpinner;
	ImageView completedIcon;
	private ImageView recurringIcon;
	private ImageView tagsDeleteIcon;
	private AutoCompleteTextView listEntry;
	AutoCompleteTextView tagsInput;

	TaskDatabase database;
	/**
	 * The reminder lead time in minutes, taken from the intent. loadIntentExtras turns it into
	 * reminderIndex, the matching reminder spinner position.
	 */
	private int reminder;
	private int reminderIndex;
	/**
	 * The minutes the save methods write to the database. They derive it from reminderSelection,
	 * and isReminderInFuture reads it afterwards.
	 */
	private int reminderMinutes;
	/**
	 * A spinner position from 0 to 9 that the save switches map to minutes. Left at its default of
	 * 0, it maps to 5 minutes.
	 */
	int reminderSelection;
	private String[] cursorColumns;
	private int[] cursorViewIds;
	/**
	 * Replaced on every refreshList call and closed in onDestroy.
	 */
	Cursor listCursor;
	private ListView listView = null;
	private TodoCursorAdapter listAdapter;
	/**
	 * The date and time fields seed the picker dialogs. month is zero-based, as in Calendar, and
	 * hour uses the 24-hour clock.
	 */
	int year;
	int month;
	int day;
	int hour;
	int minute;
	/**
	 * Stored as "yyyy-mm-dd HH:mm". It is split on spaces, dashes and colons in several methods,
	 * so any other shape breaks their parsing.
	 */
	String dateTime;
	String scanResult;
	int notificationType;
	private String tags;
	int recurringType;
	int recurringInterval;
	TextView titleView;
	private TextView dateTimeView;
	private EditText notesInput;
	private TextView notesLabel;
	private TextView toDoListLabel;
	private ImageView gtasksIcon;
	private TextView alarmView;
	private TextView tagLabel;
	ProgressDialog progressDialog;
	Button dateButton, timeButton;
	private Button addToListButton;
	private Button barcodeButton;
	TextView locationView;
	boolean recurringCleared;
	/**
	 * Set to true when a save finds the reminder time already past. The next save then zeroes the
	 * recurrence before writing, and the save menu item shows a notice if recurringCleared is also
	 * true.
	 */
	boolean alarmScheduled;
	boolean trackingEnabled;

	private AdView adView;
	private AdRequest adRequest;

	/**
	 * loadIntentExtras sets this to null and then to the "_id" extra. Bundle.getLong returns 0 for
	 * a missing key, and the add methods treat 0 as "no task".
	 */
	Long rowId;
	ScrollView scrollView;
	
	/**
	 * Created at field initialisation with this activity, and handed to the dialogs in
	 * onCreateDialog.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DateSetHandler(this);
	private TimePickerDialog.OnTimeSetListener timeSetListener = new TimeSetHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.edittask);
		
		// ads
		adView = (AdView) this.findViewById(R.id.adView);
		// When the "removeads" preference is true the ad view is hidden and no request is made.
		// onResume repeats this check, so a change takes effect on return to the screen.
		SharedPreferences prefs = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
		boolean issubscriber = prefs.getBoolean("removeads", false);
		if (issubscriber == true) {
			adView.setVisibility(View.GONE);
		} else {
			adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			adView.setVisibility(View.VISIBLE);
		}

		// update widget
		AppSettings.updateWidgets(this);

		// create and open db
		database = new TaskDatabase(this);
		// The database is opened here and again in onResume. onDestroy closes it only if it is
		// still open.
		database.openDatabase();

		alarmScheduled = false;
		recurringCleared = false;
		
		trackingEnabled = AppSettings.isStatsEnabled(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		registerForContextMenu(getListView());

		listView = (ListView) findViewById(android.R.id.list);

		// The adapter exists before the first refreshList, so refreshList only swaps in a fresh
		// cursor and column mapping.
		listAdapter = new TodoCursorAdapter(this, listCursor, cursorColumns, cursorViewIds);

		listView.setDivider(null);
		listView.setDividerHeight(0);
		
		// bind adapter to listview
        listView.setAdapter(listAdapter);
        
        // scroll to the top of the screen
        scrollView = (ScrollView) findViewById(R.id.edittaskSV01);
		// Posting the scroll delays it until after layout, so it applies once the views have been
		// measured.
		scrollView.post(new ScrollToTopRunnable(this));

		// initialize views
		dateButton = (Button) findViewById(R.id.btnEditTodoDate);
		dateButton.setTextSize(12);
		timeButton = (Button) findViewById(R.id.btnEditTodoTime);
		timeButton.setTextSize(12);
		titleView = (TextView) findViewById(R.id.txtViewEditTitlePhone);
		titleView.setTextSize(16);
		locationView = (TextView) findViewById(R.id.txtViewEditLocation);
		locationView.setTextSize(16);
		dateTimeView = (TextView) findViewById(R.id.txtViewEditDateTime);
		dateTimeView.setTextSize(16);
		notesLabel = (TextView) findViewById(R.id.txtViewEditNotes);
		notesLabel.setTextSize(16);
		notesInput = (EditText) findViewById(R.id.txtEditNotes);
		notesLabel.setTextSize(16);
		toDoListLabel = (TextView) findViewById(R.id.txtViewEditToDoList);
		toDoListLabel.setTextSize(16);
		alarmView = (TextView) findViewById(R.id.txtViewEditAlarm);
		alarmView.setTextSize(16);
		tagLabel = (TextView) findViewById(R.id.txtViewEditTag);
		tagLabel.setTextSize(16);
		listEntry = (AutoCompleteTextView) findViewById(R.id.txtEditTodoListEntry);
		listEntry.setTextSize(16);
		listEntry.setHint(getResources().getString(R.string.AddListItem));
		tagsInput = (AutoCompleteTextView) findViewById(R.id.txtEditTags);
		tagsInput.setTextSize(16);
		reminderSpinner = (Spinner) findViewById(R.id.spinEditReminder);
		notificationSpinner = (Spinner) findViewById(R.id.spinEditNotification);
		tagsDeleteIcon = (ImageView) findViewById(R.id.imgEditTagsDelete);
		addToListButton = (Button) findViewById(R.id.btnEditAddToList);
		completedIcon = (ImageView) findViewById(R.id.imgEditCompleted);
		addToListButton.setTextSize(14);
		gtasksIcon = (ImageView) findViewById(R.id.gtasks_icon);
		recurringIcon = (ImageView) findViewById(R.id.imgEditRecurring);
		
		populateTagAdapter();
		
		// autocomplete for list items
		String[] values = database.getSublistItems();
		// Autocomplete for the entry box comes from the saved sublist item titles, read once here.
		@SuppressWarnings({ "rawtypes", "unchecked" })
		ArrayAdapter adapter = new ArrayAdapter(this, R.layout.autocomplete_list_item, values);
		listEntry.setAdapter(adapter);
		listEntry.setOnKeyListener(new ListEntryKeyListener(this));

		// load the task passed in the intent
		loadIntentExtras();

		// init the list
		refreshList();
		// The list sits inside a ScrollView, so its height is recomputed from its rows after every
		// change to the list, letting all rows show.
		AppSettings.setListViewHeightBasedOnChildren(getListView());

		dateButton.setOnClickListener(new DateClickListener(this));

		timeButton.setOnClickListener(new TimeClickListener(this));

		addToListButton.setOnClickListener(new AddToListClickListener(this));

		barcodeButton = (Button) findViewById(R.id.btnBarcode);
		barcodeButton.setOnClickListener(new BarcodeClickListener(this));

		tagsDeleteIcon.setOnClickListener(new TagsDeleteClickListener(this));
	}
	
	/**
	 * Rebuilds the tag autocomplete from the tag titles currently in the database.
	 */
	final void populateTagAdapter() {
		// autocomplete for tags
		String[] values = database.getTagTitles();
		@SuppressWarnings({ "rawtypes", "unchecked" })
		ArrayAdapter adapter = new ArrayAdapter(this, R.layout.autocomplete_list_item, values);
		tagsInput.setAdapter(adapter);
	}

	/**
	 * Checks in order that a task id is set, the entry is not empty, and the task has no subtask
	 * with that title. Only then does it record the text as a sublist item, add the subtask and
	 * clear the box. For example, entering "milk" twice shows the NewItemExists toast the second
	 * time.
	 */
	final void addEnteredItem() {
		if (rowId != 0) {
			if (!listEntry.getText().toString().equals("")) {
				if (! database.hasSubtaskTitled(rowId, listEntry.getText().toString())) {
					saveListEntry();
					
					// analytics event tracking
					if (AppSettings.isStatsEnabled(this)) {
						AnalyticsAgent.logEvent("Edit - AddItem - Success");
					}

					database.insertSubtask(rowId, listEntry.getText().toString());
					listEntry.setText("");

					// refresh the display and dynamically change the size of the list
					refreshList();
					AppSettings.setListViewHeightBasedOnChildren(getListView());
				} else {
					Toast.makeText(TodoMaprEditActivity.this, getResources().getString(R.string.NewItemExists), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(TodoMaprEditActivity.this, getResources().getString(R.string.NewEnterItem), Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(TodoMaprEditActivity.this, getResources().getString(R.string.NewPerformLookupFirst), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Works like addEnteredItem for supplied text instead of the entry box. It logs no analytics
	 * event and shows a different toast for a duplicate title.
	 */
	void addItemText(String itemText) {
		if (rowId != 0) {
			if (! itemText.equals("")) {
				if (! database.hasSubtaskTitled(rowId, itemText)) {
					if (!database.hasSublistItem(itemText)) {
						database.insertSublistItem(itemText);
					}

					database.insertSubtask(rowId, itemText);
					listEntry.setText("");
					
					// refresh the display and dynamically change the size of the list
					refreshList();
					AppSettings.setListViewHeightBasedOnChildren(getListView());
				} else {
					Toast.makeText(TodoMaprEditActivity.this, getResources().getString(R.string.NewItemAlreadyInList), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(TodoMaprEditActivity.this, getResources().getString(R.string.NewEnterItem), Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(TodoMaprEditActivity.this, getResources().getString(R.string.NewPerformLookupFirst), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * With no extras nothing is loaded, the spinners keep no adapter, and rowId stays null. With
	 * extras, "timeDate" must be present in "yyyy-mm-dd HH:mm" form, because it is split
	 * immediately.
	 */
	private void loadIntentExtras() {
		rowId = null;
		String desc = null;
		String loc = null;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			dateTime = extras.getString("timeDate");
			date = dateTime.split(" ")[0];
			title = extras.getString("title");
			phoneNumber = extras.getString("phone_number");
			desc = extras.getString("description");
			loc = extras.getString("location");
			reminder = extras.getInt("reminder");
			notificationType = extras.getInt("notification");
			tags = extras.getString("tag");
			recurringType = extras.getInt("recurringType");
			recurringInterval = extras.getInt("recurringInterval");
			rowId = extras.getLong("_id");

			// populate the reminder spinner with string array
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
					this, R.array.reminder_array,
					R.layout.myspinnertext);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			reminderSpinner.setAdapter(adapter);
			reminderSpinner.setOnItemSelectedListener(new ReminderSelectedListener(this));

			// populate the notification spinner with string array
			@SuppressWarnings({ "unchecked", "rawtypes" })
			ArrayAdapter adapter2 = ArrayAdapter.createFromResource(this, R.array.notification_array, R.layout.myspinnertext);
			adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			notificationSpinner.setAdapter(adapter2);
			notificationSpinner.setOnItemSelectedListener(new NotificationSelectedListener(this));

			// set visibility of gtasks icon
			if (database.hasTaskIdNotNull(rowId)) {
				gtasksIcon.setVisibility(View.VISIBLE);
			}

			// determine spinner index from reminder
			if (reminder == 5) {
				reminderIndex = 0;
			} else if (reminder == 10) {
				reminderIndex = 1;
			} else if (reminder == 15) {
				reminderIndex = 2;
			} else if (reminder == 30) {
				reminderIndex = 3;
			} else if (reminder == 45) {
				reminderIndex = 4;
			} else if (reminder == 60) {
				reminderIndex = 5;
			} else if (reminder == 120) {
				reminderIndex = 6;
			} else if (reminder == 240) {
				reminderIndex = 7;
			} else if (reminder == 360) {
				reminderIndex = 8;
			} else if (reminder == 720) {
				reminderIndex = 9;
			}

			// process timedate string
			String[] userDate = dateTime.split(" ");
			String[] userTime = userDate[1].split(":");
			int userHour = Integer.parseInt(userTime[0]);
			String am_pm;
			if (userHour >= 12) {
				userHour %= 12;
				am_pm = "PM";
			} else {
				am_pm = "AM";
			}
			if (userHour == 0) {
				userHour = 12;
			}

			Calendar cal = Calendar.getInstance();
			String[] date = userDate[0].split("-");
			// Calendar months are zero-based, hence the minus one. cal is used only to format the
			// weekday, month name, day and year on the date button.
			cal.set(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
			dateButton.setText(String.format("%ta, %tb %td, %tY", cal, cal, cal, cal));
			timeButton.setText((userHour) + ":" + userTime[1] + " " + am_pm);
			
			year = Integer.parseInt(date[0]);
			month = Integer.parseInt(date[1]) - 1;
			day = Integer.parseInt(date[2]);
			// hour keeps the 24-hour value, because the time picker is seeded from it.
			hour = Integer.parseInt(userTime[0]);
			minute = Integer.parseInt(userTime[1]);
			
			// add phone number to title if present
			if (phoneNumber == null) {
				titleView.setText(title);
			} else if (!phoneNumber.equals(null) && !phoneNumber.equals("")) {
				titleView.setText(title + "\n" + phoneNumber);
			} else {
				titleView.setText(title);
			}
			
			notesInput.setText(desc);

			// An empty location hides the location view entirely.
			if (loc.equals("")) {
				locationView.setVisibility(View.GONE);
			} else {
				locationView.setText(loc);
			}
			
			// set the spinner values
			reminderSpinner.setSelection(reminderIndex);
			notificationSpinner.setSelection(notificationType);
			tagsInput.setText(tags);

			// set appropriate marking for completed task
			if (database.isCompleted(rowId) == true) {
				completedIcon.setImageResource(R.drawable.checkbox_checked);
				titleView.setPaintFlags(locationView.getPaintFlags()	| Paint.STRIKE_THRU_TEXT_FLAG);
				titleView.setTextColor(getResources().getColor(R.color.darkgray));
			} else {
				completedIcon.setImageResource(R.drawable.checkbox_unchecked);
				titleView.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
				titleView.setTextColor(getResources().getColor(R.color.black));
			}
			// These two click listeners are attached only when extras were present.
			completedIcon.setOnClickListener(new TaskCheckClickListener(this));

			recurringIcon.setOnClickListener(new RepeatDialogClickListener(this));
		}
	}

	/**
	 * Reads the stored date and time and the lead time from the database. It subtracts the lead
	 * time and returns true only when the result is strictly after now. Example: stored 18:00 with
	 * a 30-minute lead gives 17:30, so at 17:45 the result is false.
	 */
	boolean hasFutureReminder(long rowId) {
		// if task has future reminder (according to sqlite)
		Calendar nowCal = Calendar.getInstance();
		Calendar timeDateCal = Calendar.getInstance();

		// gather necessary values from db
		String reminderTimeDate = database.getTimeDate(rowId);
		int reminder = database.getReminder(rowId);

		// Splitting on "-" gives the year, the month and "dd HH:mm", which is then split on the
		// space and the colon.
		String[] items = reminderTimeDate.split("-");
		int reminderYear = Integer.parseInt(items[0]);
		int reminderMonth = Integer.parseInt(items[1]) -1; // month subtracted
		String reminderDayStr = items[2];
		String[] items2 = reminderDayStr.split(" ");
		int reminderDay = Integer.parseInt(items2[0]); 
		String[] reminderHourMin = items2[1].split (":");
		int reminderHour = Integer.parseInt(reminderHourMin[0]);
		int reminderMinute = Integer.parseInt(reminderHourMin[1]);
		timeDateCal.set(reminderYear, reminderMonth, reminderDay, reminderHour, reminderMinute);
		timeDateCal.add(Calendar.MINUTE, -reminder);

		// Calendar.compareTo returns 1 only when this calendar is later than nowCal.
		return timeDateCal.compareTo(nowCal) == 1;
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		switch (id) {
		case 0:	// DatePicker
			dialog = new DatePickerDialog(this, dateSetListener, year, month, day);
			break;
		case 1:	// TimePicker
			dialog = new TimePickerDialog(this, timeSetListener, hour, minute, false);
			break;
		}
		return dialog;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo lmenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// Item 1 deletes the pressed row. Item 2's label depends on whether the row, looked up by
		// the adapter's row id, is completed.
		menu.add(0, 1, 2, getResources().getString(R.string.DeleteListItem));

		if (database.isCompleted(lmenuInfo.id) == true) {
			menu.add(0, 2, 3, getResources().getString(R.string.MarkUncompleted));
		} else {
			menu.add(0, 2, 3, getResources().getString(R.string.MarkCompleted));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;

		final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		switch (item.getItemId()) {
		// Deletion is deferred to the dialog's positive button, which receives the menu info
		// identifying the row.
		case 1:
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setMessage(getResources().getString(R.string.DeleteListItemQuestion))
			.setCancelable(true)
			.setPositiveButton(getResources().getString(R.string.Yes), new DeleteConfirmListener(this, menuInfo))
			.setNegativeButton(getResources().getString(R.string.No), new DeleteCancelListener(this));
			alert.show();
			
			result = true;
			break;
		case 2:
			// Toggles the pressed row: a completed row is marked back with markMapOnly, otherwise
			// it is marked completed.
			if (database.isCompleted(menuInfo.id) == true) {
				database.markMapOnly(menuInfo.id);
			} else {
				database.markCompleted(menuInfo.id);
			}
			refreshList();
			AppSettings.setListViewHeightBasedOnChildren(getListView());
			// falls through to the default handling
		default:
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.edittask_menu, menu);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean result = true;
		
		if (item.getItemId() == android.R.id.home) {
			this.finish();
		} else if (item.getItemId() == R.id.edittask_menu_importlist) {
			// launch TodoMaprMyListsActivity to select a todolist to import
			Intent lint = new Intent(this, TodoMaprMyListsActivity.class);
			lint.putExtra("import", true);
			startActivityForResult(lint, 8);

		} else if (item.getItemId() == R.id.edittask_menu_mylists) {
			Intent lint = new Intent(this, TodoMaprMyListsActivity.class);
			startActivity(lint);

		} else if (item.getItemId() == R.id.edittask_menu_save) {
			// edit localized task
			if (! database.hasZeroCoordinates(rowId) && ! database.hasTaskIdNotNull(rowId)) {
				if (saveTask() == true) {
					Toast.makeText(TodoMaprEditActivity.this, getResources().getString(R.string.TaskSavedSuccessfully), Toast.LENGTH_LONG).show();
					if (alarmScheduled == true && recurringCleared == true) {
						Toast.makeText(TodoMaprEditActivity.this, getResources().getString(R.string.RecurringDisabled), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(TodoMaprEditActivity.this, getResources().getString(R.string.NewDestExistsForDate), Toast.LENGTH_LONG).show();
				}

				// edit general task
			} else {
				if (saveTaskByTitle() == true) {
					Toast.makeText(TodoMaprEditActivity.this, getResources().getString(R.string.TaskSavedSuccessfully), Toast.LENGTH_LONG).show();
					if (alarmScheduled == true && recurringCleared == true) {
						Toast.makeText(TodoMaprEditActivity.this, getResources().getString(R.string.RecurringDisabled), Toast.LENGTH_SHORT).show();
					}

					// Tasks with a task id also get their update time stamped after a successful
					// save.
					if (database.hasTaskIdNotNull(rowId)) {
						database.markTaskUpdatedAt(rowId, AppSettings.currentTimeMillis());
					}
				} else {
					Toast.makeText(TodoMaprEditActivity.this, getResources().getString(R.string.NewDestExistsForDate), Toast.LENGTH_LONG).show();
				}
			}
			this.finish();
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long marker) {

		listCursor.moveToPosition(position);
		CheckBox box = (CheckBox) v.findViewById(R.id.todolistRowCheckbox);
		int completed = listCursor.getInt(listCursor.getColumnIndexOrThrow("completed"));

		if (completed == 1) {
			database.markMapOnly(marker);
			box.setChecked(false);
			box.setButtonDrawable(R.drawable.checkbox_unchecked);
		} else {
			database.markCompleted(marker);
			box.setChecked(true);
			box.setButtonDrawable(R.drawable.checkbox_checked);
		}

		// refresh the screen and resize the list
		refreshList();
		AppSettings.setListViewHeightBasedOnChildren(getListView());
	}

	// refresh the display of the ListView
	final void refreshList() {
		// now bind adapter to listview
		listCursor = database.getSubtasks(rowId);
		cursorColumns = new String[] {"title"};
		cursorViewIds = new int[] {R.id.todolistRowTitle};
		if (listAdapter == null) {
			listAdapter = new TodoCursorAdapter(this, listCursor, cursorColumns, cursorViewIds);
		} else {
			listAdapter.changeCursorAndColumns(listCursor, cursorColumns, cursorViewIds);
			listAdapter.notifyDataSetChanged();
		}
	}

	// get the text from the todolist entry box and insert it into the db
	private void saveListEntry() {
		if (!database.hasSublistItem(listEntry.getText().toString())) {
			database.insertSublistItem(listEntry.getText().toString());
		}
	}

	/**
	 * Reads the title, location, notification type and notification id back from the database. It
	 * must therefore run after the save has written them. The alarm fires at the stored time minus
	 * the lead time.
	 */
	final void scheduleAlarm(long rowId) {
		Calendar cal = Calendar.getInstance();
		String timeDate = database.getTimeDate(rowId);
		int reminder = database.getReminder(rowId);
		String title = database.getTaskTitle(rowId);
		String location = database.getTaskLocation(rowId);
		int notification = database.getTaskNotification(rowId);
		int notificationId = database.getNotificationId(rowId);

		// parse the stored date and time
		String[] items = timeDate.split("-");
		int reminderYear = Integer.parseInt(items[0]);
		int reminderMonth = Integer.parseInt(items[1]) -1; // month subtracted
		String reminderDayStr = items[2];
		String[] items2 = reminderDayStr.split(" ");
		int reminderDay = Integer.parseInt(items2[0]); 
		String[] reminderHourMin = items2[1].split (":");
		int reminderHour = Integer.parseInt(reminderHourMin[0]);
		int reminderMinute = Integer.parseInt(reminderHourMin[1]);
		cal.set(reminderYear, reminderMonth, reminderDay, reminderHour, reminderMinute);
		cal.add(Calendar.MINUTE, -reminder);
		
		Intent intent = new Intent(this, TodoMaprAlarmReceiver.class);
		intent.putExtra("title", title);
		intent.putExtra("location", location);
		intent.putExtra("notification", notification);
		intent.putExtra("notificationId", notificationId);
		// Using the notification id as the request code with FLAG_UPDATE_CURRENT yields the same
		// PendingIntent for the same task. AlarmManager.set then replaces that task's earlier
		// alarm instead of adding a second one.
		PendingIntent sender = PendingIntent.getBroadcast(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
	}

	// save the task back to the database
	private boolean saveTask() {
		boolean result = false;

		// set reminder to the contents of the spinner selection
		switch (reminderSelection) {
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
			reminderMinutes = 30;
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

		// remove trailing spaces from notes
		String notes = notesInput.getText().toString();
		notes = notes.replaceAll("\\s+$", "");
		notesInput.setText(notes);

		// remove leading spaces from notes
		notes = notesInput.getText().toString();
		notes = notes.replaceAll("^\\s+", "");
		notesInput.setText(notes);

		// remove trailing spaces from location
		String loc = locationView.getText().toString();
		loc = loc.replaceAll("\\s+$", "");
		locationView.setText(loc);

		// remove leading spaces from location
		loc = locationView.getText().toString();
		loc = loc.replaceAll("^\\s+", "");
		locationView.setText(loc);
		
		// parse date from datetime
		String[] dateTimeStr = dateTime.split(" ");

		// fetch task from database to get coords
		Cursor ourTask = database.getTaskById(rowId);
		ourTask.moveToFirst();
		int lat = ourTask.getInt(ourTask.getColumnIndexOrThrow("locGeocodeLat"));
		int lon = ourTask.getInt(ourTask.getColumnIndexOrThrow("locGeocodeLng"));
		ourTask.close();

		// tags
		tags = tagsInput.getText().toString();
		// A non-empty tag not yet in the database is added. This happens even when the save is
		// then refused.
		if (! database.hasTag(tags) && ! tags.equals("")) {
			database.insertTag(tags);
		}

		// check if this is the same date as prior to edit, so counting equal will be ok
		int okOnEqual = date.equals(dateTimeStr[0]) ? 1 : 0;

		// if no duplicates will result from the change at the task's geocoordinates on the same date
		if (database.countIncompleteAtCoordsOnDate(lat, lon, dateTimeStr[0]) <= okOnEqual) {
			
			// need to disable recurring here
			if (alarmScheduled == true) {
				recurringType = 0;
				recurringInterval = 0;
			}

			// send the changes off to the database
			database.updateTaskReminder(rowId, dateTime, notesInput.getText().toString(), reminderMinutes, notificationType, tags);
			database.updateRecurring(rowId, recurringType, recurringInterval);

			// determine if reminder is in the future and schedule/cancel accordingly
			if (isReminderInFuture() == true) {

				int notificationId = database.getNotificationId(rowId);
				// A task with no notification id, stored as 0, gets one more than the current
				// maximum, so its alarm request code does not collide with other tasks'.
				if (notificationId == 0) {
					// add one to max notification id and update task
					notificationId = database.getMaxNotificationId() + 1;
				}
				
				// update alarm
				database.setNotificationId(notificationId, rowId);
				scheduleAlarm(rowId);
				alarmScheduled = false;
			} else {

				// delete pending alarm
				int notificationId = database.getNotificationId(rowId);
				// When the reminder is past, the pending alarm is cancelled, the notification id
				// is released and the recurrence is cleared in the database.
				AppSettings.cancelReminder(notificationId, rowId, database, this);
				alarmScheduled = true;

				// clear notification id
				database.clearNotificationId(notificationId);

				// disable recurring
				database.clearRecurring(rowId);
			}

			// update the widget
			AppSettings.updateWidgets(this);

			result = true;
		}
		
		return result;
	}

	// save the task back to the database
	private boolean saveTaskByTitle() {
		boolean result = false;

		// set reminder to the contents of the spinner selection
		switch (reminderSelection) {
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
			reminderMinutes = 30;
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

		// remove trailing spaces from notes
		String notes = notesInput.getText().toString();
		notes = notes.replaceAll("\\s+$", "");
		notesInput.setText(notes);

		// remove leading spaces from notes
		notes = notesInput.getText().toString();
		notes = notes.replaceAll("^\\s+", "");
		notesInput.setText(notes);

		// remove trailing spaces from location
		String loc = locationView.getText().toString();
		loc = loc.replaceAll("\\s+$", "");
		locationView.setText(loc);

		// remove leading spaces from location
		loc = locationView.getText().toString();
		loc = loc.replaceAll("^\\s+", "");
		locationView.setText(loc);
		
		// parse date from datetime
		String[] dateTimeStr = dateTime.split(" ");

		// check whether the date has been changed
		int okOnEqual = 0;
		if (date.equals(dateTimeStr[0])) {
			okOnEqual = 1;
		}

		// tags
		tags = tagsInput.getText().toString();
		if (! database.hasTag(tags) && ! tags.equals("")) {
			database.insertTag(tags);
		}

		// if no other task with this title exists on the date
		if (database.countTasksTitleOnDate(title, dateTimeStr[0]) <= okOnEqual) {

			// need to disable recurring here
			if (alarmScheduled == true) {
				recurringType = 0;
				recurringInterval = 0;
			}

			// send the changes off to the database
			database.updateTaskReminder(rowId, dateTime, notesInput.getText().toString(), reminderMinutes, notificationType, tags);
			database.updateRecurring(rowId, recurringType, recurringInterval);

			// determine if reminder is in the future and schedule/cancel accordingly
			if (isReminderInFuture() == true) {

				// update task
				int notificationId = database.getNotificationId(rowId);
				if (notificationId == 0) {
					// add one to max notification id and update task
					notificationId = database.getMaxNotificationId() + 1;
				}
				
				// update alarm
				database.setNotificationId(notificationId, rowId);
				scheduleAlarm(rowId);
				alarmScheduled = false;
			} else {

				// delete pending alarm
				int notificationId = database.getNotificationId(rowId);
				AppSettings.cancelReminder(notificationId, rowId, database, this);
				alarmScheduled = true;

				// clear notification id
				database.clearNotificationId(notificationId);

				// disable recurring
				database.clearRecurring(rowId);
			}

			// update the widget / refresh
			AppSettings.updateWidgets(this);

			result = true;
		}
		
		return result;
	}

	/**
	 * Uses the edited dateTime and the freshly computed reminderMinutes, not the stored values.
	 * Example: an edit to 09:00 with a 60-minute lead gives 08:00, which counts as future only if
	 * now is earlier.
	 */
	private boolean isReminderInFuture() {
		Calendar nowCal = Calendar.getInstance();
		Calendar timeDateCal = Calendar.getInstance();
		
		// parse the edited date and time
		String[] items = dateTime.split("-");
		int reminderYear = Integer.parseInt(items[0]);
		int reminderMonth = Integer.parseInt(items[1]) -1; // month subtracted
		String reminderDayStr = items[2];
		String[] items2 = reminderDayStr.split(" ");
		int reminderDay = Integer.parseInt(items2[0]); 
		String[] reminderHourMin = items2[1].split (":");
		int reminderHour = Integer.parseInt(reminderHourMin[0]);
		int reminderMinute = Integer.parseInt(reminderHourMin[1]);
		timeDateCal.set(reminderYear, reminderMonth, reminderDay, reminderHour, reminderMinute);
		
		timeDateCal.add(Calendar.MINUTE, - reminderMinutes);
		
		return timeDateCal.compareTo(nowCal) == 1;
	}

	@Override
	protected void onDestroy() {
		// Any exception from closing the database is ignored, so the subtask cursor below is still
		// closed.
		adView.destroy();
		super.onDestroy();

		try {
			// close dbs
			if (database.isDatabaseOpen() ) {
				database.close();
			}
		} catch (SQLiteException e) {
		} catch (NullPointerException e) {
		} catch (IllegalStateException e) {}

		listCursor.close();

	}

	@Override
	protected void onResume() {
		// Runs on every return to the screen, including after My Lists or after an import result.
		// It reopens the database and reloads the list, so imported items appear.
		super.onResume();

		database.openDatabase();
		refreshList();
		AppSettings.setListViewHeightBasedOnChildren(getListView());
		
		trackingEnabled = AppSettings.isStatsEnabled(this);
		
		// ads
		adView = (AdView) this.findViewById(R.id.adView);
		SharedPreferences prefs = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
		boolean issubscriber = prefs.getBoolean("removeads", false);
		if (issubscriber == true) {
			adView.setVisibility(View.GONE);
		} else {
			adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			adView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// An analytics session opens here and is closed in onStop, each only while statistics are
		// enabled.
		if (AppSettings.isStatsEnabled(this))
			AnalyticsAgent.onStartSession(this, "YOUR_ANALYTICS_API_KEY");
	}
	
	@Override
	protected void onStop() {
		if (AppSettings.isStatsEnabled(this))
			AnalyticsAgent.onEndSession(this);
		super.onStop();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Request code 8 is the list import. Each item of the chosen list is added as a subtask
		// unless the task already has a matching one. A returned id of 0 imports nothing.
		if (requestCode == 8) {
			if (resultCode == RESULT_OK) {
				long listId = intent.getLongExtra("rowId", 0);
				if (listId != 0) {
					// get all items from the chosen list and add them to this task
					// if a title match doesn't already exist
					Cursor subListCur = database.getSublistsOf(listId);
					// cycle through list
					if (subListCur.getCount() > 0) {
						subListCur.moveToFirst();
						while (subListCur.isAfterLast() == false) {
							if (! database.hasSubtaskMatching(rowId, subListCur.getString(subListCur.getColumnIndexOrThrow("title"))) ) {
								database.insertSubtask(rowId, subListCur.getString(subListCur.getColumnIndexOrThrow("title")));
							}
							
							subListCur.moveToNext();
						}
					}
					subListCur.close();
					
					// analytics event tracking
					if (trackingEnabled) {
						AnalyticsAgent.logEvent("Edit - Import - Success");
					}
				}
			}

		} else if (requestCode == 10) {
			// if successfully got response from barcode scanning intent
			if (resultCode == RESULT_OK) {
				// process resulting barcode
				scanResult = intent.getStringExtra("SCAN_RESULT");

				// display progress dialog and kick off product lookup
				progressDialog = ProgressDialog.show(this, getResources().getString(R.string.ProductLookup),
						getResources().getString(R.string.ProductLookupDetails), true, false);
				ProductLookupTask plt = new ProductLookupTask(this);
				plt.execute(scanResult);
			}
		}
	}
	
}
