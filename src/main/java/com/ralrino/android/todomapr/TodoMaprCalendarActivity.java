/*
 * Activity showing a month grid of dates backed by CalendarAdapter and TaskDatabase. The shared
 * calendar field holds the displayed month: listeners built with this activity step it, then
 * refreshCalendar refills the adapter, reposts refreshTask and resets the title. Long-pressing a
 * date cell opens a context menu. Its item ids 0–4 add a task, move that date's incomplete tasks
 * to today, delete completed tasks, delete every task after confirmation, or add a task in map
 * mode. The options menu finishes the screen, shows a random tip dialog or opens video help. The
 * database is opened in onCreate and onResume and closed in onDestroy.
 */
package com.ralrino.android.todomapr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.analytics.agent.AnalyticsAgent;
import com.ralrino.android.todomapr.adapter.CalendarAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class TodoMaprCalendarActivity 
extends SherlockActivity 
{
	private GestureOverlayView gestureOverlay;
	GestureLibrary gestureLibrary;
	/**
	 * Static handle on the most recently created instance, used for toasts and the confirm dialog.
	 * onDestroy clears it only if it still points at the instance being destroyed, so an older
	 * instance's teardown cannot null a newer one.
	 */
	public static Context appContext;
	public Handler handler;
	/**
	 * Created during field initialisation with this activity. It is posted to the handler once
	 * from onCreate and again on every refreshCalendar.
	 */
	public Runnable refreshTask = new CalendarDaysRefresher(this);
    /**
     * Month shown on screen. The same object is passed to CalendarAdapter and formatted as
     * "yyyy-MM" to build each selected date string.
     */
    public Calendar calendar;
    public ArrayList<String> dateList;
    public CalendarAdapter calendarAdapter;
    /**
     * Index into the tip layouts of the last tip shown. It is reset to 0 in onCreate and onResume,
     * so the first tip after either is always layout 1.
     */
    private int lastTipIndex;
    TaskDatabase database;
    UsMetricTipsDialog tipDialog;
    private boolean analyticsEnabled;
    private AdView adView;
    private AdRequest adRequest;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.calendar);
        
        adView = (AdView)this.findViewById(R.id.adView);
    	SharedPreferences prefs = this.getSharedPreferences(this.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    	boolean removeads = prefs.getBoolean("removeads", false);
    	if(removeads)
    	{
			adView.setVisibility(AdView.GONE);
    	}
    	else
    	{
	    	adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			adView.setVisibility(AdView.VISIBLE);
    	}
        
	    appContext = TodoMaprCalendarActivity.this;
	    lastTipIndex = 0;
	    database = new TaskDatabase(this);
	    database.openDatabase();
	    analyticsEnabled = AppSettings.isStatsEnabled(this);
	    
	    this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    
        calendar = Calendar.getInstance();
        dateList = new ArrayList<String>();
        calendarAdapter = new CalendarAdapter(this, calendar);

        GridView gridview = (GridView) findViewById(R.id.gridview);
        registerForContextMenu(gridview);
        gridview.setAdapter(calendarAdapter);

        handler = new Handler();
        // The handler is created on the main thread, so refreshTask runs on the main looper after
        // onCreate returns, not inline.
        handler.post(refreshTask);

        gestureOverlay = (GestureOverlayView) findViewById(R.id.gestureCalendar);
		gestureLibrary = GestureLibraries.fromRawResource(this, R.raw.gestures);
		
		// A failed load only shows a toast; the gesture listener below is still attached.
		if (gestureLibrary.load() == false)
			Toast.makeText(appContext, appContext.getResources().getString(R.string.GestureLibError), Toast.LENGTH_SHORT).show();
		
		// Both gesture colours are transparent, so strokes drawn on the overlay never show over
		// the calendar.
		gestureOverlay.setGestureColor(Color.TRANSPARENT);
		gestureOverlay.setUncertainGestureColor(Color.TRANSPARENT);
		gestureOverlay.addOnGesturePerformedListener(new CalendarGestureListener(this));

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(android.text.format.DateFormat.format("MMMM yyyy", calendar));

        TextView previous = (TextView) findViewById(R.id.previous);
        previous.setOnClickListener(new PrevMonthClickListener(this));

        TextView next = (TextView) findViewById(R.id.next);
        next.setOnClickListener(new NextMonthClickListener(this));

        gridview.setOnItemClickListener(new DateItemClickListener(this));
        gridview.setOnCreateContextMenuListener(new DateContextMenuCreator(this));
    }

	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		// targetView is the long-pressed grid cell. Each case reads that cell's R.id.date text and
		// does nothing for a cell whose text is empty.
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		View view = info.targetView;
		
		TextView date;
		String day;
		String dateString;
		Intent intent;
		Cursor tasks;

		switch (item.getItemId()) 
		{
			case 0:
				date = (TextView) view.findViewById(R.id.date); 
				if (date instanceof TextView && !date.getText().equals("")) 
				{
					day = date.getText().toString();
					// Pads a one-digit day so the built string has two day digits: "7" becomes
					// "07", giving yyyy-MM-07 with the month prefix.
					if(day.length() == 1)
						day = "0" + day;
					if(analyticsEnabled)
						AnalyticsAgent.logEvent("Calendar - Add - NewTask");
					intent = new Intent(this, TodoMaprNewActivity.class); 
					// Item 0 opens the new-task screen with inMapMode false; item 4 opens the same
					// screen with inMapMode true.
					intent.putExtra("inMapMode", false);
					intent.putExtra("date", android.text.format.DateFormat.format("yyyy-MM", calendar) + "-" + day);
					startActivity(intent);
				}
				return true;
			case 1:
				if(analyticsEnabled)
					AnalyticsAgent.logEvent("Calendar - Move - Task");
				date = (TextView) view.findViewById(R.id.date); 
				if (date instanceof TextView && !date.getText().equals("")) 
				{
					day = date.getText().toString();
					if(day.length() == 1)
						day = "0" + day;
										
					dateString = android.text.format.DateFormat.format("yyyy-MM", calendar) + "-" + day;
					// Item 1 moves every incomplete task on the chosen date to today. A null
					// cursor skips everything, and an empty one shows NoTasksToMove.
					tasks = database.getIncompleteTasksOnDate(dateString);
					if(tasks != null)
					{
						if(tasks.getCount() > 0)
						{
							if(tasks.moveToFirst())
							{
								int unabletomove = 0;
								// Move each task of this date to today
								while (tasks.isAfterLast() == false)
								{
									Calendar todaytime = Calendar.getInstance();
						    	    SimpleDateFormat today = new SimpleDateFormat("yyyy-MM-dd");
						    	    String todayDate = today.format(todaytime.getTime());
									String oldDate = tasks.getString(tasks.getColumnIndexOrThrow("timeDate"));
									// Replaces the part before the first space with today's
									// yyyy-MM-dd and keeps any time part after it. replaceAll
									// treats the old date as a regex, and its digits and hyphens
									// match literally.
									String newDate = oldDate.replaceAll(oldDate.split(" ")[0], todayDate);
									
									long id = tasks.getLong(tasks.getColumnIndexOrThrow("_id"));
									int MapLat = tasks.getInt(tasks.getColumnIndexOrThrow("locGeocodeLat"));
									int MapLng = tasks.getInt(tasks.getColumnIndexOrThrow("locGeocodeLng"));
									
									String[] timeDate = newDate.split(" ");
									String mysqlDate = timeDate[0];
									
									// A task moves only if no task at the same latitude/longitude
									// already exists on today's date. For example, three tasks
									// with one coordinate clash today: two are updated and the
									// toast reports 1.
									if(!database.hasTaskAtCoordsOnDate(MapLat, MapLng, mysqlDate))
									{
										database.updateTaskTimeDate(id, newDate);	
									}
									else
									{
										unabletomove++;
									}
									
									tasks.moveToNext();
								}
								
								// Report how many tasks could not be moved
								if(unabletomove != 0)
									Toast.makeText(appContext, 
											appContext.getResources().getString(R.string.UnableToMoveRemaining) + 
											unabletomove +
											appContext.getResources().getString(R.string.UnableForDate), 
											Toast.LENGTH_SHORT).show();
							}
						}
						else
						{
							Toast.makeText(appContext, appContext.getResources().getString(R.string.NoTasksToMove), Toast.LENGTH_SHORT).show();
						}
						tasks.close();
					}
				}
				
				// Runs whether or not anything moved, so the grid reflects the database after the
				// attempt.
				refreshCalendar();
				return true;
			case 2:
				if(analyticsEnabled)
					AnalyticsAgent.logEvent("Calendar - Purge - Task");
				date = (TextView) view.findViewById(R.id.date); 
				if (date instanceof TextView && !date.getText().equals("")) 
				{
					day = date.getText().toString();
					if(day.length() == 1)
						day = "0" + day;
			    	
					dateString = android.text.format.DateFormat.format("yyyy-MM", calendar) + "-" + day;
	    			// Item 2 deletes only completed tasks on the date; the toast reports success
	    			// or failure followed by the date string.
	    			boolean result = database.deleteCompletedOnDate(dateString);
	    			if(result)
	    			{
	    				Toast.makeText(appContext, 
	    						appContext.getResources().getString(R.string.DeletedAllTasksForDate) + dateString, 
	    						Toast.LENGTH_SHORT).show();
	    			}
	    			else
	    			{
						Toast.makeText(appContext, 
								appContext.getResources().getString(R.string.UnableDeleteAllTasksForDate) + dateString, 
								Toast.LENGTH_SHORT).show();
	    			}
	    			
				}
				
				refreshCalendar();
				return true;
			case 3:
				if(analyticsEnabled)
					AnalyticsAgent.logEvent("Calendar - Delete - Task");
				date = (TextView) view.findViewById(R.id.date); 
				if (date instanceof TextView && !date.getText().equals("")) 
				{
					day = date.getText().toString();
					if(day.length() == 1)
						day = "0" + day;
			    	
					dateString = android.text.format.DateFormat.format("yyyy-MM", calendar) + "-" + day;
					
					// Item 3 only asks for confirmation here. Deletion happens in
					// DeleteAllTasksListener with the date string, and this case calls no refresh
					// itself.
					AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
					builder.setMessage("Delete All?")
						   .setCancelable(true)
						   .setPositiveButton("Yes", new DeleteAllTasksListener(this, dateString))
						   .setNegativeButton("No", new NoOpDialogListener(this));
					builder.show();
    			}
				return true;
                
			case 4:
				date = (TextView) view.findViewById(R.id.date); 
				if (date instanceof TextView && !date.getText().equals("")) 
				{
					day = date.getText().toString();
					if(day.length() == 1)
						day = "0" + day;
					if(analyticsEnabled)
						AnalyticsAgent.logEvent("Calendar - Add - Task");
					intent = new Intent(this, TodoMaprNewActivity.class); 
					intent.putExtra("inMapMode", true);
					intent.putExtra("date", android.text.format.DateFormat.format("yyyy-MM", 
							calendar) + "-" + day);
					startActivity(intent);
				}
		}

		// Reached by item 4 and any unknown id, since items 0–3 return true before this point.
		return super.onContextItemSelected(item);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.calendar_menu, menu);
		return true;
	}
	
	/* Handles item selections */
    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        case R.id.calendar_menu_tip:
        	showTipDialog();
            return true;
        case R.id.calendar_menu_video_help:
        	Intent intent = new Intent(this, TodoMaprVideoHelp.class);
        	intent.putExtra("activity", "Calendar");
            this.startActivity(intent);
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
    
    final void showTipDialog() {
    	int layouts[] = new int[] {R.layout.tips_calendarfilter, R.layout.tips_calendarnewtask};
    	Random generator = new Random();
    	int min = 0;
    	int max = layouts.length - 1;
    	// nextInt(max - min + 1) + min yields 0..max inclusive; with two layouts it is 0 or 1.
    	int randomNum = generator.nextInt(max - min + 1) + min;
    	
    	// With two layouts this forces strict alternation: after a reset to 0 the first tip is
    	// layout 1, then 0, then 1.
    	while(randomNum == lastTipIndex)  // Pick a tip other than the last one shown
    	{
    		randomNum = generator.nextInt(max - min + 1) + min;
    	}
    	
    	lastTipIndex = randomNum;
    	tipDialog = new UsMetricTipsDialog(this);
    	tipDialog.setContentView(layouts[randomNum]);
    	tipDialog.show();
    	
    	TextView closeDialog = (TextView) tipDialog.findViewById(R.id.tips_close);
    	closeDialog.setOnClickListener(new DismissDialogListener(this));
    	
    	TextView nextTip = (TextView) tipDialog.findViewById(R.id.tips_nexttip);
    	nextTip.setOnClickListener(new DismissAndRefreshListener(this));
    	
    }

	/**
	 * Rebuilds the grid from the current calendar month: fillDays refills the adapter,
	 * notifyDataSetChanged redraws the grid, refreshTask is posted again and the title is updated.
	 * Any code that changes the month or the task data must call this to update the screen.
	 */
	public void refreshCalendar() 
	{
		TextView title = (TextView) findViewById(R.id.title);

		calendarAdapter.fillDays();
		calendarAdapter.notifyDataSetChanged();
		handler.post(refreshTask);
		
		title.setText(android.text.format.DateFormat.format("MMMM yyyy", calendar));
	}
	
	@Override
	public void onBackPressed() {
		Intent data = new Intent();
		// Back always returns RESULT_CANCELED to the caller, carrying a "filldata" extra that it
		// can check.
		data.putExtra("filldata", "filldata");
	    this.setResult(RESULT_CANCELED, data);
	    this.finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reopens the database and redraws, so tasks changed in other screens appear when this one
		// returns.
		database.openDatabase();
		refreshCalendar();
		lastTipIndex = 0;
		// Re-read here, so the logEvent checks in onContextItemSelected follow the current setting
		// after each resume.
		analyticsEnabled = AppSettings.isStatsEnabled(this);
		
        adView = (AdView)this.findViewById(R.id.adView);
    	SharedPreferences prefs = this.getSharedPreferences(this.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    	boolean removeads = prefs.getBoolean("removeads", false);
    	if(removeads)
    	{
			adView.setVisibility(AdView.GONE);
    	}
    	else
    	{
	    	adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			adView.setVisibility(AdView.VISIBLE);
    	}
	}

	@Override
	protected void onDestroy() 
	{
		adView.destroy();
		super.onDestroy();
		// Clears the static reference before closing the database.
		if(appContext == this)
			appContext = null;
		// Errors while closing the database are ignored
		try 
		{
			if(database.isDatabaseOpen())
				database.close();
		} 
		catch (SQLiteException e) 
		{
		} 
		catch (NullPointerException e5) 
		{
		} 
		catch (IllegalStateException e6) 
		{
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
    	// Unlike the field, these read the setting on every call, so start and end follow the
    	// current statistics preference.
    	if(AppSettings.isStatsEnabled(this))
    		AnalyticsAgent.onStartSession(this, "YOUR_ANALYTICS_API_KEY");
	}
	
	@Override
	protected void onStop() {
		if (AppSettings.isStatsEnabled(this))
			AnalyticsAgent.onEndSession(this);
		super.onStop();
	}
	
}
