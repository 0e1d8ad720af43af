package com.ralrino.android.todomapr.receivers;

import android.accounts.Account;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.a.a.e;
import com.ralrino.android.todomapr.AppSettings;
import com.ralrino.android.todomapr.TaskDatabase;
import com.google.api.a.a.a_2;
import com.google.api.client.c.p;
import com.google.api.client.c.q;
import com.google.api.client.c.s;
import com.google.api.client.e.o;
import com.google.api.client.googleapis.auth.oauth2.draft10.GoogleAccessProtectedResource;
import com.google.api.client.googleapis.extensions.android2.auth.GoogleAccountManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Two-way sync between the local task table and the Google Tasks default list of the account
 * stored in preferences.
 */
public class TodoMaprGoogleTasksSyncReceiver extends BroadcastReceiver {

	/**
	 * Applied at the end of onReceive to silence the client library's logging.
	 */
	private static final Level logLevel = Level.OFF;

	private final s transport = com.google.api.client.b.a.a.a();

	private a_2 tasksService;

	private GoogleAccountManager accountManager;
	
	GoogleAccessProtectedResource accessResource = new GoogleAccessProtectedResource(null);
	
	private TaskDatabase dbHelper;
	
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {

		dbHelper = new TaskDatabase(context);
		dbHelper.openDatabase();
		
		this.context = context;
		
		if (AppSettings.isStatsEnabled(context)) {
			e.a("GoogleTasksSyncReceiver - Sync");
		}

		tasksService = a_2
				.a(transport, new com.google.api.client.d.a.a())
				.b("ToDoMapr/1.0")
				.b(accessResource)
				.b(new ApiKeySetter(this))
		   		.g();
		accountManager = new GoogleAccountManager(context);

		Logger.getLogger("com.google.api.client").setLevel(logLevel);

		// The sync itself runs later, from AuthTokenCallback once a token arrives.
		syncAccount(false);
	}

