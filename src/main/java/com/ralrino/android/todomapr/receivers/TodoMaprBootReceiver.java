package com.ralrino.android.todomapr.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.SystemClock;

import com.ralrino.android.todomapr.AppSettings;
import com.ralrino.android.todomapr.TaskDatabase;

import java.util.Calendar;

public class TodoMaprBootReceiver extends BroadcastReceiver{

	 private TaskDatabase dbHelper;
	 private Cursor cursor;
	
	@Override
	public void onReceive(Context context, Intent intent) {

		// Opens the database
		dbHelper = new TaskDatabase(context);
		dbHelper.openDatabase();
			 
		// Get tasks whose reminders need to be rescheduled.
		cursor = dbHelper.getNotifiedTasks();
			
		if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				String timeDate = cursor.getString(cursor.getColumnIndexOrThrow("timeDate"));
				int reminder = cursor.getInt(cursor.getColumnIndexOrThrow("reminder"));
				String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
				String location = cursor.getString(cursor.getColumnIndexOrThrow("location"));
				int notification = cursor.getInt(cursor.getColumnIndexOrThrow("notification"));
				int notificationId = cursor.getInt(cursor.getColumnIndexOrThrow("notificationId"));
				// The alarm receiver sets a task's notification id to 0 once its reminder has
				// shown, so only ids above 0 with a reminder still ahead get a new alarm.
				if (notificationId > 0 && isReminderInFuture(timeDate, reminder)) {
					scheduleReminder(context, timeDate, title, location, notification, notificationId, reminder);
				}
						
				cursor.moveToNext();
			}
		}
		
		// Check settings to see if a user has signed into gtasks. If so, recreate the
		// repeating sync alarm using the configured sync interval (in hours).
		SharedPreferences settings = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
		// A stored "Disabled", or no stored name, means no account and no sync alarm.
		String accountName = settings.getString("accountName", "Disabled");
		if (!accountName.equals("Disabled")) {
			// Setting values map to hours: "1" 4, "2" 12, "3" 24, "4" 72, "5" 168; the default is
			// "5", and any other value keeps 12.
			String sync_interval = settings.getString("gtasksSyncInterval", "5");
			int syncInterval = 12;
			if (sync_interval.equals("1")) {
				syncInterval = 4;
			} else if (sync_interval.equals("2")) {
				syncInterval = 12;
			} else if (sync_interval.equals("3")) {
				syncInterval = 24;
			} else if (sync_interval.equals("4")) {
				syncInterval = 72;
			} else if (sync_interval.equals("5")) {
				syncInterval = 168;
			}
			AlarmManager syncAlarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			Intent intentSync = new Intent("com.ralrino.android.todomapr.receivers.TodoMaprGoogleTasksSyncReceiver");
			// Request code 0 with this action yields the same PendingIntent each time, so
			// setInexactRepeating replaces an earlier sync alarm instead of adding another.
			PendingIntent pendingIntentSync = PendingIntent.getBroadcast(context, 0, intentSync, 0);
			// For "1" the first sync comes about 14,400,000 ms later on the elapsed clock and then
			// repeats at that spacing; the L suffix keeps the product in long arithmetic.
			syncAlarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 3600000L*syncInterval, 3600000L*syncInterval, pendingIntentSync);
		}

		// The cursor field is reused for the proximity query, so the reminder cursor is closed
		// first.
		if (cursor != null) {
			cursor.close();
		}

		// Get tasks with proximity alerts and register them again.
		cursor = dbHelper.getNotifiedProximityTasks();
			
		if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				AppSettings.registerProximityAlert(context, dbHelper,
					cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
						
				cursor.moveToNext();
			}
		}

		if (cursor != null) {
			cursor.close();
		}

		// Close out database connection
		dbHelper.close();
		 
	}

	/**
	 * Splits on '-', then the day part on a space, then the time on ':', so a value without a time
	 * part throws. Returns true only when the due time minus the reminder minutes lies strictly
	 * after now; an equal time gives false.
	 */
	private boolean isReminderInFuture(String timeDateString, int reminder) {
		Calendar today = Calendar.getInstance();
		Calendar timeDate = Calendar.getInstance();
		
		String[] aTimeDate = timeDateString.split("-");
		String[] aTimeDate3 = aTimeDate[2].split(" ");
		String[] aTime = aTimeDate3[1].split(":");
		
		timeDate.set(Integer.parseInt(aTimeDate[0]), Integer.parseInt(aTimeDate[1])-1,
			Integer.parseInt(aTimeDate3[0]), Integer.parseInt(aTime[0]), Integer.parseInt(aTime[1]));
		timeDate.add(Calendar.MINUTE, -reminder);
		
		if (timeDate.compareTo(today)==1) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Sets the same alarm as the alarm receiver's scheduleAlarm, but from cursor values. With the
	 * notification id as request code, it replaces any alarm already set for that id.
	 */
	private void scheduleReminder(Context context, String timeDateString, String title, String location,
		int notification, int notificationId, int reminder) {
		
		// re-schedule the alarm
		Calendar calendar = Calendar.getInstance();
		
		String[] aTimeDate = timeDateString.split("-");
		String[] aTimeDate3 = aTimeDate[2].split(" ");
		String[] aTime = aTimeDate3[1].split(":");
		
		calendar.set(Integer.parseInt(aTimeDate[0]), Integer.parseInt(aTimeDate[1])-1,
			Integer.parseInt(aTimeDate3[0]), Integer.parseInt(aTime[0]), Integer.parseInt(aTime[1]));
		calendar.add(Calendar.MINUTE, -reminder);
			
		Intent intent2 = new Intent(context, TodoMaprAlarmReceiver.class);
		intent2.putExtra("title", title);
		intent2.putExtra("location", location);
		intent2.putExtra("notification", notification);
		intent2.putExtra("notificationId", notificationId);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent2, 
			PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
	}
}
