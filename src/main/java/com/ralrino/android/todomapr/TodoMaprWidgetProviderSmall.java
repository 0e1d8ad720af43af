/*
 * Builds the small home-screen widget. Its buttons open the dashboard, the quick-add location
 * dialog and the task list, and a map button is wired only when TaskDatabase holds 1 to 24 map
 * tasks. It shows no task data; the database is opened on each pass only to count map tasks. As in
 * the large widget, onReceive pushes a bare layout before the base class calls onUpdate.
 */
package com.ralrino.android.todomapr;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

public class TodoMaprWidgetProviderSmall extends AppWidgetProvider {
	private TaskDatabase taskDb;
	
	@Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {

    	final int N = appWidgetIds.length;
    	// A single TaskDatabase object is shared by all passes, and each pass opens and closes it.
    	taskDb = new TaskDatabase(context);
    	
        for (int i=0; i<N; i++) {
            int appWidgetId = appWidgetIds[i];
            // Create a Remote View which will allow us to alter the AppWidget from within this method.
            RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_small);
            String todayDate = AppSettings.getTodayDate();
            updateViews.setOnClickPendingIntent(R.id.widget_dashboard, 
            					PendingIntent.getActivity(context, 0, 
            							new Intent(context, Dashboard.class), 0));
            // The quick-add button opens WidgetLocationEntryActivityDialog, where a typed location
            // becomes a task.
            updateViews.setOnClickPendingIntent(R.id.widget_quickadd, 
					PendingIntent.getActivity(context, 0, 
							new Intent(context, WidgetLocationEntryActivityDialog.class), 0));
            updateViews.setOnClickPendingIntent(R.id.widget_mytasks, 
					PendingIntent.getActivity(context, 0, 
							new Intent(context, TodoMaprMyTasksActivity.class), 0));
            taskDb.openDatabase();
            // With 0 map tasks, or 25 or more, the map button gets no click intent in this update.
            if (taskDb.countMapTasks() > 0 && taskDb.countMapTasks() < 25){
            	Intent dateApproachIntent;
            	SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
            	// A stored value of "1", or a missing one, selects MapViewActivity; anything else
            	// selects the by-date map.
            	if (p.getString("mapAlgorithm", "1").equals("1")){
            		dateApproachIntent = new Intent(context, MapViewActivity.class);
            	} else {
            		dateApproachIntent = new Intent(context, MapViewActivityByDate.class);
            	}
            	dateApproachIntent.putExtra("selectedDate", todayDate);
            	PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, dateApproachIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            	updateViews.setOnClickPendingIntent(R.id.widget_maptask, pendingIntent);
            }
			// A SQLiteException while closing is ignored so the instance is still updated.
			try { taskDb.close(); } catch (SQLiteException e) {}
            // Tell the widget manager
            appWidgetManager.updateAppWidget(appWidgetId, updateViews);
        }
    }
	
    /**
     * On an update broadcast, pushes a bare small layout to every instance before the base class
     * dispatches; onUpdate then fills it in again.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_small);
        // This ComponentName covers every small-widget instance.
        ComponentName thisWidget = new ComponentName(context, TodoMaprWidgetProviderSmall.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(thisWidget, updateViews);
        }
        super.onReceive(context, intent);
    }
}
