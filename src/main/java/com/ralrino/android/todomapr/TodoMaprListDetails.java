/*
 * Shows and edits the items of one saved list. The list's id arrives as the "rowId" extra and,
 * through listId, keys every database call. refreshCursor re-queries the items into listAdapter
 * after each add or delete and whenever the screen resumes. Items are added from the entry box
 * through addItem, deleted from a long-press menu, or looked up from a scanned code by
 * ListDetailsScanTask. The database opened in onCreate is closed in onDestroy, together with the
 * last cursor.
 */
package com.ralrino.android.todomapr;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;
import com.analytics.agent.AnalyticsAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class TodoMaprListDetails extends SherlockListActivity { 

	private ListView listView = null;
	
	private TextView listTitleView;
	private AutoCompleteTextView listEntryInput;

	private Button addButton;
	private Button barcodeButton;

	private String[] cursorColumns;
	private int[] cursorViewIds;
	private ListDetailsCursorAdapter listAdapter;
	
	/**
	 * Id of the list shown; it stays 0 when the intent has no extras.
	 */
	long listId;
	Cursor cursor;
	TaskDatabase database;
	String scanResult;
	ProgressDialog progressDialog;
	boolean analyticsEnabled;
	
	private AdView adView;
	private AdRequest adRequest;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listsdetails);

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
		        
        database = new TaskDatabase(this);
        database.openDatabase();
        scanResult = "";
        analyticsEnabled = AppSettings.isStatsEnabled(this);
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
		Bundle bundle = this.getIntent().getExtras();
		
		// listId must be read before the title lookup below, which uses it.
		if (bundle != null) {
			listId = bundle.getLong("rowId");
		}
		
		listEntryInput = (AutoCompleteTextView) findViewById(R.id.txtListDetailsTodoListEntry);
		listEntryInput.setOnKeyListener(new ListDetailsEnterKeyListener(this));
		
		listTitleView = (TextView) findViewById(R.id.txtViewDetailsToDoList);
		// The two leading spaces indent the title text.
		listTitleView.setText("  " + database.getTodoListTitle(listId));
		
		// Turns web addresses, e-mail addresses, phone numbers and map addresses in the empty-list
		// text into links.
		Linkify.addLinks((TextView) this.findViewById(android.R.id.empty),
				Linkify.ALL);

		addButton = (Button) findViewById(R.id.btnListDetailsAddToList);
		addButton.setOnClickListener(new ListDetailsAddListener(this));
		
		barcodeButton = (Button) findViewById(R.id.btnListDetailsBarcodeScan);
		barcodeButton.setOnClickListener(new ListDetailsBarcodeClickListener(this));
		
		
		listView = (ListView) findViewById(android.R.id.list);
		// cursor and the column arrays are still null here; refreshCursor at the end of onCreate
		// supplies them.
		listAdapter = new ListDetailsCursorAdapter(this, cursor, cursorColumns,
				cursorViewIds);
		listView.setAdapter(listAdapter);
		listView.setDivider(null);
		listView.setDividerHeight(0);		
		
		registerForContextMenu(getListView());
		
		refreshCursor();
    }
    


	/**
	 * Adds the entry box's text to this list unless the text is empty or the list already has that
	 * title. On success the event is logged when analytics is on, the row is inserted, the list
	 * re-queried and the box cleared. A duplicate shows a toast and logs its own event.
	 */
	final void addItem() {
		if (!listEntryInput.getText().toString().equals("") && !listEntryInput.getText().toString().equals(null)) {
			if (!database.hasTodoListTitle(listId, listEntryInput.getText().toString())) {
				if (analyticsEnabled) {
					AnalyticsAgent.logEvent("ListDetails - Add - Success");
				}
				
				database.insertTodoList(listId, listEntryInput.getText().toString());
				refreshCursor();
				listEntryInput.setText("");
			} else {
				Toast.makeText(this, getResources().getString(R.string.NewItemAlreadyInList),
						Toast.LENGTH_SHORT).show();
				
				if (analyticsEnabled) {
					AnalyticsAgent.logEvent("ListDetails - Add - Exists");
				}
			}
		} else {
			Toast.makeText(this, "Please enter item.", Toast.LENGTH_SHORT).show();
		}
	}

	
	/**
	 * Replaces the adapter's cursor with a fresh query of listId's items, showing the title column
	 * in each row's title view.
	 */
	final void refreshCursor() {
		cursor = database.getSublistsOf(listId);

		cursorColumns = new String[] { "title" };
		cursorViewIds = new int[] { R.id.todolistRowTitle };

		if (listAdapter == null) {
			listAdapter = new ListDetailsCursorAdapter(this, cursor,
					cursorColumns, cursorViewIds);
		} else {
			listAdapter.changeCursorAndColumns(cursor,
					cursorColumns, cursorViewIds);
			listAdapter.notifyDataSetChanged();
		}
	}

	
	
	public boolean onOptionsItemSelected(MenuItem item) { 
		if(item.getItemId()== android.R.id.home) {
            finish();
        } else {
        	return super.onOptionsItemSelected(item);
        }
		return true;
	}
	
	
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
		// The menu header shows the pressed item's title, looked up by its row id.
		menu.setHeaderTitle(database.getTodoListTitle(info.id));
		menu.add(0, 1, 2, getResources().getString(R.string.DeleteListItem));
	}
	
	
	public boolean onContextItemSelected(android.view.MenuItem item) {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
				.getMenuInfo();

		switch (item.getItemId()) {
		case 1:
			
			// Deletes at once, with no confirmation dialog.
			database.deleteTodoListById(info.id);
			refreshCursor();
			
			if (analyticsEnabled) {
				AnalyticsAgent.logEvent("ListDetails - Delete - Success");
			}
			
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}
	

	/**
	 * Errors while closing the database are ignored, so the cursor is still closed afterwards.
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
		
		// Opens the database only if it is closed, then re-queries so the list shows changes made
		// while the screen was hidden.
		if (!database.isDatabaseOpen()) {		
			database.openDatabase();
		}
		refreshCursor();
		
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
		if (requestCode == 10) {
			// called when returning from barcode scanner

			if (resultCode == RESULT_OK) {
				// The scanned code is kept in scanResult and passed as the lookup task's only
				// argument.
				scanResult = intent.getStringExtra("SCAN_RESULT");

				// The dialog is indeterminate and not cancellable while
				// ListDetailsScanTask runs.
				progressDialog = ProgressDialog
						.show(this,
								getResources().getString(
										R.string.ProductLookup),
								getResources().getString(
										R.string.ProductLookupDetails), true,
								false);

				ListDetailsScanTask task = new ListDetailsScanTask(
						this);
				task.execute(new String[] { scanResult });
			}
		}
	}

}
