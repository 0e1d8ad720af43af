package com.ralrino.android.todomapr.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.location.LocationManager;
import android.os.Bundle;

import com.ralrino.android.todomapr.AppSettings;
import com.ralrino.android.todomapr.R;
import com.ralrino.android.todomapr.TaskDatabase;
import com.ralrino.android.todomapr.TodoMaprTaskDetailsProximity;

/**
 * Shows the reminder for a location-based task when the device enters its area. The alert fires
 * once and is then removed.
 */
public class TodoMaprProximityReceiver extends BroadcastReceiver {

	private int notificationId = 0;
	private TaskDatabase dbHelper;
	
	@Override
	public void onReceive(Context context, Intent intent) {

		// do nothing for exit events
		if (intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false)) {
			notificationId = 0;
			final NotificationManager mNotificationManager = (NotificationManager)
				context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(R.drawable.ic_stat_notify,
				"To Do Mapr", System.currentTimeMillis());
		 
			Bundle extras = intent.getExtras();
			String title = extras.getString("title");
			String location = extras.getString("location");
			int notificationType = extras.getInt("notification");
			notificationId = extras.getInt("notificationId");
		 
			dbHelper = new TaskDatabase(context);
			dbHelper.openDatabase();
			 
			Cursor cursor = dbHelper.getTasksByNotificationId(notificationId);
		 
			Intent startAppIntent = new Intent();
			long rowId = 0l;
			
		    // rowId stays 0 when no task holds this notification id, and the notification then
		    // opens nothing.
		    if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
		    	startAppIntent = new Intent(context,
		    		TodoMaprTaskDetailsProximity.class);
				rowId = cursor.getLong(cursor
					.getColumnIndexOrThrow("_id"));
				startAppIntent.putExtra("rowId", rowId);
				startAppIntent.putExtra("fromStatusBar", true);
		    }
		    
		    notification.setLatestEventInfo(context, title, location,
			    PendingIntent.getActivity(context, notificationId, startAppIntent, PendingIntent.FLAG_CANCEL_CURRENT));
		    notification.flags |= Notification.FLAG_AUTO_CANCEL;
		    if (notificationType == 0) {
		    	notification.defaults |= Notification.DEFAULT_SOUND;
		    } else if (notificationType == 1) {
		    	notification.defaults |= Notification.DEFAULT_VIBRATE;
		    } else {
		    	notification.defaults |= Notification.DEFAULT_LIGHTS;
		    }
	    	
		    // Pass the notification to the NotificationManager:
		    mNotificationManager.notify(notificationId, notification);

		    // Removing the alert and clearing the id and proximity flag keeps the boot receiver
		    // from registering it again. A task that is gone has no alert id to look up.
		    if (rowId != 0)
		    	AppSettings.unregisterProximityAlert(context, dbHelper, rowId);
		    
			// clear notification id to indicate the alarm has run
			dbHelper.setNotificationId(0, rowId);
			dbHelper.clearProximityFlag(rowId);
			
			// Close out database connection
			cursor.close();
			try {
				dbHelper.close();
			} catch (SQLiteException e) {
				// Already closed.  Do nothing.
			} catch (NullPointerException e) {
				// Already closed.  Do nothing.
			}
		}
	}

}
