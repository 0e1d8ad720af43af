package com.ralrino.android.todomapr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

public class TodoMaprMyListsActivity extends SherlockListActivity {

	/**
	 * Cursor currently bound to the adapter, replaced by refreshLists and searchLists and closed
	 * in onDestroy; it is still null when onCreate first builds the adapter.
	 */
	Cursor cursor;
	private String columns[];
	private int viewIds[];
	private MyListsCursorAdapter listAdapter;
	private ListView listView=null;
	
	private AutoCompleteTextView titleInput;
	private TextView quickAddText, addButton;
	
	/**
	 * importMode comes from the launching intent's "import" extra; searchMode decides whether
	 * submitListName searches or inserts.
	 */
	private boolean importMode, searchMode;	
	boolean analyticsEnabled;
	TaskDatabase database;
	
	// Load an ad into the AdMob banner view.
    private AdView adView; 
    private AdRequest adRequest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mylists);
		
		// Lookup banner view.
        adView = (AdView) findViewById(R.id.adView); 
        // Check whether user has removed ads.
        SharedPreferences prefs = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);	
		// The ad banner is hidden when the "removeads" preference is true; onResume repeats this
		// check, so a change made elsewhere applies when the user returns.
		if (prefs.getBoolean("removeads", false)==true)
		{  adView.setVisibility(View.GONE); 	}
		else
		{  // Create an ad request.
			adRequest = new AdRequest.Builder().build();
			// Start loading the ad in the background.
			adView.loadAd(adRequest);
			adView.setVisibility(View.VISIBLE);  
		}

		// The database must be open before refreshLists queries it a few lines below.
		database = new TaskDatabase(this);
		database.openDatabase();
		searchMode = false;
		importMode = false;
		
		analyticsEnabled = AppSettings.isStatsEnabled(this);
		
		ActionBar b = getSupportActionBar();
		b.setDisplayHomeAsUpEnabled(true);
		
		Bundle extras = this.getIntent().getExtras();
		if (extras!=null)
		{
			if (extras.getBoolean("import"))
			{  importMode = true; 	}
		}
		
		quickAddText = (TextView) findViewById(R.id.mylists_quickAddText);
		quickAddText.setTextSize(16);
		quickAddText.setText(this.getResources().getString(R.string.AddToMyLists));
		
		// Automatically linkify empty list message.
		TextView msgTextView = (TextView)findViewById(android.R.id.empty);
		Linkify.addLinks(msgTextView, Linkify.ALL);
		

		   
		listView = (ListView)findViewById(android.R.id.list);

		// The adapter starts with null cursor, columns and view ids; refreshLists supplies them
		// through changeCursorAndColumns because listAdapter is already non-null by then.
		listAdapter = new MyListsCursorAdapter(this, cursor, columns, viewIds);
		listView.setAdapter(listAdapter);
		// Remove divider lines between list items.
		listView.setDivider(null); 
		listView.setDividerHeight(0); 
		
		// Registering the list enables the long-press menu built in onCreateContextMenu.
		registerForContextMenu(this.getListView());
		
		refreshLists();

		titleInput = (AutoCompleteTextView) findViewById(R.id.mylists_title);
		addButton = (TextView) findViewById(R.id.mylists_quickadd);

		titleInput.setOnKeyListener(new MyListsEnterKeyListener(this));
		addButton.setOnClickListener(new MyListsAddListener(this));
		
	}
	
	final void submitListName()
	{
		if ((!titleInput.getText().toString().equals(""))&&(!titleInput.getText().toString().equals(null)))
		{	
			if (this.searchMode)
			{
				Cursor matches = database.searchTodoLists(titleInput.getText().toString());
				int matchCount = matches.getCount();
				matches.close();
				if (matchCount>0)
				{
					searchLists(titleInput.getText().toString());
					if (analyticsEnabled) { com.a.a.e.a("MyLists - Search - Success"); }
				}
				else
				{
					Toast.makeText(this, getResources().getString(R.string.NoResults), Toast.LENGTH_SHORT).show();
					if (analyticsEnabled) { com.a.a.e.a("MyLists - Search - NoResults"); }
				}
			}
			else
			{
				// For example, entering "Groceries" when that list already exists shows the
				// list-name text, "Groceries" and the already-exists text joined by spaces, and
				// nothing is inserted.
				if (database.hasRootTodoList(titleInput.getText().toString())==false)
				{
					if (analyticsEnabled) { com.a.a.e.a("MyLists - Add - Success"); }
		    		long listId = database.insertRootTodoList(titleInput.getText().toString());
		    		titleInput.setText("");
					// Open up the items list for this new list.
		    		Intent intent = new Intent(this, TodoMaprListDetails.class);
					intent.putExtra("rowId", listId);
					startActivity(intent);
				}
				else
				{   Toast.makeText(this, getResources().getString(R.string.MyListsListName) + " " + titleInput.getText().toString() + " " + getResources().getString(R.string.MyListsAlreadyExists), Toast.LENGTH_SHORT).show(); 
					if (analyticsEnabled) { com.a.a.e.a("MyLists - Add - Failed"); }
				}	
			}
		}
		else
		{
			Toast.makeText(this, getResources().getString(R.string.EnterListName), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Reloads every list and maps its "title" column to the row title view; an existing adapter
	 * gets the new cursor in place instead of being rebuilt.
	 */
	final void refreshLists()
	{
		cursor = database.getTodoLists();
		columns = new String[] {"title"};
		viewIds = new int[] {R.id.mylists_row_title};
	
		if (listAdapter==null)
		{
			listAdapter = new MyListsCursorAdapter (this, cursor, columns, viewIds);
		}
		else
		{
			listAdapter.changeCursorAndColumns(cursor, columns, viewIds);
			listAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Same adapter swap as refreshLists, but bound to the rows matching term.
	 */
	private void searchLists(String term)
	{
		cursor = database.searchTodoLists(term);
		columns = new String[] {"title"};
		viewIds = new int[] {R.id.mylists_row_title};
	
		if (listAdapter==null)
		{
			listAdapter = new MyListsCursorAdapter (this, cursor, columns, viewIds);
		}
		else
		{
			listAdapter.changeCursorAndColumns(cursor, columns, viewIds);
			listAdapter.notifyDataSetChanged();
		}		
	}
	
	
	/**
	 * rowId is the adapter id of the tapped row. In import mode it goes back to the caller as
	 * "rowId" with RESULT_OK and this screen closes; otherwise that list is opened.
	 */
	@Override
	protected void onListItemClick(ListView listView, View itemview, int position, long rowId) {
		if (importMode==true)
		{
			Intent intent = new Intent();
			intent.putExtra("rowId", rowId);
			setResult(RESULT_OK, intent);
			finish();
		}
		else
		{
			Intent intent = new Intent(this, TodoMaprListDetails.class);
			intent.putExtra("rowId", rowId);
			startActivity(intent);
		}
	}

	/**
	 * Item ids 0, 1 and 2 are the cases handled in onContextItemSelected. The header shows the
	 * long-pressed list's title, looked up by its row id.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
	  super.onCreateContextMenu(menu, v, menuInfo);
	  final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	  menu.setHeaderTitle(database.getTodoListTitle(info.id));
	  menu.add(Menu.NONE, 0, 1, getResources().getString(R.string.MyListsEditListName));
	  menu.add(Menu.NONE, 1, 2, getResources().getString(R.string.MyListsDuplicateList));
	  menu.add(Menu.NONE, 2, 3, getResources().getString(R.string.MyListsDeleteList));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
	  final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	  switch(item.getItemId()) {
	  	case 0: 
	  		{
	  	    	// The rename dialog is prefilled with the current title; RenameListDialogListener
	  	    	// receives the edit field and the row info so it can act on that list.
	  	    	AlertDialog.Builder renameInputDialog = new AlertDialog.Builder(this);
	  	    	
	  			renameInputDialog.setTitle(getResources().getString(R.string.EnterTitle));
	  			final EditText titleEditText = new EditText(this);
	  			renameInputDialog.setView(titleEditText);
	  			titleEditText.setText(database.getTodoListTitle(info.id));
	  			renameInputDialog.setPositiveButton(getResources().getString(R.string.OK), new RenameListDialogListener(this, titleEditText, info));
	  			renameInputDialog.setNegativeButton(getResources().getString(R.string.Cancel), new MyListsCancelListener(this));
	
	  			renameInputDialog.show();
	
	  	        return true;
	  	    }
	  	case 1: {
	  			if (analyticsEnabled) { com.a.a.e.a("MyLists - Duplicate - Success"); }
	        	String currentListTitle = database.getTodoListTitle(info.id);
	        	// The copy's name is the part of the title before the first underscore plus the
	        	// smallest free numeric suffix. For example, "Trip_2" gives the base "Trip"; if
	        	// "Trip_1" and "Trip_2" exist, the loop stops at i=3 and inserts "Trip_3".
	        	if (currentListTitle.contains("_"))
	        	{
	        		String[] tokens = currentListTitle.split("_");
	        		currentListTitle = tokens[0];
	        	}
	        	// Find the first numbered title that is not taken yet.
	        	int i=1;
	        	while (database.hasRootTodoList(currentListTitle + "_" + i))
	        	{  i++;  	}
	    		long newListId = database.insertRootTodoList(currentListTitle + "_" + i);
	    		// Now add all the items to the new list that were in the original.
	    		Cursor list = database.getSublistsOf(info.id);
	    		list.moveToFirst();
	    		String task = "";
	    		while (!list.isAfterLast())
	    		{  
	    			task = list.getString(list.getColumnIndexOrThrow("title"));
	    			database.insertTodoList(newListId, task);
	    			list.moveToNext();
	    		}
	    		list.close();
	    		// Reloads the full set of lists so the new copy appears, even if a search result
	    		// was showing.
	    		refreshLists();
	        
	        	return true;
	        }
	  	case 2: { 
	    		// User wants to delete this list.
	    		AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
	    		// The list is removed only through DeleteListConfirmListener on Yes. Cancelling or No
	    		// leaves it.
	    		deleteDialog.setMessage(getResources().getString(R.string.MyListsDeleteListQuestion)).setCancelable(true).setPositiveButton(getResources().getString(R.string.Yes), new DeleteListConfirmListener(this, info)).setNegativeButton(getResources().getString(R.string.No), new MyListsDismissListener(this));
	    		deleteDialog.show();
	    	    return true;
	  		}
	    }
	  // Item ids other than 0, 1 and 2 fall through to the superclass.
	  return super.onContextItemSelected(item);
	}    
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.mylists_menu, menu);
        return true;
   }
 
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		// The action-bar home button simply closes this screen.
		if (item.getItemId()==android.R.id.home)
		{
			finish();
		}	
		else if (item.getItemId()==R.id.mylists_menu_video_help)
		{
			Intent intent = new Intent(this, TodoMaprVideoHelp.class);
			intent.putExtra("activity", "My Lists");
			startActivity(intent);
		}
		else if (item.getItemId()==R.id.mylists_menu_add)
		{
			// Switching to add mode resets the label, button text and hint, reloads all lists to
			// drop any search result, and empties the input.
			quickAddText.setText(getResources().getString(R.string.MyListsAdd));
        	addButton.setText(getResources().getString(R.string.Add));
        	searchMode=false;
        	titleInput.setHint(getResources().getString(R.string.EnterListName));
        	refreshLists();
        	titleInput.setText("");
        }
	  	else if (item.getItemId()==R.id.mylists_menu_search)
	  	{
		  	// Switching to search mode changes the labels and hint, but still reloads the full set
		  	// of lists and clears the input before the next search.
		  	quickAddText.setText(getResources().getString(R.string.MyListsSearch));
		  	addButton.setText(getResources().getString(R.string.Search));
		  	searchMode=true;
		  	titleInput.setHint(getResources().getString(R.string.EnterSearchTerm));
		  	refreshLists();
		  	titleInput.setText("");
	  	}
        else
        	return super.onOptionsItemSelected(item);
	  	return true;
	}
	
	@Override
	protected void onDestroy()
	{
		// Database close errors are swallowed so that teardown still reaches cursor.close.
		adView.destroy();
		super.onDestroy();
    	try { if (database.isDatabaseOpen()) { database.close();  } }
    	catch (SQLiteException e) { }
    	catch (NullPointerException e) { }
    	catch (IllegalStateException e) { }
    	cursor.close();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// The "import" extra is read again, and any search mode is turned back into add mode, so
		// returning to this screen always shows add mode with the full set of lists.
		if (database.isDatabaseOpen()==false) database.openDatabase();
		Bundle extras = this.getIntent().getExtras();
		if (extras!=null)
		{
			if (extras.getBoolean("import"))
			{  importMode = true; 	}
		}
		// The labels are reset only when search mode was on, because add mode's labels are already
		// showing otherwise.
		if (searchMode)
		{
			quickAddText.setText(getResources().getString(R.string.MyListsAdd));
			addButton.setText(getResources().getString(R.string.Add));
			titleInput.setHint(getResources().getString(R.string.EnterListName));
		}
		searchMode = false;
		refreshLists();
		
		// The stats setting is read again here because it may have changed while another screen
		// was in front.
		analyticsEnabled = AppSettings.isStatsEnabled(this);
		
		// Lookup banner view.
        adView = (AdView) findViewById(R.id.adView); 
        // Check whether user has removed ads.
        SharedPreferences prefs = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);	
		if (prefs.getBoolean("removeads", false)==true)
		{  adView.setVisibility(View.GONE); 	}
		else
		{  // Create an ad request.
			adRequest = new AdRequest.Builder().build();
			// Start loading the ad in the background.
			adView.loadAd(adRequest);
			adView.setVisibility(View.VISIBLE);  
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// Both the start and stop calls depend on the stats setting at the time of each call.
		if (AppSettings.isStatsEnabled(this))
			com.a.a.e.a(this, "YOUR_API_KEY");
	}
	
	@Override
	protected void onStop()
	{
		if (AppSettings.isStatsEnabled(this))
			com.a.a.e.a(this);
		super.onStop();
	}

}