	/**
	 * refreshToken is true only on the 401 path in handleSyncError. With no stored account name,
	 * only the database is closed.
	 */
	void syncAccount(boolean refreshToken) {
		SharedPreferences settings = this.context.getSharedPreferences(this.context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
		Account account = accountManager.a(settings.getString("accountName",
			null));
		if (account != null) {
			if (refreshToken) {
				accountManager.b(accessResource.a());
				accessResource.a((String) null);
			}
			requestAuthToken(account);
		} else {
			dbHelper.close();
		}
	}

	void requestAuthToken(Account account) {
		// The callback runs on the main thread because no handler is passed. With
		// notifyAuthFailure set to true, the user is prompted if access has not been granted yet.
		accountManager.a.getAuthToken(account, "Manage your tasks", true, new AuthTokenCallback(this), null);
	}

	void handleSyncError(Exception e) {
		// Only a 401 leads to a retry; every other error ends this sync silently.
		if (e instanceof q) {
			p httpResponse = ((q) e).a();
			int statusCode = httpResponse.d();
			try {
				httpResponse.g();
			} catch (IOException e2) {
			}
			// unauthorized: invalidate the token and request a new one
			if (statusCode == 401) {
				syncAccount(true);
			}
		}
	}

	void syncTasks() {

		try {
			
			// Connects to the database
			if (!dbHelper.isDatabaseOpen()) {
				try {
					dbHelper.openDatabase();
				} catch (SQLiteException e) {
					// If database is already open in another instance fail gracefully.
				}
			}
			
			// Delete from the GTasks list tasks that are marked for deletion
			// in the local database.
			Cursor deletedTasks = dbHelper.getDeletedTasks();
			// Deletions are pushed before the remote list is read, so deleted tasks are neither
			// re-imported nor sent again.
			try {
			deletedTasks.moveToFirst();
			while (!deletedTasks.isAfterLast()) {
				
				tasksService.i().b(
					"@default",
					deletedTasks.getString(deletedTasks.getColumnIndexOrThrow("id"))
				).b();
				
				deletedTasks.moveToNext();
			}
			} finally {
				deletedTasks.close();
			}
			
			// Now remove these deleted tasks from the local database.
			dbHelper.purgeDeletedTasks();

			// Remote GTasks IDs 
			ArrayList<String> idsStored = new ArrayList<String>();
			
			// Local GTasks IDs
			ArrayList<String> idsLocal = new ArrayList<String>();
			
			// add new tasks and edit existing tasks in the local db for each existing gtask entry
			List<com.google.api.a.a.a.a> execute = tasksService.i().a("@default").b().d();
			if (execute != null) {
				for(com.google.api.a.a.a.a gtask : execute) {

					// Every remote id is recorded here; the cleanup at the end deletes local rows
					// whose ids are not in this list.
					idsStored.add(gtask.i());
					
					if (!dbHelper.hasTaskWithId(gtask.i())) { // doing this by checking the task ID
					
						// parse local entry fields
						String notes = gtask.h();
						String title = gtask.f();
						String id = gtask.i();
						// The year 1970 marks "no due date"; the upload below checks it so that it
						// does not send the sentinel as a real date.
						String timeDate = "1970-01-01 00:00"; // epoch date when no due date is set
	
						// parse date if one exists
						o gtaskDate = gtask.g();
	
						if (gtaskDate != null) {
							// convert API date to local date string
							timeDate = gtaskDate.toString().split("T")[0] + " 00:00";
						}
	
						// handle null fields
						if (notes == null) {
							notes = "";
						}
						
						// create a local entry only if current entry has content
						// and is not marked as complete
						long rowId = 0l;
						if (!AppSettings.isBlank(title)
								&& !gtask.d().equalsIgnoreCase("completed")) {
							
							rowId = dbHelper.insertTaskWithType(timeDate, title, notes, "", "",
								15, 0, "", 0, 0, 0, 0, 1, id);
						}

						// Must pass this test before scheduling a notification; a task not stored
						// locally (rowId 0) gets none
						if (rowId > 0 && isReminderInFuture(timeDate, 15)) {
							// get this notification ID if we have one already
							int notificationId = dbHelper.getNotificationId(rowId);
							
							// ID is 0 if non-existent
							if (notificationId == 0) {
								// New ids are one above the current maximum, so they stay unique
								// and non-zero. For example, a maximum of 7 gives 8.
								notificationId = dbHelper.getMaxNotificationId() + 1;
							} 
							
							// set notification ID on each new alarm
							dbHelper.setNotificationId(notificationId, rowId);
							scheduleAlarm(rowId);
						}
					} else { // item already stored in the database
						
						// If the GTask entry has been updated since it was last sync'd,
						// update the corresponding local entry.
						if (gtask.e().a() > dbHelper.getUpdatedDateTimeById(gtask.i())) {
							
							dbHelper.resetSyncFlagsById(gtask.i());
							
							String id = gtask.i();
							String title = gtask.f();
							String notes = gtask.h();
							String status = gtask.d();
							int completed = 0; // this is a boolean value
							if (status.equals("completed")) {
								completed = 1;
							}
							String timeDate = "1970-01-01 00:00"; // epoch date when no due date is set
							
							o gtaskDate = gtask.g();

							if (gtaskDate != null) {
								// convert API date to local date string, keeping the local time
								timeDate = gtaskDate.toString().split("T")[0] + " " + dbHelper.getTimeDateById(gtask.i());
							}

							// update entry based on gtask ID
							dbHelper.updateTaskByGtaskId(id, timeDate, title, notes, completed);
							
							long rowId = dbHelper.getTaskRowIdById(gtask.i());
							
							// Must pass this test before scheduling a notification
							if (isReminderInFuture(timeDate, 15)) {
								// get this notification ID if we have one already
								int notificationId = dbHelper.getNotificationId(rowId);
								
								// ID is 0 if non-existent
								if (notificationId == 0) {
									notificationId = dbHelper.getMaxNotificationId() + 1;
								} 
								
								// set notification ID on each new alarm
								dbHelper.setNotificationId(notificationId, rowId);
								scheduleAlarm(rowId);
							} else {
								// Not recreating this alarm so we'll clean up the old one (if it exists)
								int oldNotificationId = dbHelper.getNotificationId(rowId);
								AppSettings.cancelReminder(oldNotificationId, rowId, dbHelper, context);
								dbHelper.clearNotificationId(oldNotificationId);
							}

						} else if (gtask.e().a() < dbHelper.getUpdatedDateTimeById(gtask.i())) { // local entry is more recently updated, push to the cloud
							
							// All locally changed tasks are pushed here, not just this one, and
							// the sync flags are reset once afterwards.
							Cursor unsyncedTasks = dbHelper.getUpdatedTasks();
							
							if (unsyncedTasks.getCount() > 0) {
								unsyncedTasks.moveToFirst();
								while (!unsyncedTasks.isAfterLast()) {
									
									// update existing task in GTasks with local data
									long rowId = unsyncedTasks.getLong(unsyncedTasks.getColumnIndexOrThrow("_id"));
									
									com.google.api.a.a.a.a task = tasksService.i().a(
										"@default",
										dbHelper.getTaskId(rowId)
									).b();
									
									task.b( dbHelper.getTaskTitle(rowId) );

									String gtaskDue = dbHelper.getTimeDate(rowId).split(" ")[0]; 
									String [] parts = gtaskDue.split("-");
									// Date takes the year minus 1900 and a 0-based month. For
									// example, "2012-03-15" becomes (112, 2, 15) at noon local
									// time. A UTC offset of up to 12 hours therefore stays on the
									// same day.
									Date gDate = new Date(Integer.parseInt(parts[0])-1900, Integer.parseInt(parts[1])-1, Integer.parseInt(parts[2]), 12, 0);
									o gDueDate = new o(gDate,
										TimeZone.getDefault());
									if (!parts[0].contains("1970")) {
										task.b(gDueDate);
									}

									task.c( dbHelper.getTaskDescription(rowId) );
									
									if (dbHelper.isCompleted(rowId)) {
										task.a("completed");
									} else {
										task.a("needsAction");
										task.a((o) null);
									}

									// update task with local data
									task = tasksService.i().a(
										"@default",
										dbHelper.getTaskId(rowId),
										task
									).b();
									
									unsyncedTasks.moveToNext();
								}
								
								// reset sync flags
								dbHelper.resetAllSyncFlags();
							}
							unsyncedTasks.close();

						}
					}

				}
			}

			// add any unsynced, local tasks that don't exist in GTasks to GTasks list
			Cursor unsyncedTasks = dbHelper.getUnsyncedTasks();

			if (unsyncedTasks.getCount() > 0) {
				unsyncedTasks.moveToFirst();

				while (!unsyncedTasks.isAfterLast()) {
					com.google.api.a.a.a.a entry = new com.google.api.a.a.a.a();

					String title = unsyncedTasks.getString(unsyncedTasks.getColumnIndexOrThrow("title"));
					entry.b(title);

					String notes = unsyncedTasks.getString(unsyncedTasks.getColumnIndexOrThrow("description"));
					entry.c(notes);

					long rowId = unsyncedTasks.getLong(unsyncedTasks.getColumnIndexOrThrow("_id"));
					
					int completed = unsyncedTasks.getInt(unsyncedTasks.getColumnIndexOrThrow("completed"));
					if (completed == 1) {
						entry.a("completed");
					}
					
					String gtaskDue = dbHelper.getTimeDate(rowId).split(" ")[0]; 
					String [] parts = gtaskDue.split("-");
					Date gDate = new Date(Integer.parseInt(parts[0])-1900, Integer.parseInt(parts[1])-1, Integer.parseInt(parts[2]), 12, 0);
					
					o due = new o(gDate,
						TimeZone.getDefault());
						 
					// Tasks carrying the 1970 sentinel are uploaded without a due date.
					if (!parts[0].contains("1970")) {
						entry.b(due);
					}
								
					com.google.api.a.a.a.a insert = tasksService.i().a("@default", entry).b();
					
					// update the local database with new task ID and set type to GTasks entry
					dbHelper.setTaskIdAndType(rowId, insert.i(), 1);
					
					// Added so the cleanup below does not delete a task that was just uploaded.
					idsStored.add(insert.i());
					
					unsyncedTasks.moveToNext();
				}
			}
			unsyncedTasks.close();

			// delete local tasks whose GTasks IDs no longer exist remotely
			Cursor remoteTasks = dbHelper.getTasksWithIdNotNull();
			if (remoteTasks.getCount() > 0) {
				remoteTasks.moveToFirst();

				while (!remoteTasks.isAfterLast()) {

					idsLocal.add(dbHelper.getTaskId(remoteTasks.getLong(remoteTasks.getColumnIndexOrThrow("_id"))));
					
					remoteTasks.moveToNext();
				}
				
				// Leaves only ids that are local but not remote. For example, local [A,B,C] minus
				// remote [A,C] leaves B to delete.
				idsLocal.removeAll(idsStored);
				
				for (String i : idsLocal) {
					dbHelper.deleteTaskById(i);
				}
			}
			remoteTasks.close();
			
		} catch (IOException e) {
			// Only IOException is caught here; the database is closed after either outcome.
			handleSyncError(e);
		}

		// Close out database connection
		dbHelper.close();
		
	}
	
	/**
	 * Same alarm scheduling as the alarm receiver: task time minus reminder minutes, with the
	 * notification id as the request code.
	 */
	private void scheduleAlarm(long rowId) {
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
	
	/**
	 * Same strictly-later check as the boot receiver; sync callers pass a fixed 15 minutes.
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
}
