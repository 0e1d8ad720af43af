/*
 * Screen for creating a location-based task. The user types a destination or title, and
 * performLookup starts a background places query only when there is a network, map mode is on and
 * no task row exists yet. A place picked on the map screen comes back through onActivityResult,
 * which sets the static destination coordinates and calls saveTask to insert the task row. Once
 * taskRowId is non-zero, the same screen adds checklist items, imports lists and saves updates to
 * that row. The static coordinates list and destination fields are shared with every instance, so
 * onCreate resets them first.
 */
package com.ralrino.android.todomapr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.text.Editable;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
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

/**
 * Event listeners are separate classes built with a reference to this activity and call back into
 * its package-visible methods such as performLookup, addTypedItem and saveTask.
 */
public class TodoMaprNewProximityActivity extends SherlockListActivity {
    AutoCompleteTextView destinationInput;
    AutoCompleteTextView taskEntry;
    EditText notesInput;
    AutoCompleteTextView tagsInput;
    private TextView destinationLabel;
    TextView tagLabel;
    TextView notesLabel;    
    TextView taskListLabel;    
    TextView radiusLabel;

    LinearLayout spinnerLayout1;
    LinearLayout spinnerLayout2;
    LinearLayout taskLayout;

    private Geocoder geocoder = null;

    /**
     * Filled from the map result, with everything from the first hyphen on removed and the address
     * shortened; when non-empty, saveTask copies it into the destination field before inserting.
     */
    private String vicinityText = ""; // name to lookup
    /**
     * Place name from the map result, trimmed and shortened; passed as the name argument of
     * insertProximityTask.
     */
    String destinationName; // selected place name

    /**
     * Static, so it outlives one activity instance; onCreate clears it, and each places parse
     * clears it before adding results, capped at the numLocations setting; openLocationsMap hands
     * it to the map screen.
     */
    static ArrayList<GeocodedCoordinates> coordinates = new ArrayList<GeocodedCoordinates>();
    /**
     * Destination in microdegrees, meaning degrees times one million truncated toward zero; for
     * example 40.7128 becomes 40712800. Zero means nothing has been resolved yet.
     */
    static int destLatitudeE6 = 0;
    static int destLongitudeE6 = 0;
    
    private com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo locationHelper;
    /**
     * Current position in microdegrees, filled by initLocation and passed to the places search as
     * its location bias; it holds -1 until initLocation runs.
     */
    private static int currentLatitudeE6 = -1;
    private static int currentLongitudeE6 = -1; 
    /**
     * Zero means no task row exists yet; item adds, list import and the save menu all refuse to
     * act until saveTask sets it.
     */
    long taskRowId = 0;
    
    Button lookupButton;
    Button addToListButton;
    String barcode;
    TaskDatabase database;
    private SeekBar radiusSeekBar;
    private NewProximityTodoListCursorAdapter listAdapter;
    private String[] cursorColumns;
    Cursor taskCursor;
    private int[] cursorViewIds;
    private ListView taskListView;    
    private Spinner notificationSpinner;
    private ImageView clearTagsImage;
    private Button barcodeButton;
    /**
     * Alert radius passed to both the insert and the update of the task; it starts at 3 and is
     * shown with its distance unit label.
     */
    int radius;        
    int hintIndex;        
    /**
     * Set only when saveTask inserts a row in this activity; the update branch of saveTask returns
     * false unless it is true.
     */
    private boolean taskCreated;
    /**
     * Set by the update branch of saveTask so that the same call then finishes the activity.
     */
    private boolean finishAfterSave;    
    ProgressDialog progressDialog;      
    private AdView adView;
    boolean analyticsEnabled;
    boolean mapMode;
    /**
     * Set only by the save menu item in map mode; when true, saveTask registers the proximity
     * alert for the row after saving.
     */
    private boolean saveOnFinish;
    /**
     * Phone number returned by the map screen and stored with a new task; onResume and onCreate
     * reset it to empty.
     */
    private String phone;
    private AdRequest adRequest;

