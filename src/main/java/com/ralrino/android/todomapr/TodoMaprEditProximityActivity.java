/*
 * Edits one proximity task. onCreate builds the screen, and loadTaskFromIntent fills it from the
 * launching intent's extras. From then on, the task id in rowId keys every database call. The
 * task's item list is shown through listAdapter, and refreshCursor re-queries it after each
 * insert, toggle or delete, with AppSettings.setListViewHeightBasedOnChildren called right after.
 * Items come from the entry box, from a string passed to addItem, or from another list imported in
 * onActivityResult. Saving through the options menu writes notes, radius, notification and tag,
 * then registers the proximity alert again unless the task is completed.
 */
package com.ralrino.android.todomapr;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.analytics.agent.AnalyticsAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class TodoMaprEditProximityActivity extends SherlockListActivity {

	private ListView listView = null;

	ImageView completedImage;	
	TextView titleView;
	TextView locationView;
	TextView proximityRadiusView;
	private TextView tagView;
	private TextView notesLabel;
	private TextView toDoListLabel;
	private EditText notesInput;
	private Spinner notificationSpinner;
	private SeekBar proximitySeekBar;
	AutoCompleteTextView tagsInput;
	private AutoCompleteTextView listEntryInput;
	private ImageView tagsDeleteImage;
	private Button addToListButton;
	private Button barcodeButton;

	private String[] cursorColumns;
	private int[] cursorViewIds;
	private EditTaskCursorAdapter listAdapter;

	private String title;
	private String phoneNumber;
	private String tag;
	/**
	 * Package-visible values that saveTask writes back. radius starts as the distance stored in
	 * the database, not a value from the extras.
	 */
	int proximity;
	int radius;
	int notification;
	/**
	 * Id of the task being edited. It is null until loadTaskFromIntent runs and stays null if the
	 * intent has no extras. The item-adding methods treat 0 as no task loaded.
	 */
	Long rowId;
	ProgressDialog progressDialog;
	String scanResult;
	/**
	 * Current item cursor. Every refreshCursor call replaces it, and onDestroy closes it.
	 */
	Cursor cursor;
	TaskDatabase database;
	boolean analyticsEnabled;
	ScrollView scrollView;

	private AdView adView;
	private AdRequest adRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editproximitytask);

		adView = (AdView) this.findViewById(R.id.adView);
		// getPackageName() + "_preferences" is the file PreferenceManager uses by default, so this
		// reads the app's main settings. A true removeads hides the banner; otherwise a new ad
		// request is loaded.
		SharedPreferences prefs = getSharedPreferences(getPackageName()
				+ "_preferences", MODE_PRIVATE);

		if (prefs.getBoolean("removeads", false)) {
			adView.setVisibility(View.GONE);
		} else {
			adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			adView.setVisibility(View.VISIBLE);
		}
		
		AppSettings.updateWidgets(this);
		
		// Opened before anything else runs, because the suggestion lookups, loadTaskFromIntent and
		// refreshCursor below all query it.
		database = new TaskDatabase(this);
		database.openDatabase();
		analyticsEnabled = AppSettings.isStatsEnabled(this);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		registerForContextMenu(getListView());
		listView = (ListView) findViewById(android.R.id.list);
		// cursor, cursorColumns and cursorViewIds are still null here. The adapter gets real data
		// when refreshCursor calls changeCursorAndColumns.
		listAdapter = new EditTaskCursorAdapter(this, cursor,
				cursorColumns, cursorViewIds);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setAdapter(listAdapter);
		
		scrollView = (ScrollView) findViewById(R.id.edittaskSV01);
		scrollView.post(new ScrollRunnable(this));
				
		proximitySeekBar = (SeekBar) findViewById(R.id.sbEdit);
		proximityRadiusView = (TextView) findViewById(R.id.EditProxRadius);
		titleView = (TextView) findViewById(R.id.txtViewEditTitlePhone);
		titleView.setTextSize(16);
		locationView = (TextView) findViewById(R.id.txtViewEditLocation);
		locationView.setTextSize(16);
		notesLabel = (TextView) findViewById(R.id.txtViewEditNotes);
		notesLabel.setTextSize(16);
		notesInput = (EditText) findViewById(R.id.txtEditNotes);
		notesLabel.setTextSize(16);
		toDoListLabel = (TextView) findViewById(R.id.txtViewEditToDoList);
		toDoListLabel.setTextSize(16);
		tagView = (TextView) findViewById(R.id.txtViewEditTag);
		tagView.setTextSize(16);
		listEntryInput = (AutoCompleteTextView) findViewById(R.id.txtEditTodoListEntry);
		listEntryInput.setTextSize(16);
		listEntryInput.setHint(getResources().getString(
				R.string.AddListItem));
		tagsInput = (AutoCompleteTextView) findViewById(R.id.txtEditTags);
		tagsInput.setTextSize(16);
		notificationSpinner = (Spinner) findViewById(R.id.spinEditNotification);
		tagsDeleteImage = (ImageView) findViewById(R.id.imgEditTagsDelete);
		addToListButton = (Button) findViewById(R.id.btnEditAddToList);
		addToListButton.setTextSize(14);
		completedImage = (ImageView) findViewById(R.id.imgEditCompleted);
		
		loadTagSuggestions();
		// Item suggestions are read only once here, so texts remembered later in this session are
		// not offered until the activity is created again.
		String[] editSuggestions = database.getSublistItems();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.autocomplete_list_item, editSuggestions);
		listEntryInput.setAdapter(adapter);		
		
		listEntryInput.setOnKeyListener(new EditKeyListener(this));

		// Must run before refreshCursor, because the item query is keyed by rowId, which
		// loadTaskFromIntent sets.
		loadTaskFromIntent();
		refreshCursor();
		AppSettings.setListViewHeightBasedOnChildren(getListView());

		addToListButton.setOnClickListener(new AddItemClickListener(this));
		barcodeButton = (Button) findViewById(R.id.btnBarcode);
		barcodeButton.setOnClickListener(new BarcodeClickListener(this));

		tagsDeleteImage.setOnClickListener(new EditProximitySaveListener(this));
	}

	final void loadTagSuggestions() {
		String[] tagSuggestions = database.getTagTitles();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.autocomplete_list_item, tagSuggestions);
		tagsInput.setAdapter(adapter);		
	}
	
	/**
	 * Adds the entry box's text as an item of this task. The checks run in order: a task must be
	 * loaded (rowId not 0), the text must be non-empty, and no item of this task may already have
	 * that title. Each failure shows its own toast. On success the text is remembered as a
	 * suggestion, then inserted, and the box is cleared before the list is re-queried.
	 */
	final void addItemFromInput() {
		if (rowId != 0) {
			if (!listEntryInput.getText().toString().equals("")) {
				if (database.hasSubtaskTitled(rowId,
						listEntryInput.getText().toString())) {
					Toast.makeText(this,
							getResources().getString(R.string.NewItemExists),
							Toast.LENGTH_SHORT).show();
				} else {
					// Must run before the box is cleared below, since rememberItemText reads the
					// text from the box itself.
					rememberItemText();

					if (AppSettings.isStatsEnabled(this)) {
						AnalyticsAgent.logEvent("Edit - AddItem - Success");
					}

					database.insertSubtask(rowId, listEntryInput
							.getText().toString());

					listEntryInput.setText("");
					refreshCursor();
					AppSettings.setListViewHeightBasedOnChildren(getListView());
				}
			} else {
				Toast.makeText(
						this,
						getResources().getString(R.string.NewEnterItem),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this,
					getResources()
							.getString(R.string.NewPerformLookupFirst),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Same checks and insert as addItemFromInput, but for the given string instead of the entry
	 * box. It uses a different duplicate message and logs no analytics event. The entry box is
	 * still cleared on success.
	 */
	final void addItem(String item) {
		if (rowId != 0) {
			if (!item.equals("")) {
				if (database.hasSubtaskTitled(rowId, item)) {
					Toast.makeText(
							this,
							getResources().getString(
									R.string.NewItemAlreadyInList),
							Toast.LENGTH_SHORT).show();
				} else {
					if (!database.hasSublistItem(item)) {
						database.insertSublistItem(item);
					}

					database.insertSubtask(rowId,
							item);

					listEntryInput.setText("");
					refreshCursor();
					AppSettings.setListViewHeightBasedOnChildren(getListView());
				}
			} else {
				Toast.makeText(
						this,
						getResources().getString(R.string.NewEnterItem),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this,
					getResources()
							.getString(R.string.NewPerformLookupFirst),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Copies the extras into fields and views. Nothing is set up when there are no extras,
	 * including the listeners on the seek bar, spinner and completion image.
	 */
	private void loadTaskFromIntent() {
		rowId = null;
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			title = bundle.getString("title");
			phoneNumber = bundle.getString("phone_number");
			String description = bundle.getString("description");
			String location = bundle.getString("location");
			notification = bundle.getInt("notification");
			tag = bundle.getString("tag");
			rowId = bundle.getLong("_id");
			proximity = bundle.getInt("proximity");

			radius = database.getProximityDistance(rowId);
			// The seek bar's progress is the radius minus one, so a radius of 1 puts the thumb at
			// 0 and a radius of 10 puts it at 9.
			proximitySeekBar.setProgress(radius - 1);

			proximityRadiusView.setText(radius
					+ AppSettings.getDistanceUnitLabel(this, radius, true));
			// Attached after setProgress, so setting the initial position does not reach this
			// listener.
			proximitySeekBar
					.setOnSeekBarChangeListener(new ProximitySeekBarListener(
							this));
			
			// The adapter and listener are set before setSelection below, which uses the stored
			// notification value directly as the spinner position.
			ArrayAdapter<CharSequence> adapter = ArrayAdapter
					.createFromResource(this, R.array.notification_array,
							R.layout.myspinnertext);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			notificationSpinner.setAdapter(adapter);			
			notificationSpinner.setOnItemSelectedListener(new ProximitySpinnerListener(this));

			// The phone number is added on a second line only when it is present and non-empty.
			// For example, title "Shop" with phone "123" shows "Shop\n123", while an empty phone
			// shows just "Shop".
			if (phoneNumber == null) {
				titleView.setText(title);
			} else if (phoneNumber.equals(null) || phoneNumber.equals("")) {
				titleView.setText(title);
			} else {
				titleView.setText(title + "\n" + phoneNumber);
			}

			notesInput.setText(description);

			// location must not be null here. An empty location hides the view instead of leaving
			// a blank line.
			if (location.equals("")) {
				locationView.setVisibility(View.GONE);
			} else {
				locationView.setText(location);
			}

			notificationSpinner.setSelection(notification);
			tagsInput.setText(tag);
			
			// A completed task gets a checked box, a strike-through title and dark gray text.
			// Otherwise the paint flags are replaced with anti-alias and kerning only, which drops
			// any strike-through.
			if (database.isCompleted(rowId)) {
				completedImage.setImageResource(R.drawable.checkbox_checked);
				titleView.setPaintFlags(locationView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				titleView.setTextColor(getResources().getColor(R.color.darkgray));
			} else {
				completedImage
						.setImageResource(R.drawable.checkbox_unchecked);
				titleView.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
				titleView.setTextColor(getResources().getColor(R.color.black));
			}
			completedImage.setOnClickListener(new EditProximityTaskCheckClickListener(this));
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// info.id is the row id of the long-pressed item. Menu item 1 deletes it; item 2 toggles
		// its completion, with the label chosen from the item's current state.
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
		menu.add(0, 1, 2, getResources().getString(R.string.DeleteListItem));
		if (database.isCompleted(info.id)) {
			menu.add(0, 2, 3,
					getResources().getString(R.string.MarkUncompleted));
		} else {
			menu.add(0, 2, 3,
					getResources().getString(R.string.MarkCompleted));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
				.getMenuInfo();

		switch (item.getItemId()) {
		case 1:
			// Deleting needs a Yes in this dialog. DeleteItemConfirmListener is given the menu
			// info that carries the item's row id.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					getResources().getString(R.string.DeleteListItemQuestion))
					.setCancelable(true)
					.setPositiveButton(getResources().getString(R.string.Yes),
							new DeleteItemConfirmListener(this, info))
					.setNegativeButton(getResources().getString(R.string.No),
							new EditProximityNoOpDialogListener(this));
			builder.show();
			return true;
		case 2:

			// Toggles the item: a completed item is reset with markMapOnly, any other item is
			// marked completed, and then the list is re-queried.
			if (database.isCompleted(info.id)) {
				database.markMapOnly(info.id);
			} else {
				database.markCompleted(info.id);
			}

			refreshCursor();
			AppSettings.setListViewHeightBasedOnChildren(getListView());
		default:
			return super.onContextItemSelected(item);
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.edittask_menu, menu);
		return true;
	}

	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {
		// Home closes the screen without saving; only the save item calls saveTask.
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else if (item.getItemId() == R.id.edittask_menu_importlist) {
			Intent myListsIntent = new Intent(this, TodoMaprMyListsActivity.class);
			myListsIntent.putExtra("import", true);
			// onActivityResult matches request code 8 to import the chosen list's items.
			startActivityForResult(myListsIntent, 8);
		} else if (item.getItemId() == R.id.edittask_menu_mylists) {
			startActivity(new Intent(this, TodoMaprMyListsActivity.class));
		} else if (item.getItemId() == R.id.edittask_menu_save) {

			// Whatever saveTask returns, the toast is shown and the screen closes.
			if (saveTask()) {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.TaskSavedSuccessfully),
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this,
						getResources().getString(R.string.NewDestExistsForDate),
						Toast.LENGTH_LONG).show();
			}
			finish();

		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Toggles the tapped item using the cursor's completed column at that position, where 1 means
	 * completed. The row's checkbox changes at once, then the cursor is re-queried so the adapter
	 * redraws from the database.
	 */
	protected void onListItemClick(final ListView Listview, final View v,
			final int position, final long id) {

		cursor.moveToPosition(position);
		CheckBox check = (CheckBox) v
				.findViewById(R.id.todolistRowCheckbox);

		if (cursor.getInt(cursor.getColumnIndexOrThrow("completed")) == 1) {
			database.markMapOnly(id);
			check.setChecked(false);
			check.setButtonDrawable(R.drawable.checkbox_unchecked);
		} else {
			database.markCompleted(id);
			check.setChecked(true);
			check.setButtonDrawable(R.drawable.checkbox_checked);
		}

		refreshCursor();
		AppSettings.setListViewHeightBasedOnChildren(getListView());
	}

	/**
	 * Re-queries the items of rowId and gives the adapter the new cursor, mapping the title column
	 * to each row's title view. The create branch runs only if no adapter exists, and onCreate
	 * already builds one.
	 */
	final void refreshCursor() {
		cursor = database.getSubtasks(rowId);

		cursorColumns = new String[] { "title" };
		cursorViewIds = new int[] { R.id.todolistRowTitle };

		if (listAdapter == null) {
			listAdapter = new EditTaskCursorAdapter(this, cursor,
					cursorColumns, cursorViewIds);
		} else {
			listAdapter.changeCursorAndColumns(cursor,
					cursorColumns, cursorViewIds);
			listAdapter.notifyDataSetChanged();
		}
	}

	private void rememberItemText() {
		if (!database.hasSublistItem(listEntryInput.getText()
				.toString())) {
			database.insertSublistItem(listEntryInput.getText().toString());
		}
	}

	/**
	 * Trims trailing and then leading whitespace from the notes and location texts, so "  milk \n"
	 * becomes "milk". A non-empty tag that is not yet known is added to the tag table before the
	 * task row is updated.
	 */
	private boolean saveTask() {

		notesInput.setText(notesInput.getText().toString()
				.replaceAll("\\s+$", ""));
		notesInput.setText(notesInput.getText().toString()
				.replaceAll("^\\s+", ""));

		locationView.setText(locationView.getText().toString()
				.replaceAll("\\s+$", ""));
		locationView.setText(locationView.getText().toString()
				.replaceAll("^\\s+", ""));

		tag = tagsInput.getText().toString();
		
		if (!database.hasTag(tag) && !tag.equals("")) {
			database.insertTag(tag);
		}

		database.updateTaskProximity(rowId,
				notesInput.getText().toString(), proximity, this.radius,
				this.notification, this.tag);
		
		// Both branches remove any registered alert and reset the stored notification id to 0. A
		// new alert is registered only when the task is not completed.
		if (database.isCompleted(rowId)) {
			AppSettings.unregisterProximityAlert(this, database, rowId);
			database.setNotificationId(0, rowId);
		} else {
			AppSettings.unregisterProximityAlert(this, database, rowId);
			database.setNotificationId(0, rowId);
			AppSettings.registerProximityAlert(this, database, rowId);
		}

		return true;
	}

	/**
	 * The ad is destroyed before super.onDestroy. Errors while closing the database are ignored,
	 * so the cursor below is still closed.
	 */
	protected void onDestroy() {
		adView.destroy();
		super.onDestroy();

		try {
			if (database.isDatabaseOpen()) {
				database.close();
			}
		} catch (SQLiteException sqe) {

		} catch (NullPointerException npe) {

		} catch (IllegalStateException ise) {

		}

		cursor.close();
	}

	protected void onResume() {
		super.onResume();
		// The database is opened and the list re-queried on every resume, so changes made while
		// the screen was hidden appear. The removeads setting is read again, so a change applies
		// without creating the screen again.
		database.openDatabase();
		refreshCursor();
		AppSettings.setListViewHeightBasedOnChildren(getListView());
		analyticsEnabled = AppSettings.isStatsEnabled(this);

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

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (requestCode == 8) {
			// called when returning from Import List screen

			if (resultCode == RESULT_OK) {
				// This local rowId is the chosen list's id and hides the field; this.rowId below
				// is the task that receives the items. A value of 0 means no list came back.
				long rowId = intent.getLongExtra("rowId", 0);

				if (rowId != 0) {
					Cursor mySubtasks = database.getSublistsOf(rowId);

					if (mySubtasks.getCount() > 0) {
						mySubtasks.moveToFirst();

						// Each title from the chosen list is added unless the task already has a
						// matching item, so importing the same list twice adds nothing the second
						// time.
						while (!mySubtasks.isAfterLast()) {
							if (!database.hasSubtaskMatching(this.rowId,
									mySubtasks.getString(mySubtasks
											.getColumnIndexOrThrow("title")))) {
								database.insertSubtask(this.rowId,
										mySubtasks.getString(mySubtasks
												.getColumnIndexOrThrow("title")));
							}
							mySubtasks.moveToNext();
						}
					}
					mySubtasks.close();

					if (analyticsEnabled) {
						AnalyticsAgent.logEvent("Edit - Import - Success");
					}
				}
			}
		} else if (requestCode == 10) {
			// called when returning from barcode scanner

			if (resultCode == RESULT_OK) {
				scanResult = intent.getStringExtra("SCAN_RESULT");

				// The progress dialog is indeterminate and cannot be cancelled (true, false). The
				// lookup itself runs asynchronously in ScanProductTask.
				progressDialog = ProgressDialog
						.show(this,
								getResources().getString(
										R.string.ProductLookup),
								getResources().getString(
										R.string.ProductLookupDetails), true,
								false);

				// The scanned code is passed as the lookup task's only argument.
				ScanProductTask task = new ScanProductTask(this);
				task.execute(new String[] { scanResult });
			}
		}
	}

}
