/*
 * Robolectric tests that drive the app's receivers, alarms, widgets, sync, backup, crash reporting
 * and video help against a real TaskDatabase opened fresh for each test. setUp runs AsyncTask work
 * inline and empties the "@default" TaskStore list, so results are ready as soon as a call returns
 * and server counts start from zero. Broadcasts and posted work take effect only after idle()
 * drains the main looper, which is why most actions are followed by it. Alarms and notifications
 * are checked through the shadow AlarmManager and NotificationManager, and the scheduled
 * PendingIntents are fired by hand to act as the system.
 */
package com.ralrino.android.todomapr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.google.api.a.a.a.TaskStore;
import com.ralrino.android.todomapr.receivers.TodoMaprAlarmReceiver;
import com.ralrino.android.todomapr.receivers.TodoMaprBootReceiver;
import com.ralrino.android.todomapr.receivers.TodoMaprProximityReceiver;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import org.acra.ACRA;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The parts Android starts itself: reminders, boot, proximity alerts, widgets, sync, backup, crash reports, help. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

	/**
	 * The Robolectric application serves as the context for everything, so receivers, preferences
	 * and system services all share its state.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private TaskDatabase db;



	@Before
	public void setUp() throws Exception {
		// Background work runs on the calling thread, so the sync, backup and lookup tasks finish
		// before the next assertion.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Removes whatever the list still holds, so the sync test's count of 2 counts only its own
		// entries.
		for (com.google.api.a.a.a.a left : TaskStore.list("@default")) {
			TaskStore.delete("@default", left.i());
		}
		db = new TaskDatabase(app);
		db.openDatabase();
	}

	/**
	 * Builds a "yyyy-MM-dd" string counted from today, so day(-2) is two days back. Locale.US
	 * keeps the digits ASCII, matching how the tasks are stored.
	 */
	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
	}

	/**
	 * Runs every message queued on the main looper, which includes broadcasts sent with
	 * sendBroadcast and anything posted to views.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
	}

	private Notification notification(int id) {
		return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(id);
	}

	/** A task with a reminder, stored as the screens store it, with its notification id. */
	private long remindedTask(String timeDate, String title, int notificationId) {
		// The notification id is set after the insert, because the alarm's "notificationId" extra
		// is how a fired reminder finds its row.
		long id = db.insertTask(timeDate, title, "", "", "Main St", 15, 1, "", 0, 0, 0, 0);
		db.setNotificationId(notificationId, id);
		return id;
	}

	/** The alarm broadcast as the schedulers build it. */
	private void fireAlarm(String title, int notificationId) {
		// Only the alarm receiver is named, so the broadcast reaches it directly, and idle() then
		// lets it run.
		app.sendBroadcast(new Intent(app, TodoMaprAlarmReceiver.class).putExtra("title", title)
				.putExtra("location", "Main St").putExtra("notification", 1).putExtra("notificationId", notificationId));
		idle();
	}

	private ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver, String action) {
		// Checks every scheduled alarm and returns the first match, or null when none matches.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			Intent sent = shadowOf(alarm.operation).getSavedIntent();
			// Matches by receiver class when the saved intent names a component, otherwise by
			// action. The sync alarm is found by passing Object.class together with its action
			// string.
			if (sent.getComponent() != null ? sent.getComponent().getClassName().equals(receiver.getName())
					: sent.getAction().equals(action)) {
				return alarm;
			}
		}
		return null;
	}

	// reminders ---------------------------------------------------------------------------------------

	@Test
	public void reminderOfSavedTaskPostsNotificationThatOpensDetails() throws Exception {
		TodoMaprNewActivity screen = Robolectric.buildActivity(TodoMaprNewActivity.class,
				new Intent(app, TodoMaprNewActivity.class).putExtra("date", day(1))).setup().get();
		((EditText) screen.findViewById(R.id.txtLocation)).setText("Pick up parcel");
		// Saving the task through the new-task screen is what schedules the reminder checked next.
		screen.findViewById(R.id.btnLookup).performClick();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);

		// Fires the alarm the way the system would, then lets the receiver run.
		alarm.operation.send();
		idle();
		Notification shown = notification(1);
		assertEquals("Pick up parcel", shadowOf(shown).getContentTitle());
		assertEquals(Notification.DEFAULT_SOUND, shown.defaults);
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(TodoMaprTaskDetails.class.getName(), open.getComponent().getClassName());
		// The task is the first row of a fresh database, so its id is 1.
		assertEquals(1L, open.getLongExtra("rowId", 0));
		assertTrue(open.getBooleanExtra("fromStatusBar", false));
		// The stored notification id is reset to 0 once the reminder has fired.
		assertEquals(0, db.getNotificationId(1));
	}

	@Test
	public void recurringReminderMakesTheNextCopyAndItsAlarm() {
		// The reminder falls at 18:00 today, and the test expects the copy to land at 18:00 on
		// day(7).
		long weekly = remindedTask(day(0) + " 18:00", "Water plants", 4);
		db.updateRecurring(weekly, 2, 1);
		fireAlarm("Water plants", 4);

		assertEquals(Notification.DEFAULT_VIBRATE, notification(4).defaults);
		Cursor next = db.getTasksOnDate(day(7));
		assertEquals(1, next.getCount());
		next.moveToFirst();
		long copy = next.getLong(next.getColumnIndexOrThrow("_id"));
		assertEquals("Water plants", db.getTaskTitle(copy));
		assertEquals(day(7) + " 18:00", db.getTimeDate(copy));
		assertTrue(db.isRecurring(copy));
		// The recurrence moves to the copy, so the task that fired stops being recurring.
		assertFalse(db.isRecurring(weekly));
		Intent nextAlarm = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();
		// The next alarm carries the copy's own notification id, so that alarm finds the copy when
		// it fires.
		assertEquals(db.getNotificationId(copy), nextAlarm.getIntExtra("notificationId", 0));

		// the next occurrence already there: the recurrence moves onto it, no second copy
		long planned = remindedTask(day(14) + " 18:00", "Water plants", 0);
		fireAlarm("Water plants", db.getNotificationId(copy));
		assertEquals(1, db.getTasksOnDate(day(14)).getCount());
		assertTrue(db.isRecurring(planned));

		// another task without a place on the next date is not the next occurrence
		db.setNotificationId(5, planned);
		remindedTask(day(21) + " 09:00", "Call the bank", 0);
		// The next date, day(21), already holds a task with another title, so a copy is made
		// anyway and the day ends with two tasks.
		fireAlarm("Water plants", 5);
		assertEquals(2, db.getTasksOnDate(day(21)).getCount());
	}

	@Test
	public void alarmOfARemovedTaskStillShowsItsReminder() {
		// No row has notification id 9, yet the reminder is still posted from the extras alone.
		fireAlarm("Gone task", 9);
		Notification shown = notification(9);
		assertEquals("Gone task", shadowOf(shown).getContentTitle());
		// Without a task to open, the notification's intent names no activity.
		assertNull(shadowOf(shown.contentIntent).getSavedIntent().getComponent());
	}

	// boot ---------------------------------------------------------------------------------------

	@Test
	public void bootSetsFutureRemindersProximityAlertsAndSyncAgain() {
		remindedTask(day(2) + " 10:00", "Future", 3);
		// Two days in the past, so boot schedules nothing for it. That leaves one reminder alarm
		// and the sync alarm, two in all.
		remindedTask(day(-2) + " 10:00", "Past", 4);
		long near = db.insertProximityTask("1971-01-01 00:00", "Near", "", "", "Elm St", 1, 1, 1, 5, "", 0, 0, 40741200, -74002100);
		app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
				.putString("accountName", "me@example.com").putString("gtasksSyncInterval", "3").commit();
		new TodoMaprBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

		List<ShadowAlarmManager.ScheduledAlarm> set = alarms().getScheduledAlarms();
		assertEquals(2, set.size());
		assertEquals(3, shadowOf(alarmFor(TodoMaprAlarmReceiver.class, null).operation).getSavedIntent()
				.getIntExtra("notificationId", 0));
		assertEquals(AlarmManager.INTERVAL_DAY, alarmFor(Object.class,
				"com.ralrino.android.todomapr.receivers.TodoMaprGoogleTasksSyncReceiver").interval);
		// FLAG_NO_CREATE returns only an existing PendingIntent. A non-null result proves boot
		// registered the alert under request code 5, the task's notification id.
		assertNotNull(PendingIntent.getBroadcast(app, 5, new Intent(app, TodoMaprProximityReceiver.class),
				PendingIntent.FLAG_NO_CREATE));
		assertEquals(5, db.getNotificationId(near));
	}

	// proximity alerts ---------------------------------------------------------------------------------------

	@Test
	public void enteringTheAreaPostsProximityReminderOnce() throws Exception {
		long near = db.insertProximityTask("1971-01-01 00:00", "Buy stamps", "", "", "Elm St", 1, 1, 2, 0, "", 0, 0, 40741200, -74002100);
		// The alert is registered under the task's notification id, which is read back on the next
		// line to find its PendingIntent.
		AppSettings.registerProximityAlert(app, db, near);
		int id = db.getNotificationId(near);
		PendingIntent alert = PendingIntent.getBroadcast(app, id, new Intent(app, TodoMaprProximityReceiver.class),
				PendingIntent.FLAG_NO_CREATE);

		// A leaving event, where the extra is false, posts nothing.
		alert.send(app, 0, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, false));
		idle();
		assertNull(notification(id));

		alert.send(app, 0, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true));
		idle();
		Notification shown = notification(id);
		assertEquals("Buy stamps", shadowOf(shown).getContentTitle());
		assertEquals(Notification.DEFAULT_LIGHTS, shown.defaults);
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(TodoMaprTaskDetailsProximity.class.getName(), open.getComponent().getClassName());
		assertEquals(near, open.getLongExtra("rowId", 0));
		// After the entering event the task's notification id is cleared and no task is left
		// marked as notified, so the alert fires only once.
		assertEquals(0, db.getNotificationId(near));
		assertEquals(0, db.getNotifiedProximityTasks().getCount());

		// the alert of a task that is gone still posts its reminder, which opens nothing
		app.sendBroadcast(new Intent(app, TodoMaprProximityReceiver.class).putExtra("title", "Gone")
				.putExtra("notificationId", 77).putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true));
		idle();
		assertNull(shadowOf(notification(77).contentIntent).getSavedIntent().getComponent());
	}

	// widgets ---------------------------------------------------------------------------------------

	private Intent clicked(View widget, int button) {
		// Clicks a widget button and returns the activity it started, or null when nothing was
		// started.
		widget.findViewById(button).performClick();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void bigWidgetShowsTodaysFirstTaskAndRefreshes() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(TodoMaprWidgetProvider.class, R.layout.widgetbig);
		// Before any task exists, the widget shows its no-tasks view.
		assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.notasks).getVisibility());

		db.insertTask(day(0) + " 14:30", "Dentist", "bring card", "555-1234", "12 Main St", 15, 0, "", 0, 1, 40741200, -74002100);
		db.insertTask(day(1) + " 08:00", "Tomorrow", "", "", "", 15, 0, "", 0, 0, 0, 0);
		AppSettings.updateWidgets(app);
		// delivered to the provider it names only (Robolectric would also hand it to the other one)
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The widget update is the newest broadcast. It is handed to the provider by hand so only
		// that provider handles it.
		Intent update = sent.get(sent.size() - 1);
		assertEquals(TodoMaprWidgetProvider.class.getName(), update.getComponent().getClassName());
		new TodoMaprWidgetProvider().onReceive(app, update);
		View view = widgets.getViewFor(id);
		assertEquals("Dentist", ((TextView) view.findViewById(R.id.widgetTxtTitle01)).getText().toString());
		assertEquals("12 Main St", ((TextView) view.findViewById(R.id.widgetTxtAddress01)).getText().toString());
		// The 14:30 time is shown in 12-hour form as "2:30 pm".
		assertEquals("2:30 pm", ((TextView) view.findViewById(R.id.widgetTxtTime01)).getText().toString());
		assertEquals(View.GONE, view.findViewById(R.id.notasks).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.widget_tag).getVisibility());
		// The call button dials the task's phone number through a tel: URI.
		assertEquals("tel:555-1234", clicked(view, R.id.widgetCall).getDataString());
	}

	@Test
	public void widgetButtonsStartTheScreensTheyName() {
		db.insertTask(day(0) + " 09:00", "Bank", "", "", "1 Bank St", 15, 0, "", 0, 1, 40741200, -74002100);
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		View big = widgets.getViewFor(widgets.createWidget(TodoMaprWidgetProvider.class, R.layout.widgetbig));
		Intent add = clicked(big, R.id.widget_addtask);
		assertEquals(TodoMaprNewActivity.class.getName(), add.getComponent().getClassName());
		// Add and map both open on today's date, and add starts in map mode.
		assertEquals(day(0), add.getStringExtra("date"));
		assertTrue(add.getBooleanExtra("inMapMode", false));
		Intent map = clicked(big, R.id.widget_map);
		assertEquals(MapViewActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(day(0), map.getStringExtra("selectedDate"));
		assertTrue(clicked(big, R.id.widget_calendar).getBooleanExtra("fromWidget", false));
		assertEquals(TodoMaprMyTasksActivity.class.getName(), clicked(big, R.id.widget_mytasks).getComponent().getClassName());
		assertEquals(TodoMaprMyPlaces.class.getName(), clicked(big, R.id.widget_myplaces).getComponent().getClassName());
		assertEquals(TodoMaprMyListsActivity.class.getName(), clicked(big, R.id.widget_mylists).getComponent().getClassName());

		// Set before the small widget is created, so its map button is built for this setting and
		// opens MapViewActivityByDate.
		app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().putString("mapAlgorithm", "2").commit();
		View small = widgets.getViewFor(widgets.createWidget(TodoMaprWidgetProviderSmall.class, R.layout.widget_small));
		assertEquals(Dashboard.class.getName(), clicked(small, R.id.widget_dashboard).getComponent().getClassName());
		assertEquals(WidgetLocationEntryActivityDialog.class.getName(), clicked(small, R.id.widget_quickadd).getComponent().getClassName());
		assertEquals(TodoMaprMyTasksActivity.class.getName(), clicked(small, R.id.widget_mytasks).getComponent().getClassName());
		assertEquals(MapViewActivityByDate.class.getName(), clicked(small, R.id.widget_maptask).getComponent().getClassName());
	}

	private WidgetLocationEntryActivityDialog quickAdd(String text) {
		// Each call starts a new dialog activity, types the text, presses quick add and drains the
		// looper.
		WidgetLocationEntryActivityDialog dialog = Robolectric.buildActivity(WidgetLocationEntryActivityDialog.class).setup().get();
		dialog.locationInput.setText(text);
		dialog.findViewById(R.id.dashboard_quickadd).performClick();
		idle();
		return dialog;
	}

	@Test
	public void quickAddSavesLookedUpPickedStoredOrTitleOnlyTask() {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(40.745);
		here.setLongitude(-73.99);
		here.setTime(1);
		// Gives the location manager a last known position near the test coordinates, for the
		// lookups that depend on a position.
		shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		quickAdd("Town Burger");
		assertTrue(db.hasTaskTitleOnDate("Town Burger", day(0)));
		quickAdd("Town Burger");
		// The same title on the same day is refused with a toast rather than saved twice.
		assertTrue(ShadowToast.getTextOfLatestToast().contains(app.getString(R.string.AlreadyExistsForDate)));

		WidgetLocationEntryActivityDialog dialog = quickAdd("Coffee");
		Intent pick = shadowOf(dialog).getNextStartedActivityForResult().intent;
		// "Coffee" yields two candidates, so a picker is started and its result decides what is
		// saved.
		assertEquals(2, pick.getParcelableArrayListExtra("locationsList").size());
		shadowOf(dialog).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("name", "Corner Coffee")
				.putExtra("vicinity", "3 Main St, Brookfield").putExtra("phone", "(555) 010-1003")
				.putExtra("lat", "40.7385").putExtra("lng", "-73.999"));
		assertTrue(db.hasTaskTitleOnDate("Corner Coffee", day(0)));

		db.insertStoredLocation("Home", "8 Home Rd", "", 40750000, -73980000);
		quickAdd("Home");
		// A stored place whose name matches is used directly, so the task gets that place's
		// coordinates.
		assertTrue(db.hasTaskAtCoordsOnDate(40750000, -73980000, day(0)));

		// With no active network, a confirmation dialog appears, and Yes saves a task that has
		// only the title.
		shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		quickAdd("Call mom");
		ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
		assertTrue(db.hasTaskTitleOnDate("Call mom", day(0)));
	}

	// sync ---------------------------------------------------------------------------------------

	@Test
	public void syncAlarmPushesLocalTasksAndBringsRemoteOnesDown() throws Exception {
		Account account = new Account("me@example.com", "com.google");
		shadowOf(AccountManager.get(app)).addAccount(account);
		// Gives the account a token for this scope, so the sync can authorize without prompting.
		AccountManager.get(app).setAuthToken(account, "Manage your tasks", "token");
		app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
				.putString("accountName", "me@example.com").commit();
		// Boot is what schedules the sync alarm, whose PendingIntent is taken and fired by hand
		// below.
		new TodoMaprBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		PendingIntent sync = alarmFor(Object.class, "com.ralrino.android.todomapr.receivers.TodoMaprGoogleTasksSyncReceiver").operation;

		long local = db.insertTask(day(3) + " 12:00", "Return books", "library", "", "", 15, 0, "", 0, 0, 0, 0);
		com.google.api.a.a.a.a remote = new com.google.api.a.a.a.a();
		remote.b("Renew passport");
		remote.c("form B");
		TaskStore.insert("@default", remote);
		sync.send();
		idle();

		List<com.google.api.a.a.a.a> server = TaskStore.list("@default");
		// After one run the server holds the remote entry plus the pushed local task, and the
		// local row keeps the same id as the pushed server entry.
		assertEquals(2, server.size());
		assertEquals("Return books", server.get(1).f());
		assertEquals(server.get(1).i(), db.getTaskId(local));
		// The remote task is stored locally under the date 1970-01-01.
		assertTrue(db.hasTaskTitleOnDate("Renew passport", "1970-01-01"));

		// a local change goes up on the next run
		db.updateTaskReminder(local, day(3) + " 12:00", "library card", 15, 0, "");
		// The update time is set a minute ahead, so this edit is dated later than the first run.
		db.markTaskUpdatedAt(local, System.currentTimeMillis() + 60000);
		sync.send();
		idle();
		assertEquals("library card", TaskStore.get("@default", db.getTaskId(local)).h());
	}

	// backup ---------------------------------------------------------------------------------------

	@Test
	public void backupThenRestoreBringsTheDatabaseBack() {
		TodoMaprBackup screen = Robolectric.buildActivity(TodoMaprBackup.class).setup().get();
		screen.findViewById(R.id.backup).performClick();
		idle();
		// Storage is not mounted yet, so the first backup attempt fails with this toast.
		assertEquals(app.getString(R.string.ExtStorageNotAvail), ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		db.insertTask(day(0) + " 09:00", "Kept", "", "", "", 15, 0, "", 0, 0, 0, 0);
		screen.findViewById(R.id.backup).performClick();
		idle();
		assertEquals(app.getString(R.string.BackupSuccessful), ShadowToast.getTextOfLatestToast());
		db.insertTask(day(0) + " 10:00", "Added later", "", "", "", 15, 0, "", 0, 0, 0, 0);
		// The test's database handle is closed before restore and opened again afterwards.
		db.close();

		screen.findViewById(R.id.restore).performClick();
		idle();
		assertEquals(app.getString(R.string.RestoreSuccessful), ShadowToast.getTextOfLatestToast());
		db.openDatabase();
		assertTrue(db.hasTaskTitleOnDate("Kept", day(0)));
		// The task added after the backup is gone, so the restore replaced the whole database
		// rather than merging into it.
		assertFalse(db.hasTaskTitleOnDate("Added later", day(0)));
	}

	// crash reports ---------------------------------------------------------------------------------------

	@Test
	public void uncaughtErrorReachesAcraWhichShowsItsToast() throws Exception {
		// ACRA has been installed as the default handler for uncaught exceptions.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() == ACRA.getErrorReporter());
		ACRA.getErrorReporter().handleException(new IllegalStateException("boom"));
		// The report is handled off the test thread, so the loop polls up to 300 times at 100 ms,
		// about 30 s, for the toast.
		for (int i = 0; i < 300 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(100);
		}
		assertEquals(app.getString(R.string.crash_toast_text), ShadowToast.getTextOfLatestToast());
	}

	// video help ---------------------------------------------------------------------------------------

	@Test
	public void videoHelpListsTheScreensVideosAndOpensOne() {
		TodoMaprVideoHelp help = Robolectric.buildActivity(TodoMaprVideoHelp.class,
				new Intent(app, TodoMaprVideoHelp.class).putExtra("activity", "My Lists")).setup().get();
		// The "My Lists" extra narrows the list to 3 videos, while leaving it out lists all 13.
		assertEquals(3, help.getListAdapter().getCount());
		help.getListView().performItemClick(null, 1, help.getListAdapter().getItemId(1));
		Intent open = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://www.youtube.com/watch?v=s__oEPWBrX0", open.getDataString());

		TodoMaprVideoHelp all = Robolectric.buildActivity(TodoMaprVideoHelp.class).setup().get();
		assertEquals(13, all.getListAdapter().getCount());
	}
}