    /**
     * Builds the form, loads the suggestion adapters and opens the database that onDestroy later
     * closes; onResume runs afterwards and repeats the ad, cursor and location setup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newproximitytask);
        
        // look up the AdView as a resource and load a request,
        // unless ads have been removed
        adView = (AdView)this.findViewById(R.id.adView);
        // Ads are shown unless the removeads flag is set in the package preferences; onResume
        // repeats the same check.
        SharedPreferences settings = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
        if (!settings.getBoolean("removeads", false)){
        	adRequest = new AdRequest.Builder().build();
        	adView.loadAd(adRequest);
        	adView.setVisibility(View.VISIBLE);
        }else{
            adView.setVisibility(View.GONE);
        }
                		
        database = new TaskDatabase(this);                          
        database.openDatabase();
        this.phone= "";
        
        analyticsEnabled = AppSettings.isStatsEnabled(this);
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        // These fields, three of them static, may still hold values from an earlier instance, so
        // they are reset before any lookup or save can read them.
        vicinityText = "";
        destLatitudeE6 = 0;
        destLongitudeE6 = 0;
        taskRowId = 0;
        saveOnFinish = false;
        
    	clearLocationResults();
    	
    	AppSettings.updateWidgets(this);
        
        // Registering the list makes a long press on a row open the completion and delete menu
        // built in onCreateContextMenu.
        registerForContextMenu(this.getListView());                   
    	taskListView = (ListView) findViewById(android.R.id.list);
   
    	// At this point taskCursor, cursorColumns and cursorViewIds are still null; the later
    	// refreshTaskCursor call finds the adapter already present and swaps in the real cursor
    	// and column mapping.
    	listAdapter = new NewProximityTodoListCursorAdapter(this, taskCursor, cursorColumns, cursorViewIds);
    	taskListView.setDivider(null);
        taskListView.setDividerHeight(0);	
    	taskListView.setAdapter(listAdapter);
        
        // populate additional pointers to UI elements
        this.radiusLabel = (TextView) this.findViewById(R.id.NewProxRadius);
        this.barcodeButton = (Button) this.findViewById(R.id.btnNewBarcode);
        this.spinnerLayout1 = (LinearLayout) this.findViewById(R.id.spinnerLLayout1);
        this.spinnerLayout2 = (LinearLayout) this.findViewById(R.id.spinnerLLayout2);
        this.taskLayout = (LinearLayout) this.findViewById(R.id.newtaskLLayout01);        

        // text inputs  
        notesInput = (EditText) this.findViewById(R.id.txtNotes);
        destinationInput = (AutoCompleteTextView) this.findViewById(R.id.txtLocation);
        destinationInput.setTextSize(16f);

        taskEntry = (AutoCompleteTextView) this.findViewById(R.id.txtTodoListEntry);	
        taskEntry.setTextSize(16f);
        taskEntry.setHint(getResources().getString(R.string.AddListItem));
        
        destinationLabel = (TextView) this.findViewById(R.id.txtViewLocation);
        destinationLabel.setTextSize(16f);
        
        tagLabel = (TextView) this.findViewById(R.id.txtViewTag);
        tagLabel.setTextSize(16f);
        
        tagsInput = (AutoCompleteTextView) this.findViewById(R.id.txtViewTags);
        tagsInput.setTextSize(16f);        
        
        notesLabel = (TextView) this.findViewById(R.id.txtViewNotes);
        notesLabel.setTextSize(16f);
        
        taskListLabel = (TextView) this.findViewById(R.id.txtViewToDoList);        
        taskListLabel.setTextSize(16f);
        
        // buttons
        this.lookupButton = (Button) this.findViewById(R.id.btnLookup);
        this.lookupButton.setTextSize(20f);
        
        this.addToListButton = (Button) this.findViewById(R.id.btnAddToList);
        this.addToListButton.setTextSize(14f);
        
        notificationSpinner = (Spinner) this.findViewById(R.id.spinNotification);
        
        this.clearTagsImage = (ImageView) this.findViewById(R.id.imgTagsDelete);

        radiusSeekBar = (SeekBar) this.findViewById(R.id.sbAlertRadius);
        // The radius starts at 3, so the label reads 3 followed by the unit label returned for
        // that value.
        radius = 3;
        radiusLabel.setText(radius + AppSettings.getDistanceUnitLabel(this, radius, true));
        radiusSeekBar.setOnSeekBarChangeListener(new NewProximitySeekBarListener(this));
        
        // Item suggestions come from the sublist item history that saveItemHistory and addItem add
        // to.
        String[] suggestedItems = database.getSublistItems();
        ArrayAdapter<String> taskEntryAdapter = new ArrayAdapter<String>(this, R.layout.autocomplete_list_item, suggestedItems);
        taskEntry.setAdapter(taskEntryAdapter);              
            
        loadTagSuggestions();
        
        // populate primary task list
        this.refreshTaskCursor();        
    
        // resolveDestination creates its own geocoder each time, so this instance only lasts until
        // the first lookup.
        this.geocoder = new Geocoder(this, Locale.getDefault());
        
        this.initLocation();    
        
        // populate location options
        if (Locale.getDefault().equals(Locale.US)){
        	destinationInput.setHint(ExampleData.exampleNames[this.randomHintIndex()]);
        }else{
        	destinationInput.setHint(ExampleData.shortExampleNames[this.randomHintIndex()]);
        }
        
        // Destination suggestions come from the location history that saveLocationHistory adds to
        // before each network lookup.
        String[] suggestedDests = database.getLocationNames();
        ArrayAdapter<String> destinationAdapter = new ArrayAdapter<String>(this, R.layout.autocomplete_list_item, suggestedDests);               
        destinationInput.setAdapter(destinationAdapter);   
        
        Bundle extras = getIntent().getExtras();
    	// mapMode stays false when the intent has no extras or no inMapMode flag.
    	if (extras != null){
        	this.mapMode = extras.getBoolean("inMapMode");
        }
    	
    	// Outside map mode the field is labelled as a task title; in map mode a fresh random
    	// example hint replaces the one set above.
    	if (!mapMode){
    		destinationInput.setHint(getResources().getString(R.string.EnterTaskTitle));
        	this.destinationLabel.setText(getResources().getString(R.string.TitleRequired));        	
    	}else{
    		if (Locale.getDefault().equals(Locale.US))
    			destinationInput.setHint(ExampleData.exampleNames[this.randomHintIndex()]);
    		else
    			destinationInput.setHint(ExampleData.shortExampleNames[this.randomHintIndex()]);
            	this.destinationLabel.setText(getResources().getString(R.string.DestinationRequired));
        }
    	  	    	        
        this.clearTagsImage.setOnClickListener(new ExistingItemCheckClickListener(this));                 

        destinationInput.setOnKeyListener(new SaveOnEnterKeyListener(this)); 
        lookupButton.setOnClickListener(new TitleCheckClickListener(this)); 
        		
        // detect enter keypress when choosing a task item
        this.taskEntry.setOnKeyListener(new DoneOnEnterKeyListener(this));
        this.addToListButton.setOnClickListener(new SaveClickListener(this));
                
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.notification_array, R.layout.myspinnertext);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        notificationSpinner.setAdapter(adapter);
        
        // The spinner starts at the stored notification type, which is used as a position in
        // notification_array.
        notificationSpinner.setSelection(AppSettings.getNotificationType(this));
        notificationSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));
        
	    // The barcode listener is attached only when the layout supplies the button.
	    if (barcodeButton != null) {
	    		barcodeButton.setOnClickListener(new NewProximityBarcodeClickListener(this));                   
	    }
    }
        
    /**
     * Rebuilds the tag autocomplete adapter from every tag title now in the database.
     */
    final void loadTagSuggestions() {
        // Tag Autocomplete -----------------------------------------------------------------------
        String[] tags = database.getTagTitles();
        ArrayAdapter<String> tagsAdapter = new ArrayAdapter<String>(this,R.layout.autocomplete_list_item, tags);
        tagsInput.setAdapter(tagsAdapter);
        
    }
    
