/*
 * Shows one task read from TaskDatabase by its row id, together with its checklist of subtasks,
 * and keeps both in step with the database. The database is opened in onCreate and closed in
 * onDestroy. Each onResume re-reads every field through refreshTaskState and rebuilds the list
 * through fillChecklist, so changes made on other screens show on return. Items come from three
 * places: the entry box, a stored list picked for request 8, or a scanned barcode returned for
 * request 10. Tapping a row toggles whether it is done, and a long press offers deletion after a
 * confirmation dialog.
 */
package com.ralrino.android.todomapr;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;

/**
 * Detail screen for one proximity task, chosen by the "rowId" extra. It uses the task details
 * layout: the mapping check box there switches the proximity alert on and off, and the address
 * icon starts driving directions. Opened from the proximity notification ("fromStatusBar"), it
 * shows the arrival dialog first.
 */
public class TodoMaprTaskDetailsProximity extends SherlockListActivity {

	/**
	 * Stays 0 when the intent has no "rowId" extra, and every database call below is keyed on it.
	 */
	long rowId = 0;
	TaskDatabase database;
	/**
	 * The row adapter reads this field, not its own cursor, so it must always hold the cursor the
	 * adapter was last given. fillChecklist assigns it before handing it over, and onListItemClick
	 * moves it to the tapped row.
	 */
	Cursor cursor;
	String scannedCode;
	/**
	 * Read once in onCreate, so a change to the setting is seen only when the screen is created
	 * again.
	 */
	boolean analyticsEnabled;
	ProgressDialog progressDialog;
	com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo locationManager;

