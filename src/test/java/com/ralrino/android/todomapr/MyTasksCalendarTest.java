/*
 * Robolectric tests for the My Tasks list and the Calendar, opened from Dashboard and its widget
 * and worked through taps, long-press menus, dialogs and swipes. Each test opens the task database
 * and makes AsyncTasks run inline; tasks are written straight to the database, and preferences
 * choose the filter and sort order. start() keeps the controller of the last screen it built, so a
 * test can pause and resume that screen. Lists and grids are measured and laid out by hand at a
 * fixed size so their rows exist as child views to read and click. Long-press menus and
 * confirmations are always read from the newest dialog, and gestures are simulated from the app's
 * own gesture library.
 */
package com.ralrino.android.todomapr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;


import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** My Tasks and Calendar, run from Dashboard as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class MyTasksCalendarTest {
	/**
	 * The application, used for preferences, system services and strings.
	 */
	private Context ctx;
	/**
	 * Opened before and closed after each test; screens read the same data through their own
	 * access.
	 */
	private TaskDatabase db;



	@Before
	public void openDb() {
		ctx = RuntimeEnvironment.getApplication();
		db = new TaskDatabase(ctx);
		db.openDatabase();
		// AsyncTasks run at once on the calling thread; their results still go through the main
		// looper, which the helpers idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void closeDb() {
		// Closes the connection opened in openDb after each test.
		db.close();
	}

	// ---------------------------------------------------------------------------------- helpers

	/** Today plus days as "yyyy-MM-dd". */
	private static String date(int days) {
		// Calendar.add carries across month and year ends, e.g. date(1) on the 31st gives the 1st
		// of the next month.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, days);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.getTime());
	}

	/** A task; lat 0 gives a plain task, otherwise a destination task on the map. */
	private long task(String timeDate, String title, int lat, int lng) {
		// Destination tasks get a fixed phone and address and map flag 1. The tests use
		// "1970-01-01 00:00" as the time for tasks with no due date.
		return db.insertTask(timeDate, title, "", lat == 0 ? "" : "(555) 010-1007", lat == 0 ? "" : "120 Main St, Brookfield",
				0, 0, "", 0, lat == 0 ? 0 : 1, lat, lng);
	}

	private void pref(String key, String value) {
		// Values are stored as strings, the form the filter and order settings are written in
		// here.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(key, value).commit();
	}

	private Dashboard dashboard() {
		return Robolectric.buildActivity(Dashboard.class).setup().get();
	}

	private TodoMaprMyTasksActivity openMyTasks() {
		Dashboard dash = dashboard();
		dash.findViewById(R.id.dashboard_alltasks).performClick();
		// The all-tasks tile opens My Tasks with the filter from the settings.
		return start(TodoMaprMyTasksActivity.class, shadowOf(dash).getNextStartedActivity());
	}

	/**
	 * The controller of the screen built last by start(); each call replaces it.
	 */
	private ActivityController<?> controller;

	private <T extends Activity> T start(Class<T> cls, Intent intent) {
		// Fails here if the intent targets another screen, before anything is built.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		controller = c;
		return c.get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Row titles with the visible group headers in brackets, as shown. */
	private static List<String> rows(TodoMaprMyTasksActivity a) {
		// A row's header is visible only when it starts a new group, so the output reads like
		// "[Today]", "Gym", "Bank".
		ListView list = layout(a);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView header = (TextView) list.getChildAt(i).findViewById(R.id.mytasks_row_dateTitleHeader);
			if (header.getVisibility() == View.VISIBLE) {
				out.add("[" + header.getText() + "]");
			}
			out.add(((TextView) list.getChildAt(i).findViewById(R.id.mytasks_row_title)).getText().toString());
		}
		return out;
	}

	private static ListView layout(TodoMaprMyTasksActivity a) {
		// Idling first lets pending list refreshes land before the rows are read.
		ShadowLooper.idleMainLooper();
		ListView list = a.getListView();
		// A ListView only creates views for rows that fit, so an exact 4000 px height makes room
		// for every task in these tests.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list;
	}

	/**
	 * Returns the first laid-out row whose title matches exactly.
	 */
	private static View row(TodoMaprMyTasksActivity a, String title) {
		ListView list = layout(a);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (((TextView) row.findViewById(R.id.mytasks_row_title)).getText().toString().equals(title)) {
				return row;
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** Labels of the menu a long press shows. */
	private static List<String> longPress(View view) {
		// The long click must be handled; the menu it opens is an AlertDialog whose list holds the
		// labels.
		assertTrue(view.performLongClick());
		ShadowLooper.idleMainLooper();
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			labels.add(items.getAdapter().getItem(i).toString());
		}
		return labels;
	}

	/** Picks an item of the menu shown last. */
	private static void pick(Context c, int label) {
		// Matches the label by the text of its string resource, then clicks that position as a tap
		// would.
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (items.getAdapter().getItem(i).toString().equals(c.getString(label))) {
				items.performItemClick(null, i, items.getAdapter().getItemId(i));
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no menu item " + c.getString(label));
	}

	private static void menu(TodoMaprMyTasksActivity a, String title, int label) {
		longPress(row(a, title));
		pick(a, label);
	}

	/**
	 * Clicks a button of the newest dialog; in a chain such as delete followed by the series
	 * question, each call answers the dialog on top.
	 */
	private static void answer(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** A finger stroke close to (not exactly on) the named one of the app's gesture file, given to the overlay's listeners. */
	private static void swipe(GestureOverlayView overlay, android.gesture.GestureLibrary library, String name) {
		// Only the first stroke is read, as flat x,y pairs.
		float[] points = library.getGestures(name).get(0).getStrokes().get(0).points;
		ArrayList<GesturePoint> stroke = new ArrayList<GesturePoint>();
		for (int i = 0; i < points.length; i += 2) {
			// Offsets x by i % 4 and y by (i % 8) / 2, so successive points move by (0,0), (2,1),
			// (0,2), (2,3); time steps are i × 8 ms.
			stroke.add(new GesturePoint(points[i] + (i % 4), points[i + 1] + (i % 8) / 2, i * 8));
		}
		Gesture gesture = new Gesture();
		gesture.addStroke(new GestureStroke(stroke));
		// The overlay offers no getter for its listeners, so the list is read by reflection and
		// each listener is called as if the stroke had been drawn.
		List<GestureOverlayView.OnGesturePerformedListener> listeners = ReflectionHelpers.getField(overlay, "mOnGesturePerformedListeners");
		for (GestureOverlayView.OnGesturePerformedListener l : listeners) {
			l.onGesturePerformed(overlay, gesture);
		}
		ShadowLooper.idleMainLooper();
	}

	// --------------------------------------------------------------------------------- list

	@Test
	public void myTasksTileListsAllTasksUnderDateHeaders() {
		// Tasks are inserted out of order so the list's own sorting is tested.
		task(date(1) + " 10:00", "Cake", 0, 0);
		task(date(0) + " 09:00", "Bank", 40740200, -73995100);
		task(date(0) + " 08:00", "Gym", 0, 0);
		task("1970-01-01 00:00", "Alpha", 0, 0);
		// Ferry lies on latitude 0 but is a destination task, so it is inserted directly; the
		// helper would make it a plain task.
		db.insertTask(date(1) + " 11:00", "Ferry", "", "", "1 Equator Quay", 0, 0, "", 0, 1, 0, 32580000);
		TodoMaprMyTasksActivity a = openMyTasks();
		assertEquals("All tasks", text(a, R.id.mytasks_summarybar));
		// No-due-date tasks come first; within a day tasks are ordered by time, Gym at 08:00
		// before Bank at 09:00.
		assertEquals(Arrays.asList("[No due date]", "Alpha", "[" + AppSettings.formatDueDate(date(0), a) + "]", "Gym", "Bank",
				"[" + AppSettings.formatDueDate(date(1), a) + "]", "Cake", "Ferry"), rows(a));
		// Destination tasks show their address (also one on latitude 0), plain ones their notes.
		assertEquals("120 Main St, Brookfield", ((TextView) row(a, "Bank").findViewById(R.id.mytasks_row_address)).getText().toString());
		assertEquals("1 Equator Quay", ((TextView) row(a, "Ferry").findViewById(R.id.mytasks_row_address)).getText().toString());
	}

	@Test
	public void eachFilterSettingShowsItsTasks() {
		String[] titles = {"Yesterday", "Today", "Tomorrow", "InTwoDays", "InSixDays", "InSevenDays"};
		int[] offsets = {-1, 0, 1, 2, 6, 7};
		List<String> month = new ArrayList<String>();
		for (int i = 0; i < titles.length; i++) {
			// Only tasks whose date shares today's "yyyy-MM" prefix are expected under this month,
			// so the test holds near a month's end.
			task(date(offsets[i]) + " 12:00", titles[i], 0, 0);
			if (date(offsets[i]).startsWith(date(0).substring(0, 7))) {
				month.add(titles[i]);
			}
		}
		task("1970-01-01 00:00", "Someday", 0, 0);

		// Filter values: 1 today, 2 today and tomorrow, 3 next 7 days, 4 this month, 6 GTD; a new
		// screen is opened after each change.
		pref("todayOrAll", "1");
		TodoMaprMyTasksActivity a = openMyTasks();
		assertEquals(AppSettings.formatDueDate(date(0), a), text(a, R.id.mytasks_summarybar));
		assertEquals(Arrays.asList("Today"), titlesOf(rows(a)));

		pref("todayOrAll", "2");
		a = openMyTasks();
		assertEquals("Today and tomorrow", text(a, R.id.mytasks_summarybar));
		assertEquals(Arrays.asList("Today", "Tomorrow"), titlesOf(rows(a)));

		pref("todayOrAll", "3");
		a = openMyTasks();
		assertEquals("Next 7 days", text(a, R.id.mytasks_summarybar));
		// Next 7 days covers offsets 0 to 6, so InSevenDays and Yesterday are left out.
		assertEquals(Arrays.asList("Today", "Tomorrow", "InTwoDays", "InSixDays"), titlesOf(rows(a)));

		pref("todayOrAll", "4");
		a = openMyTasks();
		assertEquals("This month", text(a, R.id.mytasks_summarybar));
		assertEquals(month, titlesOf(rows(a)));

		pref("todayOrAll", "6");
		a = openMyTasks();
		// The GTD view turns gestures off and shows a toast saying so.
		assertEquals("Gestures are off in the GTD view.", ShadowToast.getTextOfLatestToast());
		assertEquals(a.getString(R.string.GTD), text(a, R.id.mytasks_summarybar));
		List<String> gtd = rows(a);
		// In GTD the groups come in fixed order: no due date, overdue, today and tomorrow, then
		// later groups.
		assertEquals(Arrays.asList("[No due date]", "Someday", "[Overdue]", "Yesterday", "[Today and tomorrow]", "Today", "Tomorrow"),
				gtd.subList(0, 7));
		assertTrue(gtd.contains("[Next 7 days]"));
	}

	private static List<String> titlesOf(List<String> rows) {
		// Drops header entries, which are the only ones in brackets.
		List<String> out = new ArrayList<String>();
		for (String r : rows) {
			if (!r.startsWith("[")) out.add(r);
		}
		return out;
	}

	@Test
	public void orderSettingSortsByTitleWithLetterHeadersOrByDateDescending() {
		task(date(0) + " 09:00", "banana", 0, 0);
		task(date(1) + " 09:00", "Apple", 0, 0);
		task(date(2) + " 09:00", "Avocado", 0, 0);
		// Order 2 sorts by title in reverse regardless of case, with one letter header per
		// initial; order 4 sorts by date, latest first.
		pref("taskOrder", "2");
		assertEquals(Arrays.asList("[B]", "banana", "[A]", "Avocado", "Apple"), rows(openMyTasks()));
		pref("taskOrder", "4");
		assertEquals(Arrays.asList("Avocado", "Apple", "banana"), titlesOf(rows(openMyTasks())));
	}

	@Test
	public void swipesSwitchBetweenFilters() {
		task(date(0) + " 09:00", "Today", 0, 0);
		task(date(1) + " 09:00", "Tomorrow", 0, 0);
		task(date(6) + " 09:00", "InSixDays", 0, 0);
		task("1970-01-01 00:00", "Someday", 0, 0);
		TodoMaprMyTasksActivity a = openMyTasks();
		// The swipes go to the filter gestures' overlay; a swipe changes the filter of the open
		// screen.
		GestureOverlayView overlay = (GestureOverlayView) a.findViewById(R.id.mytasks_gestureSorting);
		swipe(overlay, a.gestureLibrary, "today");
		assertEquals(Arrays.asList("Today"), titlesOf(rows(a)));
		swipe(overlay, a.gestureLibrary, "twoday");
		assertEquals("Today and tomorrow", text(a, R.id.mytasks_summarybar));
		assertEquals(Arrays.asList("Today", "Tomorrow"), titlesOf(rows(a)));
		swipe(overlay, a.gestureLibrary, "sevenday");
		assertEquals(Arrays.asList("Today", "Tomorrow", "InSixDays"), titlesOf(rows(a)));
		swipe(overlay, a.gestureLibrary, "month");
		assertEquals("This month", text(a, R.id.mytasks_summarybar));
		swipe(overlay, a.gestureLibrary, "all");
		assertEquals(Arrays.asList("Someday", "Today", "Tomorrow", "InSixDays"), titlesOf(rows(a)));
	}

	// ----------------------------------------------------------------------------- tick row

	@Test
	public void tickingTheRowCheckboxMarksDoneAndUndone() {
		long bank = task(date(1) + " 09:00", "Bank", 40740200, -73995100);
		// Bank gets a reminder and notification id 5 so the test can watch them being cleared and
		// restored.
		db.updateTaskReminder(bank, date(1) + " 09:00", "", 15, 0, "");
		db.setNotificationId(5, bank);
		long gym = task(date(0) + " 07:00", "Gym", 0, 0);
		// Gym is made daily, as the comment below states.
		db.updateRecurring(gym, 1, 1);
		TodoMaprMyTasksActivity a = openMyTasks();
		AlarmManager alarms = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);

		// Ticking done clears the map flag and notification id and strikes the title through.
		row(a, "Bank").findViewById(R.id.mytasks_row_checkbox).performClick();
		assertTrue(db.isCompleted(bank));
		assertFalse(db.isMapTask(bank));
		assertEquals(0, db.getNotificationId(bank));
		TextView title = (TextView) row(a, "Bank").findViewById(R.id.mytasks_row_title);
		assertTrue((title.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

		// Unticking restores the map flag, gives a new notification id and schedules an alarm.
		row(a, "Bank").findViewById(R.id.mytasks_row_checkbox).performClick();
		assertFalse(db.isCompleted(bank));
		assertTrue(db.isMapTask(bank));
		assertTrue(db.getNotificationId(bank) > 0);
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
		assertEquals(0, ((TextView) row(a, "Bank").findViewById(R.id.mytasks_row_title)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);

		// A daily task ticked done gets its next occurrence tomorrow.
		row(a, "Gym").findViewById(R.id.mytasks_row_checkbox).performClick();
		assertTrue(db.isCompleted(gym));
		assertTrue(db.hasTaskTitleOnDate("Gym", date(1)));
		assertTrue(titlesOf(rows(a)).contains("Gym"));
	}

	// ----------------------------------------------------------------------------- row menu

	@Test
	public void rowTapOpensDetailsAndEditOpensTheEditScreen() {
		long bank = task(date(0) + " 09:00", "Bank", 40740200, -73995100);
		TodoMaprMyTasksActivity a = openMyTasks();
		// A plain tap opens the details screen for the task's row id.
		row(a, "Bank").performClick();
		Intent details = shadowOf(a).getNextStartedActivity();
		assertEquals(TodoMaprTaskDetails.class.getName(), details.getComponent().getClassName());
		assertEquals(bank, details.getLongExtra("rowId", 0));

		// Edit passes the task's fields as extras, so the edit screen needs no database read to
		// fill in.
		menu(a, "Bank", R.string.EditTask1);
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(TodoMaprEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(bank, edit.getLongExtra("_id", 0));
		assertEquals("Bank", edit.getStringExtra("title"));
		assertEquals(date(0) + " 09:00", edit.getStringExtra("timeDate"));
		assertEquals("120 Main St, Brookfield", edit.getStringExtra("location"));
	}

	@Test
	public void deleteAsksFirstAndRecurringTasksOfferSeriesOrThisOne() {
		long bank = task(date(0) + " 09:00", "Bank", 40740200, -73995100);
		long gym = task(date(0) + " 07:00", "Gym", 0, 0);
		db.updateRecurring(gym, 1, 1);
		long yoga = task(date(0) + " 18:00", "Yoga", 0, 0);
		db.updateRecurring(yoga, 2, 1);
		TodoMaprMyTasksActivity a = openMyTasks();

		menu(a, "Bank", R.string.DeleteTask);
		// Negative keeps the task; only the positive answer deletes.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(titlesOf(rows(a)).contains("Bank"));
		menu(a, "Bank", R.string.DeleteTask);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(titlesOf(rows(a)).contains("Bank"));
		assertFalse(db.hasTaskTitleOnDate("Bank", date(0)));

		// "No" on the series question: only this one goes, the next one is made.
		menu(a, "Gym", R.string.DeleteTask);
		// The first answer confirms the delete; the second, shown only for recurring tasks, asks
		// whether to delete the whole series.
		answer(DialogInterface.BUTTON_POSITIVE);
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(db.hasTaskTitleOnDate("Gym", date(0)));
		assertTrue(db.hasTaskTitleOnDate("Gym", date(1)));
		assertEquals(a.getString(R.string.CurrentRemovedRecurringCreated), ShadowToast.getTextOfLatestToast());

		// "Yes": the series goes.
		menu(a, "Yoga", R.string.DeleteTask);
		answer(DialogInterface.BUTTON_POSITIVE);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(db.hasTaskTitleOnDate("Yoga", date(0)));
		// The series answer removes later occurrences too, e.g. the one seven days on.
		assertFalse(db.hasTaskTitleOnDate("Yoga", date(7)));
	}

	@Test
	public void changeDestinationLooksThePlaceUp() {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(40.745);
		here.setLongitude(-73.99);
		here.setTime(System.currentTimeMillis());
		// Lookups need a last-known fix; this one is near the places the lookup returns.
		shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		long hw = task(date(0) + " 09:00", "Hardware", 0, 0);
		long coffee = task(date(0) + " 10:00", "Coffee", 0, 0);
		TodoMaprMyTasksActivity a = openMyTasks();

		// One match: taken at once.
		assertTrue(longPress(row(a, "Hardware")).contains(a.getString(R.string.LookupDest)));
		// With a single match, confirming writes the place's name and coordinates into the task at
		// once.
		pick(a, R.string.LookupDest);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Brookfield Hardware", db.getTaskTitle(hw));
		assertEquals(40756100, db.getTaskLat(hw));

		// Several: picked on the map (request 6).
		menu(a, "Coffee", R.string.LookupDest);
		answer(DialogInterface.BUTTON_POSITIVE);
		// With several matches, the match map is started for a result and given both places.
		Intent map = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(LocationsMapViewActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(2, map.getParcelableArrayListExtra("locationsList").size());
		Intent chosen = new Intent().putExtra("name", "Corner Coffee").putExtra("vicinity", "3 Main St, Brookfield")
				.putExtra("phone", "(555) 010-1003").putExtra("lat", "40.7385").putExtra("lng", "-73.999");
		// The result's extras become the task's title and address.
		shadowOf(a).receiveResult(map, Activity.RESULT_OK, chosen);
		assertEquals("Corner Coffee", db.getTaskTitle(coffee));
		assertEquals("3 Main St, Brookfield", db.getTaskLocation(coffee));

		// A street address the geocoder does not know.
		menu(a, "Corner Coffee", R.string.ChangeDest);
		// The dialog's input field is reachable on the screen as locationInput.
		a.locationInput.setText("12 Nowhere Rd");
		answer(DialogInterface.BUTTON_POSITIVE);
		// An address with no match leaves the task as it was.
		assertEquals("No results found.", ShadowToast.getTextOfLatestToast());
		assertEquals("Corner Coffee", db.getTaskTitle(coffee));
	}

	@Test
	public void callCopyDirectionsAndRouteSearchSendTheirIntents() {
		task(date(0) + " 09:00", "Bank", 40740200, -73995100);
		long bad = task(date(0) + " 10:00", "Shop", 40738500, -73999000);
		// Shop's phone is replaced with "555-01", for which the long-press menu offers no call
		// item.
		db.updateTaskLocationMap(bad, date(0) + " 10:00", "Shop", "3 Main St, Brookfield", "555-01", 40738500, -73999000);
		TodoMaprMyTasksActivity a = openMyTasks();

		menu(a, "Bank", R.string.CallNumber);
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The number is dialled as digits only.
		assertEquals("tel:5550101007", dial.getDataString());
		assertFalse(longPress(row(a, "Shop")).contains(a.getString(R.string.CallNumber)));
		ShadowDialog.getLatestDialog().dismiss();

		menu(a, "Bank", R.string.CopyToClip);
		ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied text is title, address and phone, one per line.
		assertEquals("Bank\n120 Main St, Brookfield\n(555) 010-1007", clip.getPrimaryClip().getItemAt(0).getText().toString());

		menu(a, "Bank", R.string.DrivingDirections);
		Intent maps = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, maps.getAction());
		// daddr is the stored microdegrees as decimal degrees: 40740200 becomes 40.7402.
		assertTrue(maps.getDataString(), maps.getDataString().endsWith("&daddr=40.7402,-73.9951"));

		menu(a, "Bank", R.string.SearchAlongRoute);
		Intent route = shadowOf(a).getNextStartedActivity();
		assertEquals(MapViewActivitySearchAlongRoute.class.getName(), route.getComponent().getClassName());
		// Search along the route passes the destination as double extras, not microdegrees.
		assertEquals(40.7402, route.getDoubleExtra("toLat", 0), 1e-9);
		assertEquals(-73.9951, route.getDoubleExtra("toLng", 0), 1e-9);
		assertEquals("Bank", route.getStringExtra("destination"));
	}

	@Test
	public void markDoneMapToggleAndMyPlacesChangeTheDatabase() {
		long bank = task(date(0) + " 09:00", "Bank", 40740200, -73995100);
		TodoMaprMyTasksActivity a = openMyTasks();

		// The menu shows DisableMapping or EnableMapping by the task's current map flag.
		menu(a, "Bank", R.string.DisableMapping);
		assertFalse(db.isMapTask(bank));
		menu(a, "Bank", R.string.EnableMapping);
		assertTrue(db.isMapTask(bank));

		menu(a, "Bank", R.string.AddToMyPlaces);
		assertEquals("Destination saved.", ShadowToast.getTextOfLatestToast());
		assertTrue(db.hasStoredLocation(40740200, -73995100));
		// Once the place is saved, its long-press menu no longer offers AddToMyPlaces.
		assertFalse(longPress(row(a, "Bank")).contains(a.getString(R.string.AddToMyPlaces)));
		// The open menu dialog is dismissed so the next long press reads a new one.
		ShadowDialog.getLatestDialog().dismiss();

		menu(a, "Bank", R.string.MarkCompleted);
		assertTrue(db.isCompleted(bank));
		menu(a, "Bank", R.string.MarkUncompleted);
		assertFalse(db.isCompleted(bank));
		// Marking uncompleted also restores the map flag.
		assertTrue(db.isMapTask(bank));
	}

	@Test
	public void readAloudChecksTheVoiceDataThenSpeaks() {
		task(date(0) + " 14:30", "Bank", 40740200, -73995100);
		// Post is stored with a null phone, to check that reading aloud does not need one.
		db.insertTask(date(0) + " 16:00", "Post", "", null, "9 Hill Rd", 0, 0, "", 0, 1, 40750000, -73980000);
		TodoMaprMyTasksActivity a = openMyTasks();
		menu(a, "Bank", R.string.TTS);
		IntentForResult check = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
		// Reading aloud first starts the voice-data check under request 9.
		assertEquals(9, check.requestCode);

		// A passing check creates the TextToSpeech; a successful init then speaks the title, the
		// time (14:30 as "2 30 PM") and the address.
		shadowOf(a).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		List<String> spoken = shadowOf(tts).getSpokenTextList();
		assertTrue(spoken.toString(), spoken.contains("Bank"));
		assertTrue(spoken.toString(), spoken.contains("2 30 PM"));
		assertTrue(spoken.toString(), spoken.contains("120 Main St, Brookfield"));

		// a task with no phone number stored is read too
		menu(a, "Post", R.string.TTS);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
		tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertTrue(shadowOf(tts).getSpokenTextList().toString(), shadowOf(tts).getSpokenTextList().contains("Post"));

		menu(a, "Bank", R.string.TTS);
		check = shadowOf(a).getNextStartedActivityForResult();
		// A failing check shows a toast and starts the installer for the voice data.
		shadowOf(a).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, new Intent());
		assertEquals("Text-to-speech is not available.", ShadowToast.getTextOfLatestToast());
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(a).getNextStartedActivity().getAction());
	}

	@Test
	public void editTitleRenamesButRefusesATitleTakenThatDay() {
		long bank = task(date(0) + " 09:00", "Bank", 0, 0);
		task(date(0) + " 10:00", "Gym", 0, 0);
		TodoMaprMyTasksActivity a = openMyTasks();
		menu(a, "Bank", R.string.EditTitle);
		EditText input = (EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
		input.setText("Gym");
		// The new title is checked against other tasks on the same day; a clash shows a toast and
		// keeps the old title.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("A task with this title already exists on this date.", ShadowToast.getTextOfLatestToast());
		assertEquals("Bank", db.getTaskTitle(bank));

		menu(a, "Bank", R.string.EditTitle);
		input = (EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
		input.setText("Bank and post office");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Bank and post office", db.getTaskTitle(bank));
		assertTrue(titlesOf(rows(a)).contains("Bank and post office"));
	}

	// -------------------------------------------------------------------------- options menu

	@Test
	public void removeCompletedAsksThenRemovesThem() {
		long a1 = task(date(0) + " 09:00", "Done one", 0, 0);
		long a2 = task(date(1) + " 09:00", "Done two", 0, 0);
		task(date(0) + " 10:00", "Open", 0, 0);
		db.markCompleted(a1);
		db.markCompleted(a2);
		TodoMaprMyTasksActivity a = openMyTasks();
		// Both completed tasks are removed even though they fall on different days; the toast
		// gives the count.
		shadowOf(a).clickMenuItem(R.id.mytasks_menu_remove_completed);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Removed 2 task(s)", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Open"), titlesOf(rows(a)));
		// A second pick finds nothing to remove and only shows a toast.
		shadowOf(a).clickMenuItem(R.id.mytasks_menu_remove_completed);
		assertEquals("There are no completed tasks to remove.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void optionsMenuOpensMapsCalendarAddScreensAndVideoHelp() {
		TodoMaprMyTasksActivity a = openMyTasks();
		shadowOf(a).clickMenuItem(R.id.mytasks_menu_map_optimal);
		// With no tasks, the map item shows a toast instead of opening a map.
		assertEquals("There are no tasks to map.", ShadowToast.getTextOfLatestToast());
		task(date(0) + " 09:00", "Bank", 40740200, -73995100);
		// Without a location fix the maps stay closed.
		shadowOf(a).clickMenuItem(R.id.mytasks_menu_map_optimal);
		// A destination task exists but there is no fix, so nothing is started.
		assertEquals(a.getString(R.string.VerifyNetworkConnectivity), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(40.745);
		here.setLongitude(-73.99);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// The screen is paused and resumed before retrying with the new fix.
		controller.pause().resume();
		shadowOf(a).clickMenuItem(R.id.mytasks_menu_map_optimal);
		Intent optimal = shadowOf(a).getNextStartedActivity();
		assertEquals(MapViewActivity.class.getName(), optimal.getComponent().getClassName());
		// The map is opened for the screen's current date, today here.
		assertEquals(date(0), optimal.getStringExtra("selectedDate"));
		shadowOf(a).clickMenuItem(R.id.mytasks_menu_map_duedate);
		assertEquals(MapViewActivityByDate.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		shadowOf(a).clickMenuItem(R.id.mytasks_menu_video_help);
		assertEquals("My Tasks", shadowOf(a).getNextStartedActivity().getStringExtra("activity"));

		shadowOf(a).clickMenuItem(R.id.mytasks_menu_add);
		Intent add = shadowOf(a).getNextStartedActivity();
		assertEquals(TodoMaprNewActivity.class.getName(), add.getComponent().getClassName());
		assertEquals(date(0), add.getStringExtra("date"));
		// Add opens the plain add screen; the add-destination item opens it in map mode.
		assertFalse(add.getBooleanExtra("inMapMode", true));

		// The calendar's day becomes the filter, and new tasks default to it.
		task(date(3) + " 09:00", "Dentist", 0, 0);
		shadowOf(a).clickMenuItem(R.id.mytasks_menu_calendar);
		IntentForResult cal = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(TodoMaprCalendarActivity.class.getName(), cal.intent.getComponent().getClassName());
		// The result is delivered while the screen is paused, as Android delivers results before
		// onResume.
		controller.pause();
		shadowOf(a).receiveResult(cal.intent, Activity.RESULT_OK, new Intent().putExtra("date", date(3)));
		controller.resume();
		assertEquals(Arrays.asList("Dentist"), titlesOf(rows(a)));
		shadowOf(a).clickMenuItem(R.id.mytasks_menu_adddest);
		Intent dest = shadowOf(a).getNextStartedActivity();
		// After a date is picked in the calendar, new tasks default to that date.
		assertEquals(date(3), dest.getStringExtra("date"));
		assertTrue(dest.getBooleanExtra("inMapMode", false));
	}

	// ---------------------------------------------------------------------------------- Calendar

	private Intent calendarRequest;

	private TodoMaprCalendarActivity openCalendar(Dashboard dash) {
		dash.findViewById(R.id.dashboard_calendar).performClick();
		IntentForResult req = shadowOf(dash).getNextStartedActivityForResult();
		// Dashboard opens the calendar for a result under request 7.
		assertEquals(7, req.requestCode);
		// Kept so the result can be handed back to the dashboard that asked for it.
		calendarRequest = req.intent;
		return start(TodoMaprCalendarActivity.class, req.intent);
	}

	private static GridView grid(TodoMaprCalendarActivity c) {
		ShadowLooper.idleMainLooper();
		GridView g = (GridView) c.findViewById(R.id.gridview);
		// Exact 700 × 4000 px leaves room for every day cell.
		g.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		g.layout(0, 0, 700, 4000);
		return g;
	}

	/** The cell of day-of-month d of the shown month. */
	private static View cell(TodoMaprCalendarActivity c, int d) {
		GridView g = grid(c);
		for (int i = 0; i < g.getChildCount(); i++) {
			// Returns the first cell whose date text is the two-digit day, e.g. "05".
			if (((TextView) g.getChildAt(i).findViewById(R.id.date)).getText().toString().equals(AppSettings.padTwoDigits(d))) {
				return g.getChildAt(i);
			}
		}
		throw new AssertionError("no day " + d);
	}

	/** Open-task count shown on day d, "" when none. */
	private static String count(TodoMaprCalendarActivity c, int d) {
		TextView t = (TextView) cell(c, d).findViewById(R.id.calendar_tasks);
		// A day with no open tasks hides the count instead of showing "0".
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
	}

	private static String monthTitle(int months) {
		Calendar cal = Calendar.getInstance();
		// Going to day 1 before adding months keeps the result from depending on today's day, e.g.
		// the 31st.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.add(Calendar.MONTH, months);
		return android.text.format.DateFormat.format("MMMM yyyy", cal).toString();
	}

	/** Day-of-month d of the month months from now, as "yyyy-MM-dd". */
	private static String dayOf(int months, int d) {
		// Every month has a 28th, so dayOf(-1, 28) is always a real date.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.add(Calendar.MONTH, months);
		cal.set(Calendar.DAY_OF_MONTH, d);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.getTime());
	}

	@Test
	public void calendarCountsOpenTasksPerDayAndPagesMonths() {
		task(dayOf(0, 10) + " 09:00", "One", 0, 0);
		task(dayOf(0, 10) + " 10:00", "Two", 0, 0);
		// The completed third task on the 10th is not counted, so the cell shows 2.
		db.markCompleted(task(dayOf(0, 10) + " 11:00", "Done", 0, 0));
		task(dayOf(1, 5) + " 09:00", "Next month", 0, 0);
		task(dayOf(-1, 28) + " 09:00", "Last month", 0, 0);
		TodoMaprCalendarActivity c = openCalendar(dashboard());
		assertEquals(monthTitle(0), text(c, R.id.title));
		assertEquals("2", count(c, 10));
		assertEquals("", count(c, 11));

		c.findViewById(R.id.next).performClick();
		assertEquals(monthTitle(1), text(c, R.id.title));
		assertEquals("1", count(c, 5));
		assertEquals("", count(c, 10));
		c.findViewById(R.id.previous).performClick();
		c.findViewById(R.id.previous).performClick();
		assertEquals(monthTitle(-1), text(c, R.id.title));
		assertEquals("1", count(c, 28));

		GestureOverlayView overlay = (GestureOverlayView) c.findViewById(R.id.gestureCalendar);
		// The "all" swipe goes back to the current month, and the month stays there after further
		// swipes.
		swipe(overlay, c.gestureLibrary, "all");
		assertEquals(monthTitle(0), text(c, R.id.title));
		swipe(overlay, c.gestureLibrary, "all");
		swipe(overlay, c.gestureLibrary, "today");
		assertEquals(monthTitle(0), text(c, R.id.title));
		// Weeks start on Monday: the 1st sits in its weekday's column.
		Calendar first = Calendar.getInstance();
		first.set(Calendar.DAY_OF_MONTH, 1);
		GridView g = grid(c);
		// DAY_OF_WEEK runs from Sunday 1 to Saturday 7; (x + 5) % 7 maps Monday to 0 and Sunday to
		// 6. Comparing it with the cell's index also shows no cells come before the first week.
		assertEquals((first.get(Calendar.DAY_OF_WEEK) + 5) % 7, g.indexOfChild(cell(c, 1)));
	}

	@Test
	public void pickingADayOpensMyTasksForThatDay() {
		task(dayOf(0, 12) + " 09:00", "Dentist", 0, 0);
		task(dayOf(0, 13) + " 09:00", "Haircut", 0, 0);
		Dashboard dash = dashboard();
		TodoMaprCalendarActivity c = openCalendar(dash);
		GridView g = grid(c);
		View day = cell(c, 12);
		// Picking a day ends the calendar with a result, and the dashboard then opens My Tasks for
		// that day.
		g.performItemClick(day, g.indexOfChild(day), 0);
		assertTrue(c.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		shadowOf(dash).receiveResult(calendarRequest, Activity.RESULT_OK, shadowOf(c).getResultIntent());
		TodoMaprMyTasksActivity a = start(TodoMaprMyTasksActivity.class, shadowOf(dash).getNextStartedActivity());
		assertEquals(AppSettings.formatDueDate(dayOf(0, 12), a), text(a, R.id.mytasks_summarybar));
		assertEquals(Arrays.asList("Dentist"), titlesOf(rows(a)));

		// Opened from the widget, the calendar opens My Tasks itself.
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(ctx));
		// Started from the widget, the calendar has no screen waiting for its result, so picking a
		// day starts My Tasks itself.
		widgets.getViewFor(widgets.createWidget(TodoMaprWidgetProvider.class, R.layout.widgetbig)).findViewById(R.id.widget_calendar).performClick();
		c = start(TodoMaprCalendarActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		g = grid(c);
		day = cell(c, 13);
		g.performItemClick(day, g.indexOfChild(day), 0);
		a = start(TodoMaprMyTasksActivity.class, shadowOf(c).getNextStartedActivity());
		assertEquals(Arrays.asList("Haircut"), titlesOf(rows(a)));
	}

	@Test
	public void dayMenuAddsMovesPurgesAndDeletes() {
		TodoMaprCalendarActivity c = openCalendar(dashboard());
		String day2 = dayOf(0, 28);
		// The 28th is empty at first, so its menu offers only the two add items.
		List<String> empty = longPress(cell(c, 28));
		assertEquals(Arrays.asList("Add task", "Add destination task"), empty);
		pick(c, R.string.AddTask);
		Intent add = shadowOf(c).getNextStartedActivity();
		assertEquals(TodoMaprNewActivity.class.getName(), add.getComponent().getClassName());
		assertEquals(day2, add.getStringExtra("date"));
		assertFalse(add.getBooleanExtra("inMapMode", true));
		longPress(cell(c, 28));
		pick(c, R.string.AddDestTask);
		assertTrue(shadowOf(c).getNextStartedActivity().getBooleanExtra("inMapMode", false));

		// Move open tasks to today; one whose place already has a task today stays.
		long open = task(day2 + " 08:15", "Open", 0, 0);
		// Bank again has the same coordinates as Bank, which is due today.
		long clash = task(day2 + " 09:00", "Bank again", 40740200, -73995100);
		task(date(0) + " 12:00", "Bank", 40740200, -73995100);
		long done = task(day2 + " 10:00", "Done", 0, 0);
		db.markCompleted(done);
		// The tasks were written straight to the database, so the calendar is refreshed before the
		// menu reads them.
		c.refreshCalendar();
		// When the 28th is today there is nothing to move to today, so this part runs only on
		// other days.
		if (!day2.equals(date(0))) {
			assertEquals(Arrays.asList("Add task", "Add destination task", "Move open tasks to today", "Remove completed tasks for this day",
					"Delete all tasks for this day"), longPress(cell(c, 28)));
			pick(c, R.string.MoveToCurrent);
			assertEquals(date(0) + " 08:15", db.getTimeDate(open));
			// The task at a place that already has a task today keeps its date, and the toast
			// counts it.
			assertEquals(day2 + " 09:00", db.getTimeDate(clash));
			assertEquals("Unable to move 1 remaining task(s) to today.", ShadowToast.getTextOfLatestToast());
		}

		longPress(cell(c, 28));
		pick(c, R.string.PurgeCompletedForDate);
		// Purging removes only the completed task; the toast reads "Deleted all tasks for" and the
		// date.
		assertEquals("Deleted all tasks for " + day2, ShadowToast.getTextOfLatestToast());
		assertFalse(db.hasTaskTitleOnDate("Done", day2));

		longPress(cell(c, 28));
		pick(c, R.string.DeleteAllTasksForDate);
		// Negative keeps the day's tasks; only the positive answer deletes them.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(db.hasTasksOnDate(day2));
		longPress(cell(c, 28));
		pick(c, R.string.DeleteAllTasksForDate);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(db.hasTasksOnDate(day2));
		// With the day's tasks gone, its count is hidden.
		assertEquals("", count(c, 28));
	}
}