    /**
     * Adds the text in the item field as a subtask of the current task. It shows a toast and stops
     * when no task row exists yet, when the field is empty, or when this task already has a
     * subtask with that title.
     */
    final void addTypedItem(){
        if (taskRowId != 0) {
            if (!this.taskEntry.getText().toString().equals("")) {
                    if (this.database.hasSubtaskTitled(taskRowId, this.taskEntry.getText().toString())) {
                            Toast.makeText(this, this.getResources().getString(R.string.NewItemExists), Toast.LENGTH_SHORT).show();                                
                    } else {
						// The text is added to the suggestion history before the subtask insert,
						// so it appears in later autocomplete lists.
						saveItemHistory();
						if (analyticsEnabled) {
							AnalyticsAgent.logEvent("New - AddItem - Success");
						}
                        this.database.insertSubtask(taskRowId, this.taskEntry.getText().toString());
                        this.taskEntry.setText("");
                        refreshTaskCursor();
                        // The list height is recomputed from its rows after each change in the row
                        // count.
                        AppSettings.setListViewHeightBasedOnChildren(getListView());
                    }
            } else {
                    Toast.makeText(this, this.getResources().getString(R.string.NewEnterItem), Toast.LENGTH_SHORT).show();
            }
        } else {
                Toast.makeText(this, this.getResources().getString(R.string.NewPerformLookupFirst), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same checks and insert as addTypedItem, but the title comes from the caller and no analytics
     * event is logged; the caller must pass a non-null string.
     */
    void addItem(String item) {
        if (this.taskRowId != 0) {
            if (!item.equals("")) {
                if (this.database.hasSubtaskTitled(taskRowId, item)) {
                        Toast.makeText(this, this.getResources().getString(R.string.NewItemExists), Toast.LENGTH_SHORT).show();
                } else {
					// The title is added to the sublist history only when it is not already there,
					// so the history holds each title once.
					if (!this.database.hasSublistItem(item)) {
						this.database.insertSublistItem(item);
					}
                    this.database.insertSubtask(taskRowId, item);
                    this.taskEntry.setText("");
                    refreshTaskCursor();
                    AppSettings.setListViewHeightBasedOnChildren(getListView());
                }
            } else {
                    Toast.makeText(this, this.getResources().getString(R.string.NewEnterItem), Toast.LENGTH_SHORT).show();
            }
        } else {
                Toast.makeText(this, this.getResources().getString(R.string.NewPerformLookupFirst), Toast.LENGTH_SHORT).show();
        }
    }

	/**
	 * Reset at the start of every lookup and in onResume.
	 */
	boolean lookupCancelled = false;
	
	/**
	 * With a network, a non-empty field and no task yet, a map-mode lookup saves the text to
	 * history and starts the places query in the background. Without a network, the same map-mode
	 * input opens the offline dialog instead. Every other case only shows a toast, except a lookup
	 * made after a task row exists, which restarts the screen.
	 */
	final void performLookup(){					
		// Each lookup starts uncancelled, so a cancel from an earlier lookup does not carry over.
		this.lookupCancelled = false;
		// check for network availability
		if (isNetworkAvailable()){	

	            // validate task title
	        if (!this.destinationInput.getText().toString().equals("")) {

            	// Zero means no task has been saved from this screen yet, so a new lookup is
            	// allowed.
            	if (this.taskRowId == 0) {
			        if (this.mapMode) {
		            	saveLocationHistory();

		            	// The dialog is indeterminate and cancellable; PlacesQueryTask runs the
		            	// query off the UI thread.
		            	progressDialog = ProgressDialog.show(this, 
		            		getResources().getString(R.string.AddressLookup), 
		            		getResources().getString(R.string.LookingUpAddresses), true, true);		            	
						PlacesQueryTask directionQueryTask = new PlacesQueryTask(this);
						directionQueryTask.execute(new String[] {});
		            } else {
		                Toast.makeText(this, this.getResources().getString(R.string.PleaseEnterTaskTitle), Toast.LENGTH_SHORT).show();
		            }
		        }else{
	            	if (analyticsEnabled) {
	            			AnalyticsAgent.logEvent("New - Add - DestExists");
	            	}
	                Toast.makeText(this, this.getResources().getString(R.string.NewDestExistsForDate), Toast.LENGTH_SHORT).show();
	                // refresh
	                Intent intent = this.getIntent();
	                // Finishing and starting the same intent gives a fresh screen with taskRowId
	                // back at 0.
	                finish();
	                startActivity(intent);	
		        }
			}else{
				if (this.mapMode) {
					Toast.makeText(this, this.getResources().getString(R.string.PleaseEnterDestination), Toast.LENGTH_SHORT).show();
				}else{
	                Toast.makeText(this, this.getResources().getString(R.string.PleaseEnterTaskTitle), Toast.LENGTH_SHORT).show();
				}
	        }
		}else{
	        // When offline with a task row already present, this branch does nothing and shows no
	        // message.
	        if (!this.destinationInput.getText().toString().equals("")) {
	
	            // validate new location 
            	if (this.taskRowId == 0) {
            		if (this.mapMode) {
            			// validate new location input
            			if (!this.destinationInput.getText().toString().equals("")) {
            				// Passing false selects the offline dialog in showLocationConfirm.
            				this.showLocationConfirm(this.destinationInput.getText().toString(), false);   
            			} else { 
            				Toast.makeText(this, this.getResources().getString(R.string.PleaseEnterDestination), Toast.LENGTH_SHORT).show();
            			}
            		}else{
	                    Toast.makeText(this, this.getResources().getString(R.string.PleaseEnterTaskTitle), Toast.LENGTH_SHORT).show();	                    
	            	}         	               
	            }
	        }else{
        		if (this.mapMode) {
        			Toast.makeText(this, this.getResources().getString(R.string.PleaseEnterDestination), Toast.LENGTH_SHORT).show();
        		}else{
	               Toast.makeText(this, this.getResources().getString(R.string.PleaseEnterTaskTitle), Toast.LENGTH_SHORT).show();
        		}	            
	        }
		}	

	}
	
	
    /**
     * The menu offers delete with id 1 and a completion toggle with id 2; onContextItemSelected
     * switches on these ids.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // info.id is the row id that the cursor adapter reports for the long-pressed row, and it
        // is passed straight to the database.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        menu.add(0, 1, 2, this.getResources().getString(R.string.DeleteListItem));                
        // The toggle label depends on the row's current state, so a completed row offers
        // uncompleting.
        if (this.database.isCompleted(info.id)) {
                menu.add(0, 2, 3, this.getResources().getString(R.string.MarkUncompleted));
        } else {
                menu.add(0, 2, 3, this.getResources().getString(R.string.MarkCompleted));
        }
    }


    /**
     * Delete waits for confirmation in a dialog, while the completion toggle applies at once and
     * reloads the list.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        switch (item.getItemId()) {
        case 1: {
        	
        	  // The yes listener receives the menu info so it can act on the pressed row.
        	  AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        		builder.setMessage(getResources().getString(R.string.DeleteListItemQuestion))
	    	             .setCancelable(true)
	    	             .setPositiveButton(getResources().getString(R.string.Yes), new DeleteItemClickListener(this,info))
	    	             .setNegativeButton(getResources().getString(R.string.No), new NoOpDialogClickListener(this));
	        		builder.show();        		                       

            return true;
        }
        case 2: {
                // markMapOnly is the call used to clear the completed state; the same pair is used
                // in onListItemClick.
                if (this.database.isCompleted(info.id)) {
                        this.database.markMapOnly(info.id);
                } else {
                        this.database.markCompleted(info.id);
                }
            refreshTaskCursor();
            return true;
        }
        default: {
            return super.onContextItemSelected(item);
        }
        }
    }
    
	// menu logic for screen
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {  
		MenuInflater inflater = this.getSupportMenuInflater();
		
		inflater.inflate(R.menu.newtask_menu, menu);
		
	   return true;  
	}      
	
    /**
     * Every branch that handles an item returns true, and items not matched fall through to the
     * superclass.
     */
    @Override  
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {   
		boolean retValue=true;				

    	// The action bar home button just closes the screen, without the unsaved-changes prompt
    	// that the My Tasks item shows.
    	if (item.getItemId() == android.R.id.home) {
        	finish();        	
    	}else if (item.getItemId() == R.id.newtask_menu_importlist) {             
             // Import needs a task row to copy into; request code 8 is handled in
             // onActivityResult.
             if (taskRowId != 0){
	     		 Intent myIntent = new Intent(this, TodoMaprMyListsActivity.class);
		           myIntent.putExtra("import", true);
		           startActivityForResult(myIntent, 8);
             }else{
            	 Toast.makeText(this, this.getResources().getString(R.string.NewAddTaskFirst), Toast.LENGTH_SHORT).show();
             }            
        }else if (item.getItemId() == R.id.newtask_menu_mylists) {        	            
             Intent myIntent = new Intent(this, TodoMaprMyListsActivity.class);
             this.startActivity(myIntent);    
        }else if (item.getItemId() == R.id.newtask_menu_video_help) {        	
        	    Intent appIntent = new Intent(this, TodoMaprVideoHelp.class);
        	    appIntent.putExtra("activity","Add Task");
    		    startActivity(appIntent);        	
        }else if (item.getItemId() == R.id.newtask_menu_mytasks) {       	 
	       	  // With an empty destination field the screen jumps straight to My Tasks; otherwise
	       	  // it asks first, because leaving would discard the input.
	       	  if (this.destinationInput.getText().toString().equals("")) {
		           Intent myIntent = new Intent(this, TodoMaprMyTasksActivity.class);
		           this.startActivity(myIntent);
	      	  }else{           	  
     			  AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	    		builder.setMessage(getResources().getString(R.string.NewExitWithoutSaving))
    	             	.setCancelable(true)
    	             	.setPositiveButton(getResources().getString(R.string.Yes), new ReturnToMyTasksClickListener(this))
    	             	.setNegativeButton(getResources().getString(R.string.No), new EmptyDialogClickListener(this));
    	    		builder.show();
        	  }
        } else if (item.getItemId() == R.id.newtask_menu_save) {       	  
       	    // validate new task                
            if (this.taskRowId != 0) {        	   
            	// Outside map mode the save item does nothing even when a task row exists.
            	if (this.mapMode) {
            		// Setting this flag before saveTask makes that call register the proximity
            		// alert.
            		this.saveOnFinish = true;
                   this.saveTask();
             }

           } else {
                   Toast.makeText(this, this.getResources().getString(R.string.NewPerformLookupFirst), Toast.LENGTH_SHORT).show();
           }			
		}else{		
			retValue = super.onOptionsItemSelected(item);
		}
		
		return retValue;
	}
    
    /**
     * The cursor is moved to the clicked position to read its completed column. The checkbox is
     * updated at once, and the cursor is then reloaded to match the database.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
            this.taskCursor.moveToPosition(position);
            final CheckBox completedCheckbox = (CheckBox) v.findViewById(R.id.todolistRowCheckbox);

            if (this.taskCursor.getInt(this.taskCursor.getColumnIndexOrThrow("completed")) == 1) {
                    this.database.markMapOnly(id);
                    completedCheckbox.setChecked(false);
                    completedCheckbox.setButtonDrawable(R.drawable.checkbox_unchecked);

            } else {
                    this.database.markCompleted(id);
                    completedCheckbox.setChecked(true);
                    completedCheckbox.setButtonDrawable(R.drawable.checkbox_checked);
            }
            refreshTaskCursor();
    }

    /**
     * Loads a new subtasks cursor for taskRowId each time and maps the title column onto the row
     * title view.
     */
    final void refreshTaskCursor() {                
        this.taskCursor = this.database.getSubtasks(taskRowId);
        this.cursorColumns = new String[] {"title"};
        this.cursorViewIds = new int[] {R.id.todolistRowTitle};

        // The adapter is created here only when this runs before onCreate builds it.
        if (this.listAdapter == null) {
            this.listAdapter = new NewProximityTodoListCursorAdapter(this, taskCursor, cursorColumns, cursorViewIds);
        } else {
            this.listAdapter.changeCursorAndColumns(taskCursor, cursorColumns, cursorViewIds);
            this.listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Trims the notes and destination fields, then either inserts a new task row or updates the
     * existing one. It returns false without saving when there is no task row but a task already
     * exists at the destination coordinates, or when a task row exists that this activity did not
     * create. Widget refresh and alert registration run after finish() because finish only
     * schedules the close.
     */
    final boolean saveTask() {
    	boolean retValue=false;
                
		// trim trailing whitespace
		this.notesInput.setText(this.notesInput.getText().toString().replaceAll("\\s+$", ""));
		
		// trim leading whitespace
		this.notesInput.setText(this.notesInput.getText().toString().replaceAll("^\\s+", ""));
		
		// trim trailing whitespace
		this.destinationInput.setText(this.destinationInput.getText().toString().replaceAll("\\s+$", ""));
		
		// trim leading whitespace
		this.destinationInput.setText(this.destinationInput.getText().toString().replaceAll("^\\s+", ""));

		// trim trailing whitespace
		vicinityText = vicinityText.replaceAll("\\s+$", "");
			
		// trim leading whitespace
		vicinityText = vicinityText.replaceAll("^\\s+", "");
	    
		// set name and address
		if (!vicinityText.equals("")){
			// A non-empty vicinity from the map screen replaces whatever the user typed as the
			// destination.
			destinationInput.setText(vicinityText);
		}	
		
		// A new tag string is stored once in the tag table, and the same string is saved on the
		// task.
		String tagString = tagsInput.getText().toString();		
		if (!tagString.equals("") && !database.hasTag(tagString)) {
			database.insertTag(tagString);
		}
            			
		// add new task if it doesn't already exist
		// proximity tasks are stored with a fixed dummy date
        if (!this.database.hasTaskAtCoordsOnDate(destLatitudeE6, destLongitudeE6, "1971") && (this.taskRowId==0)) {
        		// The insert happens only when no task exists yet at these coordinates on the
        		// fixed date and taskRowId is 0. Its notification id is one above the highest in
        		// use, so a maximum of 41 gives 42.
        		int newProximityNotificationId = database.getMaxNotificationId() + 1;

		    		// add task
                    this.taskRowId = this.database.insertProximityTask("1971-01-01 00:00", this.destinationName, this.notesInput.getText().toString(), this.phone, 
                    destinationInput.getText().toString(), 1, this.radius, this.hintIndex, newProximityNotificationId, 
                    tagString, 0, 0, destLatitudeE6, destLongitudeE6);
                    // reflect task created
                    this.taskCreated = true;			
		}else{
			// Returning false here tells the map-result handler that the destination already has a
			// task.
			if ((this.taskRowId==0) || !this.taskCreated){
				return retValue;
			}
	    		  // update task
	                    this.database.updateTaskProximity(taskRowId, this.notesInput.getText().toString(), 1, this.radius, this.hintIndex, 
	                    tagString);	    		  
                    // The update path counts as a finished edit: it shows the saved toast and
                    // closes the screen below.
                    Toast.makeText(this, this.getResources().getString(R.string.TaskSavedSuccessfully), Toast.LENGTH_SHORT).show();		           
        	        this.finishAfterSave = true;        	        
		}

        if (this.finishAfterSave) {
                // return to primary activity
                this.finish();
        }
    
        // Widgets refresh after both an insert and an update.
        AppSettings.updateWidgets(this);
        
        // The alert is registered only on a save from the menu, not on the first insert after a
        // map pick.
        if (saveOnFinish){
			AppSettings.registerProximityAlert(this, database, taskRowId);
        }
        retValue=true;
        
    	return retValue;
    
    }
    
    /**
     * Geocodes the text through AppSettings and takes the first array entry's lat and lon as the
     * destination. It returns 999 when no response comes back, 1 on success and 0 when parsing
     * fails, including an empty array. For example, a lat of 51.5074 is stored as 51507400.
     */
    private int parseSingleResult(String response) {    	
    	// extract location coordinates from the first result
    	int retValue=999;
        String jsonStreamInput = AppSettings.geocodeAddress(response);
        if (jsonStreamInput == null) {
        		return retValue;
        }        
	    	try{
	    		JSONArray jsonArray = new JSONArray(jsonStreamInput);
	            JSONObject jsonObject = jsonArray.getJSONObject(0);
		        destLatitudeE6 = (int)(jsonObject.getDouble("lat") * 1E6);
		        destLongitudeE6 = (int)(jsonObject.getDouble("lon") * 1E6);
		        
		        retValue = 1;
	    	}
	        catch (JSONException e) {
	        	// could be location not found
	        	retValue=0;
	        }
        return retValue;
    }
    
    /**
     * Runs a nearby places search around the current location and fills the shared coordinates
     * list, keeping at most the configured number of results. It returns 999 when no response
     * comes back or any result lacks a required key, and 0 otherwise, even when the list stays
     * empty.
     */
    private int parseLocationResults(String query){
    	
    	int retValue=999;
    	clearLocationResults();

		// The setting is stored as a string; NA, meaning not set, or an empty value falls back to
		// 11.
		String numLocations = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("numLocations", "NA");
		
		int numLocationsInt;		
		if (numLocations.equals("NA") || numLocations.equals("")){
			numLocationsInt = 11;
		}else{
			numLocationsInt = Integer.parseInt(numLocations);
		}
        // The search is biased by the current location from initLocation, which may still be -1
        // when no fix has been read.
        String jsonStreamInput = AppSettings.searchNearbyPlaces(query, this, currentLatitudeE6, currentLongitudeE6);

        if (jsonStreamInput == null) {
        		return retValue;
        }              
    	try{
            JSONObject jsonObject = new JSONObject(jsonStreamInput);
            JSONArray  jsonArray = jsonObject.getJSONArray("results");
            // Every result is parsed, but only indices below the cap are kept; with the default of
            // 11 and 20 results, indices 0 to 10 are added.
            for (int i = 0; i < jsonArray.length() ; i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
    			double theLatitude = jsonObj.getJSONObject("geometry").getJSONObject("location").getDouble("lat");
    			double theLongitude = jsonObj.getJSONObject("geometry").getJSONObject("location").getDouble("lng");
    			String theName = jsonObj.getString("name");
    			String theVicinity = jsonObj.getString("vicinity");   			
    			String theReference = jsonObj.getString("reference");
    			String theId = jsonObj.getString("id"); 
				// The attribution comes from the top-level html_attributions array and not from
				// the current result; a missing array leaves it empty.
				String theAttributionsJSON = "";
				try{
					JSONArray jsonAttributes = jsonObject.getJSONArray("html_attributions");
					if (jsonAttributes.length() > 0){
						theAttributionsJSON = jsonAttributes.getString(0);
					}
				}
				catch (JSONException e){	
					// ignore attribution errors
				}
				
				// The attributions preferences are cleared and rewritten on every loop pass, so
				// they end up holding one attribution string.
				SharedPreferences attrprefs = getSharedPreferences("attributions", 0);
				SharedPreferences.Editor attedit = attrprefs.edit();
				attedit.clear().commit();
				attedit.putString("attribute",theAttributionsJSON);
				attedit.commit();
    					
    			GeocodedCoordinates dest = new GeocodedCoordinates(theName, theVicinity, theLatitude, theLongitude, theReference, theId);
    			if (i < numLocationsInt){
    				this.addLocationResult(dest);
    			}
            }
            retValue = 0;
	    }	
    	catch (JSONException e) {
        	// could be location not found
        	retValue=999;        
    	}        
    	
    	return retValue;
    }   
        
    private void addLocationResult(GeocodedCoordinates point) {
    	coordinates.add(point);
    }
    
    private double getLatitudeAt(int index){
    	return coordinates.get(index).getLatitude();
    }
    
    private double getLongitudeAt(int index){
    	return coordinates.get(index).getLongitude();
    }
   
    /**
     * Empties the shared static list, which also affects what openLocationsMap sends.
     */
    private void clearLocationResults(){
    	coordinates.clear();
    }
    
    // Note: returns result code as follows:
    // 0  = no match found
    // 999 = failure
    // 1  = Single Match
    // 3  = Multiple Results
    // 4  = Single Match (places search)
    // 5  = No location entered
 
    final int resolveDestination() {
    	// gets the lat and long of the destination, as set with the geocoder
        int retValue=0;
        // The view and the geocoder are looked up again here rather than reusing the fields set in
        // onCreate.
        this.destinationInput = (AutoCompleteTextView) this.findViewById(R.id.txtLocation);
        this.geocoder = new Geocoder(this, Locale.getDefault());
            if (!this.destinationInput.getText().toString().equals("")) {
            String queryString = "";
			// Each match of this pattern is a run of digits; the loop below keeps the last run,
			// used only as a sign that the text holds a street number.
			Pattern p = Pattern.compile("(\\d{1,})");
			// Apostrophes are removed, and " & " and " and " become single spaces; for example,
			// Fish and Chips becomes Fish Chips.
			String toParse = this.destinationInput.getText().toString().replaceAll("\\'","").replaceAll(" & ", " ").replaceAll(" and ", " ");
			// TODO handle hyphens and periods?
            Matcher m = p.matcher(toParse);
            
			// if address contains street number, geocoder will lookup directly
			// otherwise a places search is used
            while (m.find()) {
            			// After the loop queryString holds the last digit run or stays empty; 12
            			// Main St gives 12, which selects the geocoder branch.
            			queryString = m.group(0);
            }
			try {
				// Text without digits goes to the places search, and text with digits goes to the
				// device geocoder.
				if (queryString.equals(null) || queryString.equals("")){
			
						int found = parseLocationResults(toParse);
						
						// Only the 999 failure passes through; a successful parse goes on to count
						// results.
						if (found == 999){
							retValue = 999;
						}
						else{
							// With exactly one result its coordinates become the destination. With
							// zero results, reading index 0 throws IndexOutOfBoundsException,
							// which the catch below turns into code 0.
							if (coordinates.size() > 1) {
								// multiple locations found
								retValue = 3;
							} else {
								// just a single location found
								double latitude = this.getLatitudeAt(0);
								double longitude = this.getLongitudeAt(0);
								destLatitudeE6 = (int)(latitude * 1E6);
								destLongitudeE6 = (int)(longitude * 1E6);
								retValue = 4;
							}
						}	
					
				}else{			
				
					// Only one address is requested; an empty list makes get(0) throw
					// IndexOutOfBoundsException, which is reported as no match.
					List<Address> addresses = this.geocoder.getFromLocationName(toParse, 1);
					if (addresses != null) {
						Address address = addresses.get(0);
						destLatitudeE6 = (int)(address.getLatitude() * 1E6);
						destLongitudeE6 = (int)(address.getLongitude() * 1E6);
						retValue = 1;  // match from geocoder was found
					}					
				}
			}
			catch(IOException ioe){
				// When the geocoder throws IOException the text is geocoded again over the
				// network, and that parser's 999, 0 and 1 map to the same return codes.
				int found = parseSingleResult(toParse);						
				if (found == 999){
					// service not available
					retValue = 999;
				}else if (found == 0){
					// location not found
					retValue = 0;
				}else{
					retValue = 1;   // single result found
				}
				
			} 
            catch (IndexOutOfBoundsException e) {
            	// no location found
            	retValue=0;
			}     
           
            } else {
            	// An empty destination field skips every lookup.
            	retValue=5;
            }

        return retValue;        
    }
    
	/**
	 * Records the destination text in the location history once, which feeds the destination
	 * autocomplete in later sessions.
	 */
	private void saveLocationHistory() {
        this.destinationInput = (AutoCompleteTextView) this.findViewById(R.id.txtLocation);
        if (!this.database.hasLocation(this.destinationInput.getText().toString())) {
        	this.database.insertLocation(this.destinationInput.getText().toString());
        }
		
	}    
	
    /**
     * Records the item text once in the sublist history used by the item autocomplete.
     */
    private void saveItemHistory() {
        if (!this.database.hasSublistItem(this.taskEntry.getText().toString())) {
        	this.database.insertSublistItem(this.taskEntry.getText().toString());
        }
		
	}
    
    /**
     * Releases the ad view, then closes the database and ignores the listed exceptions. The task
     * cursor is closed last; it was set by refreshTaskCursor in onCreate.
     */
    @Override
    protected void onDestroy() {
        adView.destroy();
        super.onDestroy();
        try {
                if (this.database.isDatabaseOpen()) {
                        this.database.close();
                }
        } catch ( SQLiteException e ) {
        } catch (NullPointerException npe) {
        } catch (IllegalStateException ex) {
        }
        this.taskCursor.close();
    }

    /**
     * Refreshes per-visit state: it clears the phone, rereads the stats setting, reopens the
     * database if needed, rereads the location and reloads ads and the list.
     */
    @Override  
    protected void onResume() {  
            super.onResume();  
            
            phone = "";
            
            analyticsEnabled = AppSettings.isStatsEnabled(this);
            
            try {
                    // The database may already be closed when the screen comes back; a failure to
                    // open it is ignored.
                    if (!database.isDatabaseOpen()) {
                            database.openDatabase();
                    }
            } catch ( SQLiteException e ) {
            }
      
            // reset flag
            lookupCancelled = false;
                                    
    	    initLocation();      
            
    		adView = (AdView)this.findViewById(R.id.adView);
    		SharedPreferences settings = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
    		if (!settings.getBoolean("removeads", false)){
    			adRequest = new AdRequest.Builder().build();
    	    		adView.loadAd(adRequest);
    	    		adView.setVisibility(View.VISIBLE);
    		}else{
    	            adView.setVisibility(View.GONE);
    		}
            
    	    // The list is reloaded so changes made on other screens show up.
    	    refreshTaskCursor();
    	    
    	    AppSettings.setListViewHeightBasedOnChildren(this.getListView());

	 		//show Help
	    	showHelpDialogs();	 								
    }  
    
    /**
     * Creates a fresh LocationInfo, asks it to refresh, then copies its last known position into
     * the static fields as microdegrees.
     */
    private void initLocation() {
        locationHelper = new com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo(this);
        // update the location info
        locationHelper.refresh(this);
        
        //  current location, used to bias the places search
	    this.currentLatitudeE6 = (int)(locationHelper.lastLat * 1E6);
		this.currentLongitudeE6 = (int)(locationHelper.lastLong * 1E6);
    }
    
	/**
	 * Analytics sessions start only while statistics are enabled; onStop checks the same setting
	 * before ending one.
	 */
	@Override
	protected void onStart(){
		super.onStart();
		// start analytics session
		if (AppSettings.isStatsEnabled(this))
			AnalyticsAgent.startSession(this, "YOUR_ANALYTICS_API_KEY");
	}
	
	@Override
	protected void onStop(){
		// end analytics session
		if (AppSettings.isStatsEnabled(this))
			AnalyticsAgent.endSession(this);
		super.onStop();
	}  

	/**
	 * Sends the shared results list to the map screen; its pick comes back to onActivityResult
	 * under request code 6.
	 */
	final void openLocationsMap(){        	   
	   Intent mapViewIntent = new Intent(this, LocationsMapViewActivity.class);            		      	   
	   mapViewIntent.putParcelableArrayListExtra("locationsList", coordinates);
	   
	   // view user's multiple locations on map
	   TodoMaprNewProximityActivity.this.startActivityForResult(mapViewIntent, 6);
   }	
	 
	/**
	 * Handles three results: a place picked on the map (6), a list chosen for import (8) and a
	 * barcode scan (10).
	 */
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		super.onActivityResult(requestCode, resultCode, data);

	    if (requestCode == 6) {// Map View Activity code  	                  
		    	
		if (resultCode == Activity.RESULT_OK){	    		
	    		Editable noteText;
	    		// Everything from the first hyphen is dropped, so Main St - Springfield becomes
	    		// Main St with a trailing space; trailing spaces are removed later by saveTask.
	    		vicinityText = data.getStringExtra("vicinity").replaceAll("-.*","");
	    		vicinityText = AppSettings.shortenAddress(vicinityText);
	    		// The field gets the vicinity before shortening, but saveTask later replaces it
	    		// with the shortened vicinityText.
	    		destinationInput.setText(data.getStringExtra("vicinity").replaceAll("-.*",""));		    		   		
	    		phone = data.getStringExtra("phone");
	    		noteText = this.notesInput.getText();
	    		this.notesInput.setText(noteText.toString());
	    		// The name goes through the same hyphen cut and is then trimmed at both ends
	    		// before shortening.
	    		destinationName = data.getStringExtra("name").replaceAll("-.*","");
	    		
	    		// trim trailing whitespace
	    		destinationName = destinationName.replaceAll("\\s+$", "");
	    			
	    		// trim leading whitespace
	    		destinationName = destinationName.replaceAll("^\\s+", "");
	    		
	    		destinationName = AppSettings.shortenAddress(destinationName);
	    		
				// The map screen returns coordinates as strings; a missing or non-numeric extra
				// would make parseDouble throw.
				String latitude = data.getStringExtra("lat");
				String longitude = data.getStringExtra("lng");
				destLatitudeE6 = (int)(Double.parseDouble(latitude) * 1E6);
				destLongitudeE6 = (int)(Double.parseDouble(longitude) * 1E6);		    		
		    		    		
		    	// compare with the stored final destination
				SharedPreferences prefs = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
				SharedPreferences.Editor prefEditor = prefs.edit();		
				// Both stored values default to 0 when no final destination has been saved.
				int origDestLatitudeE6 = prefs.getInt("finalDestLat", 0);
				int origDestLongitudeE6 = prefs.getInt("finalDestLng", 0);					
		        			    	
		    	// A task is saved unless the picked point equals the stored final
		    	// destination in both latitude and longitude.
		    	if ((destLatitudeE6 != origDestLatitudeE6) || (destLongitudeE6 != origDestLongitudeE6)){				    	
					// A true result means a new row was inserted or an existing one updated; false
					// means a task already exists at these coordinates.
					if(saveTask()){
							Toast.makeText(this, this.getResources().getString(R.string.NewTaskSavedEditDetails), Toast.LENGTH_SHORT).show();		
							// reset the fail counter
							if (prefEditor != null){
				            	prefEditor.putInt("userFailsHavingTrouble", 0); 
				            	prefEditor.commit();	
							}
          
			            // After the first save the detail fields appear and the lookup button is
			            // hidden, so the screen switches from lookup to editing.
			            spinnerLayout1.setVisibility(View.VISIBLE);		                    	
			            spinnerLayout2.setVisibility(View.VISIBLE);	
			            tagLabel.setVisibility(View.VISIBLE);
			            tagsInput.setVisibility(View.VISIBLE);
                    	notesLabel.setVisibility(View.VISIBLE);
                    	notesInput.setVisibility(View.VISIBLE);
                    	taskListLabel.setVisibility(View.VISIBLE);
                    	addToListButton.setVisibility(View.VISIBLE);   
                    	taskEntry.setVisibility(View.VISIBLE);      
            			lookupButton.setVisibility(View.GONE);            	
                    	taskLayout.setVisibility(View.VISIBLE);
                    	destinationInput.setVisibility(View.VISIBLE);	   
                    	
		            	if (analyticsEnabled) {
		            		AnalyticsAgent.logEvent("New - Query - Success");
		            	}									
					}else{
	       	            // On a duplicate destination the failure count goes up, unless the user
	       	            // turned the help prompt off, and the screen restarts.
	       	            Toast.makeText(this, this.getResources().getString(R.string.NewFinalDestExists), Toast.LENGTH_LONG).show();
		            	if (analyticsEnabled) {
		            		AnalyticsAgent.logEvent("New - Query - DestExists");
		            	}
		            	
						// increment dialog fail counter
						if (!prefs.getBoolean("dontshowagainHavingTrouble", false)){
							int failureCount = prefs.getInt("userFailsHavingTrouble", 0);
							
			            	// Once the count passes 2, the help dialog appears on the next
			            	// onResume; the third failure makes it 3.
			            	prefEditor.putInt("userFailsHavingTrouble", (++failureCount)); 
			            	prefEditor.commit();		 
			            }					

		                Intent intent = this.getIntent();
		                finish();
		                startActivity(intent);					
					}
		        
		   }else{	
	            // Picking the stored final destination saves nothing; the place name is put in the
	            // field and the failure count still goes up.
	            Toast.makeText(this, destinationName + " " + getResources().getString(R.string.NewIsSetAsFinalDest), Toast.LENGTH_SHORT).show();
	    		destinationInput.setText(destinationName);
            	if (analyticsEnabled) {
            		AnalyticsAgent.logEvent("New - Query - FinalDestExists");
            	}		    		    		    		
            	
				// increment dialog fail counter
				if (!prefs.getBoolean("dontshowagainHavingTrouble", false)){
					int failureCount = prefs.getInt("userFailsHavingTrouble", 0);
					
	            	prefEditor.putInt("userFailsHavingTrouble", (++failureCount)); 
	            	prefEditor.commit();		
	            }					
		    }
            
			}
        }else if (requestCode == 8) {
 	        // The import only runs after an OK result that carries a non-zero rowId.
 	        if (resultCode == RESULT_OK){
	    		long taskId = data.getLongExtra("rowId", 0);
	    		// save task
	    		if (taskId!=0){
	    			// Every item of the chosen list is copied into the current task, and titles
	    			// the task already has are skipped.
	    			Cursor itemCursor = database.getSublistsOf(taskId);
	    			if (itemCursor.getCount()>0){
		   	    		itemCursor.moveToFirst();
		   	    		while (!itemCursor.isAfterLast()){
		   	    			//Handle the case where the item already exists
		   	    			if (!database.hasSubtaskMatching(taskRowId,itemCursor.getString(itemCursor.getColumnIndexOrThrow("title")))){
		   	    				database.insertSubtask(taskRowId, itemCursor.getString(itemCursor.getColumnIndexOrThrow("title")));	
		   	    			}
		   	    			itemCursor.moveToNext();
		   	    		}		   	    		
	    			}
	    			// The item cursor is closed after the copy because it is created fresh for
	    			// each import.
	    			itemCursor.close();
	    		}	    		
	        }
	    } else if (requestCode == 10 && resultCode == Activity.RESULT_OK) { // Product Scanner code
	        	
	            // Handle scan intent
	            barcode = data.getStringExtra("SCAN_RESULT");
	            // This dialog cannot be cancelled; NewProximityProductLookupTask runs the barcode lookup in
	            // the background.
	            progressDialog = ProgressDialog.show(this, 
	            		getResources().getString(R.string.ProductLookup), 
	            		getResources().getString(R.string.ProductLookupDetails), true, false);		            	                                       
				NewProximityProductLookupTask productLookupTask = new NewProximityProductLookupTask(this);
				productLookupTask.execute(barcode); 
	    }
	} 

    /**
     * Builds the help dialog and wires its three controls, which share one preferences editor. The
     * dialog is shown only when the failure count is above 2 and the user has not turned it off.
     */
    private void showHelpDialogs() {
    	
    	Button videoButton;
    	Button linkForumButton;
		SharedPreferences prefs;
		
		prefs = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
		// application-wide prefs
		final SharedPreferences.Editor prefEditor = prefs.edit();		
		final HelpDialog helpDialog = new HelpDialog(this);
		TextView noHelpText = (TextView) helpDialog.findViewById(R.id.txtDisableHelp);
		videoButton = (Button) helpDialog.findViewById(R.id.btnVideo);
		linkForumButton = (Button) helpDialog.findViewById(R.id.btnFAQ);
		videoButton.setOnClickListener(new NewProximityVideoHelpClickListener(this, prefEditor, helpDialog));    
		linkForumButton.setOnClickListener(new ForumLinkClickListener(this, prefEditor, helpDialog));              
		noHelpText.setOnClickListener(new NewProximityDontShowAgainClickListener(this, prefEditor, helpDialog));  
		
		if (prefs.getInt("userFailsHavingTrouble", 0) > 2
						&& !prefs.getBoolean("dontshowagainHavingTrouble", false)){
			helpDialog.show();
		}	        
         
    }
    
    /**
     * Reports true only when an active network exists and is connected.
     */
    public boolean isNetworkAvailable() {
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    // if no network is available networkInfo will be null, otherwise check if we are connected
	    if (cm.getActiveNetworkInfo() == null) return false;
	    return cm.getActiveNetworkInfo().isConnected();
	} 	
    
    /**
     * Draws an index from 0 to the array length minus one inclusive; a length of 10 gives
     * nextInt(10), so 0 to 9.
     */
    private int randomHintIndex (){
        Random randomGenerator = new Random();
        int min=0;
        int max=0;
        if (Locale.getDefault().equals(Locale.US)){
        	min = 0;
        	max = ExampleData.exampleNames.length -1;
        }else{
        	min = 0;
        	max = ExampleData.shortExampleNames.length - 1;
        }
        int randomInt = randomGenerator.nextInt(max - min + 1) + min;
        
        return randomGenerator.nextInt(max - min + 1) + min;	

    }
    
    /**
     * The connected flag chooses between the confirm dialog and the offline dialog; performLookup
     * passes false, so from there only the offline dialog opens.
     */
    final void showLocationConfirm(String providerInput, boolean connected){

		if(connected){
	        // show confirm dialog
			final ConfirmDialog confirmDialog = new ConfirmDialog(this);
			Button yesButton = (Button) confirmDialog.findViewById(R.id.btnYes);
			Button noButton = (Button) confirmDialog.findViewById(R.id.btnNo);                
			noButton.setOnClickListener(new NewProximityDismissDialogClickListener(this,confirmDialog));              
			yesButton.setOnClickListener(new DismissDialogWithToastClickListener(this,confirmDialog));
			confirmDialog.show();
		
		}else{
			// no network connection, offer update later
   	        final NoNetworkDialog networkDialog = new NoNetworkDialog(this);
   	        Button yesButton2 = (Button) networkDialog.findViewById(R.id.btnYes);
   	        Button noButton2 = (Button) networkDialog.findViewById(R.id.btnNo);
   	        noButton2.setOnClickListener(new CloseDialogClickListener(this,networkDialog));
   	        yesButton2.setOnClickListener(new CloseDialogWithToastClickListener(this,networkDialog));
   	        networkDialog.show();	        	        
		}
    }    
    
}
