/*
 * Builds the large home-screen widget. For each widget id it wires click intents to the app's
 * screens and fills one row with the first of today's tasks read from TaskDatabase. Within each
 * pass the database is opened, closed and opened again, and the database and cursor fields are
 * reused from one pass to the next. On an update broadcast, onReceive first pushes a bare layout
 * to every instance. The base class then calls onUpdate, which replaces that layout with the full
 * view.
 */
package com.ralrino.android.todomapr;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

public class TodoMaprWidgetProvider extends AppWidgetProvider {
	private TaskDatabase taskDb;
	private Cursor cursor;
	
	@Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {

    	// N is the number of instances to refresh; an empty array runs no pass and pushes nothing.
    	final int N = appWidgetIds.length;
    	// A single TaskDatabase object serves every pass, and each pass opens and closes it.
    	taskDb = new TaskDatabase(context);
    	
        for (int i=0; i<N; i++) {
            int appWidgetId = appWidgetIds[i];
            // Create a Remote View which will allow us to alter the AppWidget from within this method.
            RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widgetbig);
            // The same date string is used by the add-task intent, the map intent and the query
            // for today's tasks.
            String todayDate = AppSettings.getTodayDate();
			// Intent for the add task button: opens a new task for today in map mode.
			Intent nextTaskIntent = new Intent(context, TodoMaprNewActivity.class);
			nextTaskIntent.putExtra("date", todayDate);
			nextTaskIntent.putExtra("inMapMode", true);
			// FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so the
			// "date" extra follows the current day.
			updateViews.setOnClickPendingIntent(R.id.widget_addtask, PendingIntent.getActivity(context, 
								0, nextTaskIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            // Request code 0 with flags 0 reuses a matching existing PendingIntent unchanged;
            // these intents carry no extras that could go stale.
            updateViews.setOnClickPendingIntent(R.id.widget_mytasks, 
            					PendingIntent.getActivity(context, 0, 
            							new Intent(context, TodoMaprMyTasksActivity.class), 0));
            updateViews.setOnClickPendingIntent(R.id.widget_myplaces, 
					PendingIntent.getActivity(context, 0, 
							new Intent(context, TodoMaprMyPlaces.class), 0));
            taskDb.openDatabase();
            // The map button gets a click intent only for 1 to 24 map tasks. With 0, or with 25 or
            // more, it has no handler in this update.
            if (taskDb.countMapTasks() > 0 && taskDb.countMapTasks() < 25){
            	Intent dateApproachIntent;
            	SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
            	// A "mapAlgorithm" value of "1", or no stored value, opens MapViewActivity; any
            	// other value opens MapViewActivityByDate.
            	if (p.getString("mapAlgorithm", "1").equals("1")){
            		dateApproachIntent = new Intent(context, MapViewActivity.class);
            	} else {
            		dateApproachIntent = new Intent(context, MapViewActivityByDate.class);
            	}
            	dateApproachIntent.putExtra("selectedDate", todayDate);
            	PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, dateApproachIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            	updateViews.setOnClickPendingIntent(R.id.widget_map, pendingIntent);
            }
			// The database is closed here and opened again below for the task query.
			taskDb.close();
			Intent calendarIntent = new Intent(context, TodoMaprCalendarActivity.class);
			calendarIntent.putExtra("fromWidget", true);
            updateViews.setOnClickPendingIntent(R.id.widget_calendar, PendingIntent.getActivity(context, 
            								0, calendarIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            updateViews.setOnClickPendingIntent(R.id.widget_mylists, 
            							PendingIntent.getActivity(context, 0,
            							new Intent(context, TodoMaprMyListsActivity.class), 0));
            taskDb.openDatabase();
			long taskID;
        	// Only the first row is displayed, so the cursor's order decides which of today's
        	// tasks appears.
        	cursor = taskDb.getTasksOnDate(todayDate);
        	// A null cursor skips both branches, and the task row keeps the layout's defaults.
        	if (cursor != null){
				if (cursor.getCount() > 0){
					cursor.moveToFirst();
					taskID = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        	        updateViews.setTextViewText(R.id.widgetTxtTitle01, cursor.getString(
        	        		cursor.getColumnIndexOrThrow("title")));
        	        updateViews.setTextViewText(R.id.widgetTxtAddress01, cursor.getString(
        	        		 cursor.getColumnIndexOrThrow("location")));
        	        updateViews.setTextViewText(R.id.widgetTxtTime01, AppSettings.formatTime12Hour(
        	        		cursor.getString(cursor.getColumnIndexOrThrow("timeDate"))));
        	        updateViews.setViewVisibility(R.id.txtViewTime, View.VISIBLE);
        			updateViews.setViewVisibility(R.id.txtViewDestination, View.VISIBLE);				// show headings
        			updateViews.setViewVisibility(R.id.widgetTxtTitle01, View.VISIBLE);
        			int notifyType = taskDb.getTaskNotification(taskID);
        			// The audible icon needs type 0 and the vibrate icon needs type 1, each with a
        			// notification id above 0. Any other case, including an id of 0, hides the
        			// icon.
        			if (notifyType == 0 && taskDb.getNotificationId(taskID) > 0){
        				updateViews.setImageViewResource(R.id.widget_alarm, R.drawable.icon_audible);
        				updateViews.setViewVisibility(R.id.widget_alarm, View.VISIBLE);						// show "audible" icon
        			} else if (notifyType == 1 && taskDb.getNotificationId(taskID) > 0){
        				updateViews.setImageViewResource(R.id.widget_alarm, R.drawable.icon_vibrate);
        				updateViews.setViewVisibility(R.id.widget_alarm, View.VISIBLE);						// show "vibrate" icon
        			} else {
        				updateViews.setImageViewResource(R.id.widget_alarm, R.drawable.icon_audible);
        				// INVISIBLE keeps the icon's space in the row, while GONE elsewhere
        				// collapses it.
        				updateViews.setViewVisibility(R.id.widget_alarm, View.INVISIBLE);						// hide alarm icon
        			}
        			String phoneNumberInput = cursor.getString(cursor.getColumnIndexOrThrow("phone_number"));
        			// An empty phone column collapses the call button. Otherwise the button opens
        			// the dialer with "tel:" plus the number, without placing the call.
        			if (!phoneNumberInput.equals("")){
        				updateViews.setViewVisibility(R.id.widgetCall, View.VISIBLE);
        				Intent callIntent = new Intent(Intent.ACTION_DIAL);
        				callIntent.setData(Uri.parse("tel:"+cursor.getString(
        							cursor.getColumnIndexOrThrow("phone_number"))));
        				updateViews.setOnClickPendingIntent(R.id.widgetCall, 
        						PendingIntent.getActivity(context, 0, callIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        			} else { updateViews.setViewVisibility(R.id.widgetCall, View.GONE); }
        			// A null description throws inside the condition and is caught here, which
        			// leaves the notes icon as the layout defines it.
        			try {
	        			if (!cursor.getString(cursor.getColumnIndexOrThrow("description")).equals("") && 
	        					!cursor.getString(cursor.getColumnIndexOrThrow("description")).equals(null)){
	        				updateViews.setImageViewResource(R.id.widget_notes, R.drawable.icon_notes);
	        				updateViews.setViewVisibility(R.id.widget_notes, View.VISIBLE);						// show icon
	        			} else { 
	        				updateViews.setImageViewResource(R.id.widget_notes, R.drawable.icon_notes);
	        				updateViews.setViewVisibility(R.id.widget_notes, View.INVISIBLE); 
	        			}
        			} catch (NullPointerException npe){}
        			// The subtask icon shows only when hasSubtasks returns true; otherwise it
        			// stays hidden but keeps its space.
        			if (taskDb.hasSubtasks(taskID) == false){
        				updateViews.setImageViewResource(R.id.widget_todolist, R.drawable.icon_todolist);
        				updateViews.setViewVisibility(R.id.widget_todolist, View.INVISIBLE);
        			} else { 
        				updateViews.setImageViewResource(R.id.widget_todolist, R.drawable.icon_todolist);
        				updateViews.setViewVisibility(R.id.widget_todolist, View.VISIBLE); 
        			}
        			// An empty tag collapses the tag icon with GONE; any other value shows it.
        			if (!cursor.getString(cursor.getColumnIndexOrThrow("tag")).equals("")){
	        			updateViews.setImageViewResource(R.id.widget_tag, R.drawable.icon_tag);
	        			updateViews.setViewVisibility(R.id.widget_tag, View.VISIBLE);
	        		} else { 
	        			updateViews.setImageViewResource(R.id.widget_tag, R.drawable.icon_tag); 
	        			updateViews.setViewVisibility(R.id.widget_tag, View.GONE);
	        		}
					updateViews.setViewVisibility(R.id.widgetTxtAddress01, View.VISIBLE);				// show address
					updateViews.setViewVisibility(R.id.widgetTxtTime01, View.VISIBLE);					// show time
					updateViews.setViewVisibility(R.id.widgetIcons, View.VISIBLE);						// show icon elements
					updateViews.setViewVisibility(R.id.notasks, View.GONE);								// hide "no tasks" label
				} else {
					// With no tasks today, the "no tasks" label shows and every task field is
					// collapsed, including the headings and the call button.
					updateViews.setViewVisibility(R.id.notasks, View.VISIBLE);							// show "no tasks" label
					updateViews.setViewVisibility(R.id.txtViewTime, View.GONE);
		        	updateViews.setViewVisibility(R.id.txtViewDestination, View.GONE);					// hide headings
					updateViews.setViewVisibility(R.id.widgetTxtAddress01, View.GONE);					// hide address
					updateViews.setViewVisibility(R.id.widgetTxtTime01, View.GONE);						// hide time
					updateViews.setViewVisibility(R.id.widgetIcons, View.GONE);							// hide icon elements
					updateViews.setViewVisibility(R.id.widgetTxtTitle01, View.GONE);
					updateViews.setViewVisibility(R.id.widgetCall, View.GONE);							// hide call icon
				}
			}
        	// The cursor is closed on each pass because the field is reassigned on the next one.
        	if (cursor != null){
        		cursor.close();
        	}
        	// Exceptions from closing are swallowed so this instance still receives its update
        	// below.
        	try {
        		if (taskDb != null){
        			taskDb.close();
        		}
        	} catch (SQLiteException se){} catch(NullPointerException npe){}

            // Tell the widget manager
            appWidgetManager.updateAppWidget(appWidgetId, updateViews);
        }
    }

    /**
     * For an update broadcast, pushes a bare layout, with no text and no click handlers, to every
     * instance before the base class dispatches the broadcast; onUpdate then fills it in again.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the update action triggers the reset; all other broadcasts go straight to the base
        // class.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())){
        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widgetbig);
        // This ComponentName addresses every instance of this provider, not only the ids carried
        // in the intent.
        ComponentName thisWidget = new ComponentName(context, TodoMaprWidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(thisWidget, updateViews);
        }
        super.onReceive(context, intent);
    }
}