	/**
	 * Left package-visible because helper classes built with this activity reach into it, for
	 * example the scroll runnable uses scrollView.
	 */
	TextView locationText, proximityStatus;
	ImageView completedCheckbox, proximityCheckbox, enabledIcon;
	ScrollView scrollView;
	private AutoCompleteTextView listEntry;
	private TaskDetailsProximityTodoListCursorAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tasksdetails);

		database = new TaskDatabase(this);
		database.openDatabase();
		scannedCode = "";
		analyticsEnabled = AppSettings.isStatsEnabled(this);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		rowId = getIntent().getLongExtra("rowId", 0);

		locationText = (TextView) findViewById(R.id.txtDetailsLocation);
		completedCheckbox = (ImageView) findViewById(R.id.taskdetailsCompleted);
		proximityCheckbox = (ImageView) findViewById(R.id.taskdetails_mapping);
		proximityStatus = (TextView) findViewById(R.id.txttaskdetails_mapping);
		enabledIcon = (ImageView) findViewById(R.id.taskdetailsMapped);
		listEntry = (AutoCompleteTextView) findViewById(R.id.txtDetailsTodoListEntry);
		scrollView = (ScrollView) findViewById(R.id.taskDetailsSV01);

		// Suggestions are built once from the items stored at creation time, so items stored later
		// by addTypedItem are offered only after the screen is created again.
		listEntry.setAdapter(new ArrayAdapter<String>(this, R.layout.autocomplete_list_item, database.getSublistItems()));
		listEntry.setOnKeyListener(new ProximityKeyListener(this));
		findViewById(R.id.btnDetailsAddToList).setOnClickListener(new ProximityActionClickListener(this));
		findViewById(R.id.btnBarcode).setOnClickListener(new BarcodeClickListener(this));
		completedCheckbox.setOnClickListener(new ProximityToggleClickListener(this));
		proximityCheckbox.setOnClickListener(new ProximityStatusClickListener(this));
		findViewById(R.id.imgDetailsAddress).setOnClickListener(new MapsLaunchClickListener(this));
		// Makes a long press on a row call onCreateContextMenu below.
		registerForContextMenu(getListView());

		if (getIntent().getBooleanExtra("fromStatusBar", false)) {
			SnoozeProximityDialog snoozeDialog = new SnoozeProximityDialog(this);
			snoozeDialog.findViewById(R.id.btnDismiss).setOnClickListener(new SnoozeDialogDismissListener(this, snoozeDialog));
			snoozeDialog.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The database is opened again on every resume, and the refreshes that follow need it
		// open.
		database.openDatabase();
		refreshTaskState();
		fillChecklist();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null if the screen is destroyed before its first onResume has filled the list.
		if (cursor != null) {
			cursor.close();
		}
		// Closed after the cursor, so the cursor is not left reading from a closed database.
		database.close();
	}

	// Show the task's fields, its completed state and whether its proximity alert is on
	final void refreshTaskState() {
		locationText.setText(database.getTaskTitle(rowId));
		((TextView) findViewById(R.id.txtDetailsAddress)).setText(database.getTaskLocation(rowId));
		TextView phoneView = (TextView) findViewById(R.id.txtDetailsPhoneNumber);
		phoneView.setText(database.getPhoneNumber(rowId));
		Linkify.addLinks(phoneView, Linkify.PHONE_NUMBERS);
		((TextView) findViewById(R.id.txtDetailsCategory)).setText("  " + database.getTag(rowId));
		((TextView) findViewById(R.id.txtDetailsNotes)).setText(database.getDescription(rowId));

		boolean completed = database.isCompleted(rowId);
		if (completed) {
			completedCheckbox.setImageResource(R.drawable.checkbox_checked);
			locationText.setPaintFlags(locationText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			locationText.setTextColor(getResources().getColor(R.color.darkgray));
		} else {
			completedCheckbox.setImageResource(R.drawable.checkbox_unchecked);
			// The flags are set outright rather than cleared bit by bit, so the strike-through
			// from an earlier completed state is removed.
			locationText.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
			locationText.setTextColor(getResources().getColor(R.color.black));
		}
		// While the task is completed, its proximity check box cannot be toggled.
		proximityCheckbox.setEnabled(!completed);
		if (database.isProximityTask(rowId)) {
			proximityCheckbox.setImageResource(R.drawable.checkbox_checked);
			proximityStatus.setText(getResources().getString(R.string.ProximityEnabled));
			enabledIcon.setVisibility(View.VISIBLE);
		} else {
			proximityCheckbox.setImageResource(R.drawable.checkbox_unchecked);
			proximityStatus.setText(getResources().getString(R.string.ProximityDisabled));
			enabledIcon.setVisibility(View.GONE);
		}
		// Posting queues the scroll behind the view updates made above, so it runs on the new
		// content instead of before it is laid out.
		scrollView.post(new TaskDetailsProximityScrollToTopRunnable(this));
	}

	// Keep the list synced after all changes to contents
	final void fillChecklist() {
		// Queries the subtasks again on every call, so the rows always match the database.
		cursor = database.getSubtasks(rowId);
		if (adapter == null) {
			adapter = new TaskDetailsProximityTodoListCursorAdapter(this, cursor, new String[] { "title" }, new int[] { R.id.todolistRowTitle });
			setListAdapter(adapter);
		} else {
			// changeCursor closes the previous cursor, so only the newest one stays open and
			// onDestroy closes it.
			adapter.changeCursor(cursor);
		}
		// Runs after every cursor change so the sizing uses the new row count.
		AppSettings.setListViewHeightBasedOnChildren(getListView());
	}

	// Add typed item to list
	final void addTypedItem() {
		String item = listEntry.getText().toString();
		// Only an entry with no characters at all is rejected. One made only of spaces passes this
		// check.
		if (item.equals("")) {
			Toast.makeText(this, getResources().getString(R.string.NewEnterItem), Toast.LENGTH_SHORT).show();
		} else if (database.hasSubtaskTitled(rowId, item)) {
			Toast.makeText(this, getResources().getString(R.string.Item) + item + " " + getResources().getString(R.string.TaskDetailsExistsInList), Toast.LENGTH_SHORT).show();
		} else {
			// The shared item store gains each distinct title once, however many tasks use it.
			if (!database.hasSublistItem(item)) {
				database.insertSublistItem(item);
			}
			addChecklistItem(item);
			// The box is cleared only after a successful add, so rejected text stays in place to
			// be edited.
			listEntry.setText("");
			fillChecklist();
		}
	}

	// Add an item to the task's list
	final void addChecklistItem(String item) {
		// Makes no duplicate check itself. Both callers check first, addTypedItem with
		// hasSubtaskTitled and the import with hasSubtaskMatching.
		database.insertSubtask(rowId, item);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The list position indexes the same cursor the adapter shows. The id passed in is that
		// row's id, which is what the mark calls receive.
		cursor.moveToPosition(position);
		// Only the value 1 counts as done, so that row gets markMapOnly. Any other value leads to
		// markCompleted.
		if (cursor.getInt(cursor.getColumnIndexOrThrow("completed")) == 1) {
			database.markMapOnly(id);
		} else {
			database.markCompleted(id);
		}
		fillChecklist();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item id 1 is the one onContextItemSelected looks for.
		menu.add(0, 1, 2, getResources().getString(R.string.DeleteListItem));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Other ids are passed on so the menus of the base classes still work.
		if (item.getItemId() != 1) {
			return super.onContextItemSelected(item);
		}
		// Holds the long-pressed row's position and id, which the delete listener receives.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Cancelable, so pressing back closes the dialog without deleting anything.
		new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.DeleteListItemQuestion)).setCancelable(true)
			.setPositiveButton(getResources().getString(R.string.Yes), new ProximityDeleteDialogListener(this, info))
			.setNegativeButton(getResources().getString(R.string.No), new TaskDetailsProximityNoOpDialogClickListener(this))
			.show();
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.taskdetails_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The home icon is the up arrow enabled in onCreate, and pressing it simply closes
			// this screen.
			finish();
		} else if (item.getItemId() == R.id.taskdetails_menu_importlist) {
			Intent listsIntent = new Intent(this, TodoMaprMyListsActivity.class);
			listsIntent.putExtra("import", true);
			// The chosen list returns as request 8 in onActivityResult.
			startActivityForResult(listsIntent, 8);
		} else if (item.getItemId() == R.id.taskdetails_menu_mylists) {
			startActivity(new Intent(this, TodoMaprMyListsActivity.class));
		} else if (item.getItemId() == R.id.taskdetails_menu_edit) {
			// Copies each column of the task row into the edit screen's extras.
			Cursor task = database.getTaskById(rowId);
			task.moveToFirst();
			Intent i = new Intent(this, TodoMaprEditProximityActivity.class);
			i.putExtra("_id", rowId);
			i.putExtra("title", task.getString(task.getColumnIndexOrThrow("title")));
			i.putExtra("description", task.getString(task.getColumnIndexOrThrow("description")));
			i.putExtra("phone_number", task.getString(task.getColumnIndexOrThrow("phone_number")));
			i.putExtra("location", task.getString(task.getColumnIndexOrThrow("location")));
			i.putExtra("notification", task.getInt(task.getColumnIndexOrThrow("notification")));
			i.putExtra("tag", task.getString(task.getColumnIndexOrThrow("tag")));
			i.putExtra("proximity", task.getInt(task.getColumnIndexOrThrow("proximity")));
			// Closed before starting the next screen, because the values have already been copied
			// into extras.
			task.close();
			startActivity(i);
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 8 && resultCode == RESULT_OK) {
			// Import a stored list's items; onResume shows them
			Cursor items = database.getSublistsOf(intent.getLongExtra("rowId", 0));
			// For a list with no items, moveToFirst fails and isAfterLast is already true, so the
			// loop runs zero times.
			for (items.moveToFirst(); !items.isAfterLast(); items.moveToNext()) {
				String title = items.getString(items.getColumnIndexOrThrow("title"));
				// Titles already on the task are skipped, so importing the same list twice adds
				// nothing the second time.
				if (!database.hasSubtaskMatching(rowId, title)) {
					addChecklistItem(title);
				}
			}
			items.close();
		} else if (requestCode == 10 && resultCode == RESULT_OK) {
			// Barcode scan result: look up the product
			scannedCode = intent.getStringExtra("SCAN_RESULT");
			// Indeterminate and not cancelable by the user, so it stays up until something else
			// dismisses it.
			progressDialog = ProgressDialog.show(this, getResources().getString(R.string.ProductLookup), getResources().getString(R.string.ProductLookupDetails), true, false);
			new ProductScanTask(this).execute(scannedCode);
		}
	}
}
