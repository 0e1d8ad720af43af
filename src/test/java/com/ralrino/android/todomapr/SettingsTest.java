/*
 * Exercises the settings screen under Robolectric by opening it the way a user does, from the
 * dashboard's settings menu item. Each test then drives its preferences through tap and checks the
 * results: stored SharedPreferences values, AppSettings readers, TaskDatabase rows, TaskStore
 * contents, scheduled alarms and started intents. setUp runs before each test and makes async
 * tasks run inline, empties TaskStore's @default list and opens the database, so every test starts
 * from known task lists.
 */
package com.ralrino.android.todomapr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import com.google.api.a.a.a.TaskStore;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The settings screen: each choice stored and used, the sync account and interval, the links. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The action the sync alarm's PendingIntent must carry; it is compared with the intent saved
	 * in the scheduled alarm.
	 */
	private static final String SYNC = "com.ralrino.android.todomapr.receivers.TodoMaprGoogleTasksSyncReceiver";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The default preferences the settings screen writes to, read directly to check what each
	 * choice stored.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private TaskDatabase db;

	@Before
	public void setUp() throws Exception {
		// Runs AsyncTask work on the calling thread, so a sync started by a preference change has
		// finished before the next assertion.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Deletes whatever earlier tests left under @default, since the sync test expects exactly
		// two entries there afterwards.
		for (com.google.api.a.a.a.a left : TaskStore.list("@default")) {
			TaskStore.delete("@default", left.i());
		}
		db = new TaskDatabase(app);
		db.openDatabase();
	}

	/**
	 * Builds the settings activity from the intent the dashboard itself started, so the screen
	 * receives the same intent as in the app.
	 */
	private PreferencesActivity open() {
		Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
		shadowOf(dashboard).clickMenuItem(R.id.dashboard_menu_settings);
		return Robolectric.buildActivity(PreferencesActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
	}

	private static Preference find(PreferencesActivity settings, String key) {
		return settings.getPreferenceScreen().findPreference(key);
	}

	/** Taps the item; a list takes the entry at index as its dialog does on a pick. */
	private static Preference tap(PreferencesActivity settings, String key, int index) {
		Preference item = find(settings, key);
		// A list pick goes through the change listener first and is stored only if it returns
		// true, as the dialog does; with no listener the value is always stored.
		if (item instanceof ListPreference) {
			ListPreference list = (ListPreference) item;
			String value = list.getEntryValues()[index].toString();
			Preference.OnPreferenceChangeListener listener = list.getOnPreferenceChangeListener();
			if (listener == null || listener.onPreferenceChange(list, value)) {
				list.setValue(value);
			}
		} else {
			// Other items run their normal click handling, including any click listener or
			// attached intent.
			item.performClick(settings.getPreferenceScreen());
		}
		// Lets messages posted by the listeners run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return item;
	}

	private Intent tapped(PreferencesActivity settings, String key) {
		tap(settings, key, 0);
		// Returns the activity the tap started, or null if it started none.
		return shadowOf(settings).getNextStartedActivity();
	}

	@Test
	public void choicesAreStoredAndReadWhereTheAppUsesThem() {
		PreferencesActivity settings = open();
		// With no account on the device the account list has a single entry and the sync interval
		// stays disabled.
		assertEquals(1, ((ListPreference) find(settings, "gtasksAccounts")).getEntries().length);
		assertFalse(find(settings, "gtasksSyncInterval").isEnabled());

		assertEquals(app.getString(R.string.prefNotify2), tap(settings, "taskNotificationType", 1).getSummary());
		assertEquals(1, AppSettings.getNotificationType(app));
		// Unit index 2 means kilometres: the label becomes " km" and one unit converts to 1000
		// metres.
		tap(settings, "unit", 2);
		assertEquals(" km", AppSettings.getDistanceUnitLabel(app, 2, true));
		assertEquals(1000, AppSettings.toMeters(app, 1));
		tap(settings, "numLocations", 1);
		assertEquals("3", prefs.getString("numLocations", ""));
		tap(settings, "numRadius", 0);
		assertEquals("1", prefs.getString("numRadius", ""));
		tap(settings, "drivingStyle", 2);
		assertEquals("3", prefs.getString("drivingStyle", ""));
		tap(settings, "mapAlgorithm", 1);
		assertEquals("2", prefs.getString("mapAlgorithm", ""));
		tap(settings, "taskOrder", 0);
		assertEquals(app.getString(R.string.PrefDefSortTitleAsc), find(settings, "taskOrder").getSummary());
		// todayOrAll index 5 stores "6" and disables the sort order; index 0 enables it again.
		tap(settings, "todayOrAll", 5);
		assertEquals("6", prefs.getString("todayOrAll", ""));
		assertFalse(find(settings, "taskOrder").isEnabled());
		tap(settings, "todayOrAll", 0);
		assertTrue(find(settings, "taskOrder").isEnabled());
		tap(settings, "stats", 0);
		assertFalse(AppSettings.isStatsEnabled(app));
	}

	@Test
	public void clearCacheAndFinalDestinationEmptyWhatTheyName() {
		PreferencesActivity empty = open();
		// With no cached locations and no final destination, both clearing items start disabled.
		assertFalse(find(empty, "clearAutocompleteCache").isEnabled());
		assertFalse(find(empty, "finalDestination").isEnabled());

		db.insertLocation("12 Main St");
		db.insertLocation("Airport");
		db.insertStoredLocation("Office", "5 Work Rd", "", 40740000, -73990000);
		prefs.edit().putString("finalDestination", "Office").putInt("finalDestLat", 40740000)
				.putInt("finalDestLng", -73990000).commit();
		// Reopened so the screen reads the new location rows and final destination.
		PreferencesActivity settings = open();
		assertTrue(find(settings, "finalDestination").getSummary().toString().startsWith("Office"));
		tap(settings, "clearAutocompleteCache", 0);
		assertEquals(0, db.countLocations());
		assertFalse(find(settings, "clearAutocompleteCache").isEnabled());
		// Clearing the destination removes both its name and coordinate keys and reports it in a
		// toast.
		tap(settings, "finalDestination", 0);
		assertEquals(app.getString(R.string.ClearedFinalDest), ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.contains("finalDestination"));
		assertFalse(prefs.contains("finalDestLat"));
	}

	@Test
	public void syncAccountAndIntervalSyncAndDisabledStopsIt() throws Exception {
		Account account = new Account("me@example.com", "com.google");
		shadowOf(AccountManager.get(app)).addAccount(account);
		AccountManager.get(app).setAuthToken(account, "Manage your tasks", "token");
		// One local task dated today and one remote item, so a single sync must both send one and
		// receive one.
		long local = db.insertTask(AppSettings.getTodayDate() + " 12:00", "Return books", "", "", "", 15, 0, "", 0, 0, 0, 0);
		com.google.api.a.a.a.a remote = new com.google.api.a.a.a.a();
		remote.b("Renew passport");
		TaskStore.insert("@default", remote);

		PreferencesActivity settings = open();
		// Index 1 is the added account; index 0 is the Disabled entry.
		tap(settings, "gtasksAccounts", 1);
		assertEquals("me@example.com", prefs.getString("accountName", ""));
		assertTrue(find(settings, "gtasksSyncInterval").isEnabled());
		// Interval index 0 schedules a repeating alarm of 4 × 3,600,000 ms = 14,400,000 ms, and a
		// sync runs right away.
		tap(settings, "gtasksSyncInterval", 0);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(SYNC, shadowOf(alarm.operation).getSavedIntent().getAction());
		assertEquals(4 * 3600000L, alarm.interval);
		// After that sync the remote list holds both items, the local task's stored remote key
		// matches the second listed item, and the remote title exists as a local task.
		assertEquals(2, TaskStore.list("@default").size());
		assertEquals(TaskStore.list("@default").get(1).i(), db.getTaskId(local));
		assertTrue(db.hasTaskTitleOnDate("Renew passport", "1970-01-01"));

		// Choosing Disabled stores the Disabled text as the account name and disables the
		// interval.
		tap(settings, "gtasksAccounts", 0);
		assertEquals(app.getString(R.string.Disabled), prefs.getString("accountName", ""));
		assertFalse(find(settings, "gtasksSyncInterval").isEnabled());
		// Added after disabling; firing the still-scheduled alarm must not upload it, so the
		// remote count stays at 2.
		db.insertTask(AppSettings.getTodayDate() + " 13:00", "Not sent", "", "", "", 15, 0, "", 0, 0, 0, 0);
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, TaskStore.list("@default").size());
	}

	@Test
	public void aboutItemsAndMenuSendTheirIntents() {
		PreferencesActivity settings = open();
		// Each about link must open an http address through ACTION_VIEW.
		for (String key : new String[] {"aboutAbout", "aboutFAQ", "aboutGoogleTerms", "aboutGooglePrivacy", "aboutCSPrivacy"}) {
			Intent link = tapped(settings, key);
			assertEquals(Intent.ACTION_VIEW, link.getAction());
			assertTrue(key, link.getDataString().startsWith("http://"));
		}
		assertTrue(tapped(settings, "aboutFAQ").getDataString().endsWith("/questions"));
		// Sharing wraps an ACTION_SEND intent in a chooser.
		Intent share = tapped(settings, "aboutSpreadTheWord");
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals(Intent.ACTION_SEND, share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
		assertEquals(TodoMaprVideoHelp.class.getName(), tapped(settings, "aboutVideoTutorials").getComponent().getClassName());
		// The video help menu item names its screen in the "activity" extra.
		shadowOf(settings).clickMenuItem(R.id.settings_menu_video_help);
		assertEquals("Google Tasks", shadowOf(settings).getNextStartedActivity().getStringExtra("activity"));
	}
}
