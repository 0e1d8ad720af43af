/*
 * Handles a task's reminder alarm. The notification id in the broadcast extras locates the task, a
 * status-bar notification is posted that opens the task's details, and the task's notification id
 * is then set to 0. A recurring task first carries its series to the next date. Either the task is
 * copied with a shifted date and its subtasks, and the copy's alarm is set through scheduleAlarm,
 * or the recurrence is handed to a task already on that date. scheduleAlarm reads the database
 * helper field opened in onReceive, so it only works while onReceive holds that connection open.
 */
package com.ralrino.android.todomapr.receivers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;

import com.ralrino.android.todomapr.AppSettings;
import com.ralrino.android.todomapr.R;
import com.ralrino.android.todomapr.TaskDatabase;
import com.ralrino.android.todomapr.TodoMaprTaskDetails;

import java.util.Calendar;

public class TodoMaprAlarmReceiver extends BroadcastReceiver {

	/**
	 * Overwritten from the extras on every broadcast; it serves as the task lookup key, the
	 * PendingIntent request code and the notification's id.
	 */
	private int notificationId = 0;
	private TaskDatabase dbHelper;
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		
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
		cursor.moveToFirst();
			 
		Intent startAppIntent = new Intent();
		long rowId = 0l;
			 
	    // No row matches when the task was removed after the alarm was set; rowId then stays 0 and
	    // the notification opens nothing (an empty intent).
	    if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
		    startAppIntent = new Intent(context,
			    TodoMaprTaskDetails.class);
			rowId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
			startAppIntent.putExtra("rowId", rowId);
			startAppIntent.putExtra("fromStatusBar", true);
	    }
	    
	    // The next date comes from shifting the stored date by the task's recurring type and
	    // interval; only its date part, before the space, is compared in the checks below.
	    if (dbHelper.isRecurring(rowId)) {
			 String timeDate = AppSettings.shiftDateTime(dbHelper.getTimeDate(rowId),
					 dbHelper.getRecurringType(rowId), dbHelper.getRecurringInterval(rowId));
			 boolean isDuplicate = false;
			 boolean checkTitle = false;
			 boolean checkLocation = false;
			 // A title match only counts for tasks without coordinates (both 0); located tasks
			 // are matched by coordinates instead.
			 if (dbHelper.hasTaskTitleOnDate(cursor.getString(cursor.getColumnIndexOrThrow("title")),
					 timeDate.split(" ")[0]) && cursor.getInt(cursor.getColumnIndexOrThrow("locGeocodeLat")) == 0 &&
					 cursor.getInt(cursor.getColumnIndexOrThrow("locGeocodeLng")) == 0) {
				 checkTitle = true;
				 isDuplicate = true;
			 } else if ((cursor.getInt(cursor.getColumnIndexOrThrow("locGeocodeLat")) != 0 ||
					 cursor.getInt(cursor.getColumnIndexOrThrow("locGeocodeLng")) != 0) &&
					 dbHelper.hasTaskAtCoordsOnDate(cursor.getInt(cursor.getColumnIndexOrThrow("locGeocodeLat")),
					 cursor.getInt(cursor.getColumnIndexOrThrow("locGeocodeLng")), timeDate.split(" ")[0])) {
				 checkLocation = true;
				 isDuplicate = true;
			 }
			 // With no task on that date yet, the task and its subtasks are copied and the copy's
			 // own date is shifted by its recurring settings. The original then stops recurring,
			 // and the copy's alarm is set.
			 if (!isDuplicate) {
				 long id = dbHelper.duplicateTask(rowId);
				 dbHelper.copySubtasks(rowId, id);
				 timeDate = dbHelper.getTimeDate(id);
				 timeDate = AppSettings.shiftDateTime(timeDate,
						 dbHelper.getRecurringType(id), dbHelper.getRecurringInterval(id));
				 dbHelper.updateTaskTimeDate(id, timeDate);
				 dbHelper.clearRecurring(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
				 scheduleAlarm(id, context);
			 } else {
				 // A task already exists on that date, so it takes over this task's recurring type
				 // and interval and this task stops recurring; an id of 0 from either lookup
				 // leaves both rows unchanged.
				 long id = 0;
				 if (checkLocation) {
					 id = dbHelper.findTaskIdByLocationAndDate(cursor.getInt(cursor.getColumnIndexOrThrow("locGeocodeLat")),
						 cursor.getInt(cursor.getColumnIndexOrThrow("locGeocodeLng")), timeDate.split(" ")[0]);
				 } else if (checkTitle) {
					 id = dbHelper.findTaskIdByTitleAndDate(cursor.getString(cursor.getColumnIndexOrThrow("title")),
						 timeDate.split(" ")[0]);
				 }
				 int type = cursor.getInt(cursor.getColumnIndexOrThrow("recurringType"));
				 int interval = cursor.getInt(cursor.getColumnIndexOrThrow("recurringInterval"));
				 if (id > 0) {
					 dbHelper.updateRecurring(id, type, interval);
					 dbHelper.clearRecurring(rowId);
				 }
			 }
	    }
	    
	    // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code and
	    // intent, so the tap delivers the rowId extra attached here.
	    notification.setLatestEventInfo(context, title, location,
			PendingIntent.getActivity(context, notificationId, startAppIntent, PendingIntent.FLAG_CANCEL_CURRENT));
	    notification.flags |= Notification.FLAG_AUTO_CANCEL;
	    // Type 0 plays the default sound, 1 vibrates, and any other value, such as 2, flashes the
	    // lights.
	    if (notificationType == 0) {
	    	notification.defaults |= Notification.DEFAULT_SOUND;
	    } else if (notificationType == 1) {
	    	notification.defaults |= Notification.DEFAULT_VIBRATE;
	    } else {
	    	notification.defaults |= Notification.DEFAULT_LIGHTS;
	    }
	    	
	    // Pass the notification to the NotificationManager:
	    mNotificationManager.notify(notificationId, notification);
			
	    // clear notification id to indicate the alarm has executed
		dbHelper.setNotificationId(0, rowId);
		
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
	
	/**
	 * Sets a wakeup alarm back to this receiver at the task's stored time minus its reminder
	 * minutes. The stored time must read as year-month-day, a space, then hour:minute. The month
	 * is reduced by 1 because Calendar months start at 0.
	 */
	private void scheduleAlarm(long rowId, Context mContext) {
		
		Calendar calendar = Calendar.getInstance();
		int year, month, day, hour, minute;
			
		String timeDate = dbHelper.getTimeDate(rowId);
		int reminder = dbHelper.getReminder(rowId);
		String title = dbHelper.getTaskTitle(rowId);
		String location = dbHelper.getTaskLocation(rowId);
		int notification = dbHelper.getTaskNotification(rowId);
		int notificationId = dbHelper.getNotificationId(rowId);
			
		// parse date and schedule an alarm with the alarm manager
		String date = timeDate.split(" ")[0];
		String time = timeDate.split(" ")[1];
			
		year=Integer.valueOf(date.split("-")[0]);
		month=Integer.valueOf(date.split("-")[1])-1;
		day=Integer.valueOf(date.split("-")[2]);
		hour=Integer.valueOf(time.split(":")[0]);
		minute=Integer.valueOf(time.split(":")[1]);

		calendar.set(year, month, day, hour, minute);
		// Subtracting rolls back across hour and day: a due time of 00:10 with a 15 minute
		// reminder fires at 23:55 the day before.
		calendar.add(Calendar.MINUTE, -reminder);
			
		Intent intent2 = new Intent(mContext, TodoMaprAlarmReceiver.class);
		intent2.putExtra("title", title);
		intent2.putExtra("location", location);
		intent2.putExtra("notification", notification);
		intent2.putExtra("notificationId", notificationId);

		// The PendingIntent is keyed on the notification id, and FLAG_UPDATE_CURRENT gives a
		// matching one these extras. AlarmManager.set then replaces that PendingIntent's earlier
		// alarm instead of adding a second.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, notificationId, intent2, 
			PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
	}

}
