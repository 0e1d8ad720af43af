/*
 * Robolectric tests that drive the task screens through their views, menus, dialogs and activity
 * results, then check what reached the task database, the alarm manager, the location manager and
 * the notification manager. Two shadows replace platform services: one records registered
 * proximity alerts in a static list, and the other answers reverse look-ups from a static list
 * that a test fills. setUp resets both statics, makes AsyncTasks run inline, gives the location
 * manager a fresh GPS fix and opens the database. Helpers wrap clicks, typing and dialog buttons,
 * and most of them idle the main looper so that posted work finishes before the next assertion.
 * Shared checklist, list-import and barcode helpers run the same script against every screen that
 * offers those features.
 */
package com.ralrino.android.todomapr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.android.gms.maps.model.LatLng;
import com.ralrino.android.todomapr.receivers.TodoMaprProximityReceiver;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The new, edit and details screens and the dialogs they open. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TaskScreensTest.AlertRecordingLocationManager.class, TaskScreensTest.StandInGeocoder.class })
public class TaskScreensTest {

	/** Robolectric's location shadow, also keeping the proximity alerts the app registers. */
	@Implements(LocationManager.class)
	public static class AlertRecordingLocationManager extends ShadowLocationManager {
		/**
		 * Static because Robolectric creates the shadow instances itself, so the tests can only
		 * reach the recorded alerts through this shared list. It outlives each test, so setUp
		 * clears it; its size is the number of alerts currently registered.
		 */
		static final List<PendingIntent> alerts = new ArrayList<PendingIntent>();

		/**
		 * Keeps only the PendingIntent and drops the position, radius and expiry, so tests can
		 * check the count of alerts and the saved intent, not where an alert fires.
		 */
		@Implementation
		protected void addProximityAlert(double lat, double lng, float radius, long expiration, PendingIntent intent) {
			alerts.add(intent);
		}

		/**
		 * Drops the alert the app asks to remove, so enabling, disabling, completing and
		 * uncompleting a task can each be checked by the list's size.
		 */
		@Implementation
		protected void removeProximityAlert(PendingIntent intent) {
			alerts.remove(intent);
		}
	}

	/** The device's geocoder: answers reverse look-ups with the address a test sets; has no name look-up (IOException). */
	@Implements(Geocoder.class)
	public static class StandInGeocoder {
		/**
		 * Reassigned rather than cleared in setUp, because tests replace it with an immutable
		 * singleton list.
		 */
		static List<Address> reverse = new ArrayList<Address>();

		/**
		 * Ignores the coordinates and the result cap and returns the list object itself, so every
		 * tap on the map resolves to the same address.
		 */
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			return reverse;
		}

		/**
		 * Every name look-up fails, so any destination the screens find by name does not come from
		 * the platform geocoder.
		 */
		@Implementation
		protected List<Address> getFromLocationName(String name, int max) throws java.io.IOException {
			throw new java.io.IOException("no geocoder on this device");
		}
	}

	// The application context, used to reach system services and string resources.
	private Context app;
	// A separate handle on the app database, opened in setUp, used to seed rows and read back what
	// the screens saved.
	private TaskDatabase db;



	@Before
	public void setUp() {
		// Cleared on each run because the static alert list and the reverse look-up list would
		// otherwise carry over from the previous test.
		app = RuntimeEnvironment.getApplication();
		AlertRecordingLocationManager.alerts.clear();
		StandInGeocoder.reverse = new ArrayList<Address>();
		// Runs each AsyncTask's background work on the calling thread at once, so a click plus one
		// idle completes a look-up. aCancelledLookupDoesNotStopTheNextTap swaps this for a queue
		// and then puts it back.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(40.745);
		here.setLongitude(-73.995);
		// A current time keeps the fix from looking stale to code that checks its age. The
		// latitude 40.745 is what the point-task test expects back, scaled by a million.
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		db = new TaskDatabase(app);
		db.openDatabase();
	}

	// ---------------------------------------------------------------- helpers

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup() moves the activity through create, start, post-create, resume and becoming
		// visible, so its views and menus exist when this returns.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static Activity openStarted(Intent intent) throws Exception {
		// Builds whichever activity class a captured started intent names, passing the same intent
		// along, so extras set by the launching screen reach the new one.
		return open((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	private static void idle() {
		// The main looper is paused under Robolectric, so posted handlers, listeners and AsyncTask
		// results run only when it is idled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(Activity a, int id) {
		// Runs the view's click listener synchronously; the idle that follows flushes whatever the
		// listener posted.
		a.findViewById(id).performClick();
		idle();
	}

	// Only sets the text and does not idle, because typing posts nothing this code waits on.
	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void clickInDialog(int id) {
		// Acts on the most recently shown dialog, so it must follow the click that opened that
		// dialog.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		idle();
	}

	private String text(int id) {
		return app.getString(id);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	// Reads one column of the task row as a string, so numbers come back in their text form such
	// as "30". It assumes the row exists, since moveToFirst's result is not checked.
	private String column(long rowId, String name) {
		Cursor c = db.getTaskById(rowId);
		c.moveToFirst();
		String value = c.getString(c.getColumnIndexOrThrow(name));
		c.close();
		return value;
	}

	// Lists the sub-item titles of a task with a "+" appended to completed ones, sorted so
	// assertions do not depend on the database's row order; for example, a ticked Eggs and an
	// unticked Milk give "[Eggs+, Milk]".
	private List<String> subItems(long rowId) {
		List<String> titles = new ArrayList<String>();
		Cursor c = db.getSubtasks(rowId);
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			titles.add(c.getString(c.getColumnIndexOrThrow("title")) + (c.getInt(c.getColumnIndexOrThrow("completed")) == 1 ? "+" : ""));
		}
		c.close();
		Collections.sort(titles);
		return titles;
	}

	private static ShadowAlarmManager alarms() {
		// The shadow of the application's AlarmManager, through which the tests read the alarms
		// the screens schedule.
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	private static String today() {
		// The date string the app files new non-proximity tasks under, so taskToday can find them
		// by title.
		return AppSettings.getTodayDate();
	}

	/** A plain task saved on the new task screen: typed title, Lookup button. */
	private TodoMaprNewActivity newPlainTask(String title) {
		// inMapMode false takes the plain path, where pressing Lookup saves a task titled with the
		// typed text. The tests then fetch that task's id with taskToday.
		TodoMaprNewActivity a = open(TodoMaprNewActivity.class, new Intent().putExtra("inMapMode", false));
		type(a, R.id.txtLocation, title);
		click(a, R.id.btnLookup);
		return a;
	}

	private long taskToday(String title) {
		// Returns a positive id when a task with this title exists for today; tests assert id > 0
		// to show the save happened.
		return db.findTaskIdByTitleAndDate(title, today());
	}

	/** Picks a day through the date button's picker and a time through the time button's. */
	private static void pickDateTime(Activity a, int dateButton, int timeButton, Calendar when) {
		// Each click opens a picker dialog; setting its value and pressing the positive button
		// fires the screen's set listener with that value.
		click(a, dateButton);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(a, timeButton);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A single idle after both pickers lets the screen refresh its date and time buttons, for
		// example to "2:30 PM".
		idle();
	}

	private static void select(Activity a, int spinner, int position) {
		((Spinner) a.findViewById(spinner)).setSelection(position);
		// setSelection only posts the selection callback, so the idle is what makes the screen
		// record the chosen position.
		idle();
	}

	/** Adds a sub-item by typing it and pressing +, ticks the first row, deletes the second through the row menu. */
	private void checklist(Activity a, int entry, int add, long rowId) {
		// Milk is entered twice; the count of 2 asserted below shows the repeated title is not
		// added again.
		type(a, entry, "Eggs");
		click(a, add);
		type(a, entry, "Milk");
		click(a, add);
		type(a, entry, "Milk");
		click(a, add);
		ListView list = ((android.app.ListActivity) a).getListView();
		// Measuring and laying out the list creates its row views, which the item clicks below
		// need.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		assertEquals(2, list.getAdapter().getCount());
		// Clicking a row toggles its sub-item's completion: the first click ticks Eggs ("Eggs+")
		// and the second click on the same row clears it.
		shadowOf(list).performItemClick(0);
		idle();
		assertEquals("[Eggs+, Milk]", subItems(rowId).toString());
		shadowOf(list).performItemClick(0);
		idle();
		assertEquals("[Eggs, Milk]", subItems(rowId).toString());
		// The second row's adapter id is Milk's sub-item id, handed to the context menu as the row
		// being acted on.
		long milk = list.getAdapter().getItemId(1);
		final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, 1, milk);
		// A menu item with id 1 whose getMenuInfo returns the crafted row info, standing in for
		// choosing Delete from the row's context menu.
		RoboMenuItem delete = new RoboMenuItem(1) {
			@Override
			public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		};
		a.onContextItemSelected(delete);
		android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		// Delete first asks for confirmation; the negative button must leave both items, and only
		// the positive button on a second attempt removes Milk.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("[Eggs, Milk]", subItems(rowId).toString());
		a.onContextItemSelected(delete);
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("[Eggs]", subItems(rowId).toString());
	}

	/** Scans a known and an unknown barcode: the scanner is asked for with request 10. */
	private void barcode(Activity a, int button, long rowId) {
		// The scan button starts the scanner for result, and the helper then feeds results back
		// through receiveResult, reusing the request intent to match the pending call.
		click(a, button);
		org.robolectric.shadows.ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
		assertEquals(10, scan.requestCode);
		shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "036000291452"));
		idle();
		// The first code is expected to add this product as a sub-item; the second is expected to
		// add nothing and show the not-found toast.
		assertTrue(subItems(rowId).contains("Paper Towels 6 Rolls"));
		shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "999999999999"));
		idle();
		assertEquals(text(R.string.ProductNotFound), toast());
	}

	/** A stored list with two items, imported through My Lists in import mode (request 8). */
	private void importList(Activity a, int menuItem, long rowId) throws Exception {
		// Bread is already a sub-item before import, and the list also holds Bread, so the final
		// "[Bread, Butter, Eggs]" shows the duplicate is not added twice. Eggs is left over from
		// checklist, which must run first.
		db.insertSubtask(rowId, "Bread");
		long list = db.insertRootTodoList("Groceries");
		db.insertTodoList(list, "Bread");
		db.insertTodoList(list, "Butter");
		shadowOf(a).clickMenuItem(menuItem);
		// The menu item starts the list screen for result, with request 8 and the import flag set.
		org.robolectric.shadows.ShadowActivity.IntentForResult lists = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(8, lists.requestCode);
		assertTrue(lists.intent.getBooleanExtra("import", false));
		Activity myLists = openStarted(lists.intent);
		ListView rows = ((android.app.ListActivity) myLists).getListView();
		// Finds the row whose adapter id is the list's row id and clicks it, which in import mode
		// should end that screen with RESULT_OK and a result intent.
		for (int n = 0; n < rows.getAdapter().getCount(); n++) {
			if (rows.getAdapter().getItemId(n) == list) {
				shadowOf(rows).performItemClick(n);
			}
		}
		assertEquals(Activity.RESULT_OK, shadowOf(myLists).getResultCode());
		// That result intent is passed back to the importing screen as if the list screen had
		// returned.
		shadowOf(a).receiveResult(lists.intent, Activity.RESULT_OK, shadowOf(myLists).getResultIntent());
		idle();
		assertEquals("[Bread, Butter, Eggs]", subItems(rowId).toString());
	}

	// ---------------------------------------------------------------- new task

	@Test
	public void destinationLookedUpAndSaved_oneHitAtOnce_severalPickedOnTheMap() {
		// In map mode, a look-up with a single match saves the task straight away and reveals the
		// notes field.
		TodoMaprNewActivity a = open(TodoMaprNewActivity.class, new Intent().putExtra("inMapMode", true));
		type(a, R.id.txtLocation, "Hardware");
		click(a, R.id.btnLookup);
		long hardware = taskToday("Brookfield Hardware");
		assertTrue(hardware > 0);
		assertEquals("9 Mill Ln, Brookfield", column(hardware, "location"));
		assertEquals("40756100", column(hardware, "locGeocodeLat"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.txtNotes).getVisibility());

		a = open(TodoMaprNewActivity.class, new Intent().putExtra("inMapMode", true));
		type(a, R.id.txtLocation, "Coffee");
		click(a, R.id.btnLookup);
		// A look-up with two matches instead opens the map screen for result (request 6), carrying
		// both candidates in the locationsList extra.
		org.robolectric.shadows.ShadowActivity.IntentForResult map = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(6, map.requestCode);
		assertEquals(LocationsMapViewActivity.class.getName(), map.intent.getComponent().getClassName());
		ArrayList<GeocodedCoordinates> places = map.intent.getParcelableArrayListExtra("locationsList");
		assertEquals(2, places.size());
		// The extras mimic the place chosen on the map; the task is saved under the returned name,
		// with the phone number stored too.
		shadowOf(a).receiveResult(map.intent, Activity.RESULT_OK, new Intent().putExtra("name", "Corner Coffee")
				.putExtra("vicinity", "3 Main St, Brookfield").putExtra("phone", "(555) 010-1003")
				.putExtra("lat", "40.7385").putExtra("lng", "-73.999"));
		idle();
		long coffee = taskToday("Corner Coffee");
		assertTrue(coffee > 0);
		assertEquals("(555) 010-1003", column(coffee, "phone_number"));
		assertEquals(text(R.string.NewTaskSavedEditDetails), toast());
	}

	@Test
	public void plainTaskFromDashboard_pickersSpinnersAndReminderAlarm() throws Exception {
		Dashboard dashboard = open(Dashboard.class, new Intent());
		// Context item 3 on the dashboard starts the new task screen, fetched from the started
		// intent.
		dashboard.onContextItemSelected(new RoboMenuItem(3));
		TodoMaprNewActivity a = (TodoMaprNewActivity) openStarted(shadowOf(dashboard).getNextStartedActivity());
		type(a, R.id.txtLocation, "Buy stamps");
		click(a, R.id.btnLookup);
		long id = taskToday("Buy stamps");
		assertTrue(id > 0);
		// Three days ahead at 14:30; the seconds are left at the current time, which the
		// minute-level comparisons below tolerate.
		Calendar due = Calendar.getInstance();
		due.add(Calendar.DAY_OF_MONTH, 3);
		due.set(Calendar.HOUR_OF_DAY, 14);
		due.set(Calendar.MINUTE, 30);
		pickDateTime(a, R.id.btnTodoDate, R.id.btnTodoTime, due);
		assertEquals("2:30 PM", ((TextView) a.findViewById(R.id.btnTodoTime)).getText().toString());
		// Reminder position 3 is stored as "30", and notification position 1 as "1".
		select(a, R.id.spinReminder, 3);
		select(a, R.id.spinNotification, 1);
		type(a, R.id.txtNotes, "  at the post office ");
		shadowOf(a).clickMenuItem(R.id.newtask_menu_save);
		// timeDate is stored as "yyyy-MM-dd HH:mm" in 24-hour form.
		String dueText = String.format(Locale.US, "%tY-%<tm-%<td 14:30", due);
		assertEquals(dueText, column(id, "timeDate"));
		assertEquals("30", column(id, "reminder"));
		assertEquals("1", column(id, "notification"));
		// The notes were typed with surrounding spaces, so this shows they are trimmed before
		// being saved.
		assertEquals("at the post office", column(id, "description"));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		// The alarm is expected 30 minutes before 14:30, at 14:00. Dividing both times by 60000
		// compares whole minutes and drops the leftover seconds and milliseconds.
		due.set(Calendar.MINUTE, 0);
		assertEquals(due.getTimeInMillis() / 60000, alarm.triggerAtTime / 60000);
		// The alarm's PendingIntent carries the task title for the reminder.
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("Buy stamps", fired.getStringExtra("title"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void sameTitleTwiceOnOneDayIsRefused_emptyTitleAsked() {
		newPlainTask("Call the bank");
		// Same title on the same day: the second save is refused with a toast, and rowId staying 0
		// shows no row was created.
		TodoMaprNewActivity again = newPlainTask("Call the bank");
		assertEquals(text(R.string.NewTitleExists), toast());
		assertEquals(0, again.rowId);
		TodoMaprNewActivity empty = newPlainTask("");
		assertEquals(text(R.string.PleaseEnterTaskTitle), toast());
		assertEquals(0, empty.rowId);
	}

	// ---------------------------------------------------------------- recurrence

	@Test
	public void recurrenceChosenOnNewScreenIsSavedAndShownAgainOnEdit() throws Exception {
		TodoMaprNewActivity a = newPlainTask("Water plants");
		long id = taskToday("Water plants");
		Calendar due = Calendar.getInstance();
		due.add(Calendar.DAY_OF_MONTH, 1);
		pickDateTime(a, R.id.btnTodoDate, R.id.btnTodoTime, due);
		// In the recurrence dialog, Weekly followed by the 3 button is saved as type 2 with
		// interval 3.
		click(a, R.id.imgRecurring);
		clickInDialog(R.id.btnWeekly);
		clickInDialog(R.id.btn3);
		shadowOf(a).clickMenuItem(R.id.newtask_menu_save);
		assertEquals(2, db.getRecurringType(id));
		assertEquals(3, db.getRecurringInterval(id));

		TodoMaprTaskDetails details = open(TodoMaprTaskDetails.class, new Intent().putExtra("rowId", id));
		shadowOf(details).clickMenuItem(R.id.taskdetails_menu_edit);
		TodoMaprEditActivity edit = (TodoMaprEditActivity) openStarted(shadowOf(details).getNextStartedActivity());
		click(edit, R.id.imgEditRecurring);
		Dialog shown = ShadowDialog.getLatestDialog();
		// With weekly every 3 saved, the edit screen's dialog shows the 3 button and hides the 4
		// button.
		assertEquals(View.VISIBLE, shown.findViewById(R.id.btn3).getVisibility());
		assertEquals(View.GONE, shown.findViewById(R.id.btn4).getVisibility());
		shown.dismiss();

		// every choice on the edit screen: {button, interval button or 0, type, interval}
		int[][] choices = { { R.id.btnDaily, R.id.btn6, 1, 6 }, { R.id.btnWeekly, R.id.btn1, 2, 1 }, { R.id.btnMonthly, R.id.btn4, 3, 4 },
				{ R.id.btnYearly, 0, 4, 1 }, { R.id.btnWeekday, 0, 5, 1 }, { R.id.btnWeekend, 0, 6, 1 }, { R.id.txtDisabled, 0, 0, 0 } };
		for (int[] choice : choices) {
			// Each choice uses a fresh edit screen started from the details screen, since saving
			// finishes the edit screen.
			edit = (TodoMaprEditActivity) openStarted(editIntent(details));
			click(edit, R.id.imgEditRecurring);
			clickInDialog(choice[0]);
			if (choice[1] != 0) {
				clickInDialog(choice[1]);
			}
			shadowOf(edit).clickMenuItem(R.id.edittask_menu_save);
			assertEquals(choice[2] + "/" + choice[3], db.getRecurringType(id) + "/" + db.getRecurringInterval(id));
		}
	}

	private static Intent editIntent(Activity details) {
		// Pressing Edit on the details screen starts the edit activity; the started intent is
		// returned for openStarted.
		shadowOf(details).clickMenuItem(R.id.taskdetails_menu_edit);
		return shadowOf(details).getNextStartedActivity();
	}

	// ---------------------------------------------------------------- tags

	@Test
	public void tagsSuggestedAndClearedFromThisTaskOrAllTasks() throws Exception {
		TodoMaprNewActivity a = newPlainTask("Buy paint");
		long paint = taskToday("Buy paint");
		type(a, R.id.txtViewTags, "Home");
		shadowOf(a).clickMenuItem(R.id.newtask_menu_save);
		TodoMaprNewActivity b = newPlainTask("Fix shelf");
		long shelf = taskToday("Fix shelf");
		android.widget.AutoCompleteTextView tags = (android.widget.AutoCompleteTextView) b.findViewById(R.id.txtViewTags);
		// A tag saved on one task is offered as the first autocomplete suggestion on the next new
		// task screen.
		assertEquals("Home", tags.getAdapter().getItem(0));
		type(b, R.id.txtViewTags, "Home");
		shadowOf(b).clickMenuItem(R.id.newtask_menu_save);
		assertEquals("Home", column(shelf, "tag"));

		TodoMaprNewActivity c = newPlainTask("Sweep porch");
		long porch = taskToday("Sweep porch");
		type(c, R.id.txtViewTags, "Home");
		shadowOf(c).clickMenuItem(R.id.newtask_menu_save);
		// c now points at a second new task screen, kept open so the all-tasks delete can be run
		// from a new task screen later.
		c = newPlainTask("Sweep porch again");
		// this task only
		TodoMaprTaskDetails details = open(TodoMaprTaskDetails.class, new Intent().putExtra("rowId", porch));
		TodoMaprEditActivity edit = (TodoMaprEditActivity) openStarted(editIntent(details));
		click(edit, R.id.imgEditTagsDelete);
		clickInDialog(R.id.btnThisTask);
		// After clearing the tag for this task only, the column may be null or empty, so both
		// count as cleared; the paint task must keep Home.
		assertEquals("", column(porch, "tag") == null ? "" : column(porch, "tag"));
		assertEquals("Home", column(paint, "tag"));
		// all tasks, from the new task screen
		type(c, R.id.txtViewTags, "Home");
		click(c, R.id.imgTagsDelete);
		clickInDialog(R.id.btnAllTasks);
		// The all-tasks delete works from the tag typed in the field and removes it from every
		// task.
		assertFalse(db.hasTag("Home"));
		assertFalse("Home".equals(column(paint, "tag")));
		assertFalse("Home".equals(column(shelf, "tag")));
	}

	// ---------------------------------------------------------------- checklist, import and barcode on the new task screen

	@Test
	public void checklistImportAndBarcodeOnNewTaskScreen() throws Exception {
		TodoMaprNewActivity a = newPlainTask("Groceries run");
		long id = taskToday("Groceries run");
		checklist(a, R.id.txtTodoListEntry, R.id.btnAddToList, id);
		importList(a, R.id.newtask_menu_importlist, id);
		barcode(a, R.id.btnNewBarcode, id);
	}

	@Test
	public void subItemsNeedASavedTask() {
		TodoMaprNewActivity a = open(TodoMaprNewActivity.class, new Intent().putExtra("inMapMode", false));
		type(a, R.id.txtTodoListEntry, "Eggs");
		click(a, R.id.btnAddToList);
		// Before Lookup has saved the task there is no row to hang sub-items on, so adding one and
		// importing a list are both refused with a toast.
		assertEquals(text(R.string.NewPerformLookupFirst), toast());
		shadowOf(a).clickMenuItem(R.id.newtask_menu_importlist);
		assertEquals(text(R.string.NewAddTaskFirst), toast());
	}

	// ---------------------------------------------------------------- edit

	@Test
	public void editChangesDateTimeReminderNotes_marksDoneAndUndone_saveReschedules() throws Exception {
		newPlainTask("Dentist");
		long id = taskToday("Dentist");
		TodoMaprTaskDetails details = open(TodoMaprTaskDetails.class, new Intent().putExtra("rowId", id));
		TodoMaprEditActivity edit = (TodoMaprEditActivity) openStarted(editIntent(details));
		Calendar due = Calendar.getInstance();
		// Two days ahead at 09:05; reminder position 5 is stored as "60".
		due.add(Calendar.DAY_OF_MONTH, 2);
		due.set(Calendar.HOUR_OF_DAY, 9);
		due.set(Calendar.MINUTE, 5);
		pickDateTime(edit, R.id.btnEditTodoDate, R.id.btnEditTodoTime, due);
		select(edit, R.id.spinEditReminder, 5);
		type(edit, R.id.txtEditNotes, "bring card");
		shadowOf(edit).clickMenuItem(R.id.edittask_menu_save);
		assertEquals(String.format(Locale.US, "%tY-%<tm-%<td 09:05", due), column(id, "timeDate"));
		assertEquals("60", column(id, "reminder"));
		assertEquals("bring card", column(id, "description"));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		// The alarm is expected 60 minutes before 09:05, at 08:05, again compared in whole
		// minutes.
		due.add(Calendar.MINUTE, -60);
		assertEquals(due.getTimeInMillis() / 60000, alarm.triggerAtTime / 60000);
		assertTrue(edit.isFinishing());

		edit = (TodoMaprEditActivity) openStarted(editIntent(details));
		// Each click of the completed icon flips the stored flag, so two clicks restore it.
		click(edit, R.id.imgEditCompleted);
		assertTrue(db.isCompleted(id));
		click(edit, R.id.imgEditCompleted);
		assertFalse(db.isCompleted(id));
	}

	@Test
	public void checklistImportAndBarcodeOnEditAndDetailsScreens() throws Exception {
		newPlainTask("Market");
		long id = taskToday("Market");
		TodoMaprTaskDetails details = open(TodoMaprTaskDetails.class, new Intent().putExtra("rowId", id));
		checklist(details, R.id.txtDetailsTodoListEntry, R.id.btnDetailsAddToList, id);
		importList(details, R.id.taskdetails_menu_importlist, id);
		barcode(details, R.id.btnBarcode, id);
		// Clears the sub-items added on the details screen, because checklist asserts exact lists
		// and must start empty.
		db.deleteSubtasks(id);
		TodoMaprEditActivity edit = (TodoMaprEditActivity) openStarted(editIntent(details));
		checklist(edit, R.id.txtEditTodoListEntry, R.id.btnEditAddToList, id);
		importList(edit, R.id.edittask_menu_importlist, id);
		barcode(edit, R.id.btnBarcode, id);
	}

	// ---------------------------------------------------------------- new point task

	@Test
	public void tappedPointIsReverseGeocodedAndSelectSavesTodaysMapTask() throws Exception {
		Address address = new Address(Locale.US);
		address.setFeatureName("Town Burger");
		address.setAddressLine(0, "120 Main St");
		address.setLocality("Brookfield");
		address.setPostalCode("07001");
		StandInGeocoder.reverse = Collections.singletonList(address);
		Dashboard dashboard = open(Dashboard.class, new Intent());
		// Context item 5 on the dashboard opens the point task screen with its map fragment.
		dashboard.onContextItemSelected(new RoboMenuItem(5));
		TodoMaprNewPointActivity a = (TodoMaprNewPointActivity) openStarted(shadowOf(dashboard).getNextStartedActivity());
		View map = a.getFragmentManager().findFragmentById(R.id.map).getView();
		float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
		tap(map, x, y);
		// The second tap lands 20 dp above the first, scaled by screen density; after both taps
		// the latest dialog is expected to be the place info taken from the reverse look-up.
		tap(map, x, y - 20 * app.getResources().getDisplayMetrics().density);
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("Town Burger", ((TextView) info.findViewById(R.id.txtLocationName)).getText().toString());
		info.findViewById(R.id.btnSelectLocation).performClick();
		long id = taskToday("Town Burger");
		assertTrue(id > 0);
		// The stored location joins the address line, locality and postal code with spaces. The
		// latitude must be within 50 of 40745000, the setUp latitude times one million.
		assertEquals("120 Main St Brookfield 07001", column(id, "location"));
		assertEquals("1", column(id, "map"));
		assertEquals(40745000, Integer.parseInt(column(id, "locGeocodeLat")), 50);
		assertTrue(a.isFinishing());
	}

	@Test
	public void aCancelledLookupDoesNotStopTheNextTap() throws Exception {
		Address address = new Address(Locale.US);
		address.setFeatureName("Corner Coffee");
		StandInGeocoder.reverse = Collections.singletonList(address);
		TodoMaprNewPointActivity a = open(TodoMaprNewPointActivity.class, new Intent());
		View map = a.getFragmentManager().findFragmentById(R.id.map).getView();
		float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
		List<Runnable> queued = new ArrayList<Runnable>();
		// Queues AsyncTask work instead of running it, so the look-up's background step can be run
		// by hand and its dialog then cancelled while the result is still pending.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		tap(map, x, y);
		queued.remove(0).run();
		ShadowDialog.getLatestDialog().cancel();
		idle();
		// Inline execution is restored so that later taps complete their look-ups within a single
		// idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		float dp = app.getResources().getDisplayMetrics().density;
		tap(map, x, y + 60 * dp);
		// The tap 60 dp below must not show the not-found toast; the tap 40 dp below must open the
		// info dialog for the stubbed address.
		assertFalse(text(R.string.DestNotFound).equals(toast()));
		tap(map, x, y + 40 * dp);
		assertEquals("Corner Coffee", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtLocationName)).getText().toString());
	}

	// ---------------------------------------------------------------- proximity tasks

	private TodoMaprNewProximityActivity newProximityTask(String query) throws Exception {
		Dashboard dashboard = open(Dashboard.class, new Intent());
		// Context item 6 on the dashboard opens the proximity task screen. The helper then types
		// the query and presses Lookup.
		dashboard.onContextItemSelected(new RoboMenuItem(6));
		TodoMaprNewProximityActivity a = (TodoMaprNewProximityActivity) openStarted(shadowOf(dashboard).getNextStartedActivity());
		type(a, R.id.txtLocation, query);
		click(a, R.id.btnLookup);
		return a;
	}

	@Test
	public void newProximityTask_lookupRadiusNotificationItems_saveRegistersAlert() throws Exception {
		TodoMaprNewProximityActivity a = newProximityTask("Hardware");
		// Proximity tasks are filed under a fixed date string instead of today's date, so they are
		// found by that date.
		long id = db.findTaskIdByTitleAndDate("Brookfield Hardware", "1971-01-01");
		assertEquals("9 Mill Ln, Brookfield", column(id, "location"));
		checklist(a, R.id.txtTodoListEntry, R.id.btnAddToList, id);
		importList(a, R.id.newtask_menu_importlist, id);
		barcode(a, R.id.btnNewBarcode, id);
		((SeekBar) a.findViewById(R.id.sbAlertRadius)).setProgress(3);
		select(a, R.id.spinNotification, 2);
		shadowOf(a).clickMenuItem(R.id.newtask_menu_save);
		assertEquals("4", column(id, "proximityDistance"));
		assertEquals("2", column(id, "notification"));
		// Saving registers exactly one proximity alert, and its intent carries the task title.
		assertEquals(1, AlertRecordingLocationManager.alerts.size());
		assertEquals("Brookfield Hardware", shadowOf(AlertRecordingLocationManager.alerts.get(0)).getSavedIntent().getStringExtra("title"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void proximityNotificationOpensDetails_andEditFromThere() throws Exception {
		TodoMaprNewProximityActivity a = newProximityTask("Grocery");
		shadowOf(a).clickMenuItem(R.id.newtask_menu_save);
		long id = db.findTaskIdByTitleAndDate("Greenleaf Grocery", "1971-01-01");
		// Feeds the alert's own intent, marked as entering, to the receiver just as the location
		// manager would deliver it.
		Intent entering = shadowOf(AlertRecordingLocationManager.alerts.get(0)).getSavedIntent()
				.putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true);
		new TodoMaprProximityReceiver().onReceive(app, entering);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by the id carried in the intent, and its content intent
		// opens the proximity details screen.
		Intent fromNotification = shadowOf(shadowOf(nm).getNotification(entering.getIntExtra("notificationId", 0)).contentIntent).getSavedIntent();
		TodoMaprTaskDetailsProximity d = open(TodoMaprTaskDetailsProximity.class, fromNotification);
		clickInDialog(R.id.btnDismiss);
		assertEquals("Greenleaf Grocery", ((TextView) d.findViewById(R.id.txtDetailsLocation)).getText().toString());
		// After the notification's dialog is dismissed, the task shows as disabled and no alert
		// remains. Toggling mapping, then completing and uncompleting, each add or remove the
		// alert.
		assertEquals(text(R.string.ProximityDisabled), ((TextView) d.findViewById(R.id.txttaskdetails_mapping)).getText().toString());
		assertEquals(0, AlertRecordingLocationManager.alerts.size());
		click(d, R.id.taskdetails_mapping);
		assertEquals(text(R.string.ProximityEnabled), ((TextView) d.findViewById(R.id.txttaskdetails_mapping)).getText().toString());
		assertEquals(1, AlertRecordingLocationManager.alerts.size());
		click(d, R.id.taskdetailsCompleted);
		assertTrue(db.isCompleted(id));
		assertEquals(0, AlertRecordingLocationManager.alerts.size());
		click(d, R.id.taskdetailsCompleted);
		assertFalse(db.isCompleted(id));
		assertEquals(1, AlertRecordingLocationManager.alerts.size());
		checklist(d, R.id.txtDetailsTodoListEntry, R.id.btnDetailsAddToList, id);
		importList(d, R.id.taskdetails_menu_importlist, id);
		barcode(d, R.id.btnBarcode, id);

		db.deleteSubtasks(id);
		TodoMaprEditProximityActivity e = (TodoMaprEditProximityActivity) openStarted(editIntent(d));
		checklist(e, R.id.txtEditTodoListEntry, R.id.btnEditAddToList, id);
		importList(e, R.id.edittask_menu_importlist, id);
		barcode(e, R.id.btnBarcode, id);
		type(e, R.id.txtEditNotes, "oat milk");
		((SeekBar) e.findViewById(R.id.sbEdit)).setProgress(5);
		select(e, R.id.spinEditNotification, 1);
		shadowOf(e).clickMenuItem(R.id.edittask_menu_save);
		assertEquals("oat milk", column(id, "description"));
		assertEquals("6", column(id, "proximityDistance"));
		assertEquals("1", column(id, "notification"));
		assertEquals(1, AlertRecordingLocationManager.alerts.size());
		assertTrue(e.isFinishing());
		e = (TodoMaprEditProximityActivity) openStarted(editIntent(d));
		click(e, R.id.imgEditCompleted);
		assertTrue(db.isCompleted(id));
		assertEquals(0, AlertRecordingLocationManager.alerts.size());
	}

	// ---------------------------------------------------------------- task details

	@Test
	public void detailsFromReminder_doneUndone_mapOnOff_snooze() throws Exception {
		TodoMaprNewActivity a = newPlainTask("Pick up parcel");
		long id = taskToday("Pick up parcel");
		Calendar due = Calendar.getInstance();
		due.add(Calendar.DAY_OF_MONTH, 1);
		pickDateTime(a, R.id.btnTodoDate, R.id.btnTodoTime, due);
		shadowOf(a).clickMenuItem(R.id.newtask_menu_save);
		// The scheduled reminder's intent is passed to the alarm receiver, which posts the
		// notification whose content intent opens the details screen.
		Intent reminder = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();
		new com.ralrino.android.todomapr.receivers.TodoMaprAlarmReceiver().onReceive(app, reminder);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent fromNotification = shadowOf(shadowOf(nm).getNotification(reminder.getIntExtra("notificationId", 0)).contentIntent).getSavedIntent();
		TodoMaprTaskDetails d = open(TodoMaprTaskDetails.class, fromNotification);
		assertEquals("Pick up parcel", ((TextView) d.findViewById(R.id.txtDetailsLocation)).getText().toString());
		long before = System.currentTimeMillis();
		// The 30-minute snooze button is expected to schedule a new alarm about 30 minutes after
		// the click; rounding to whole minutes absorbs the time the test itself takes.
		clickInDialog(R.id.btn30Min);
		ShadowAlarmManager.ScheduledAlarm snooze = alarms().getNextScheduledAlarm();
		assertEquals(30, Math.round((snooze.triggerAtTime - before) / 60000.0));
		assertEquals("Pick up parcel", shadowOf(snooze.operation).getSavedIntent().getStringExtra("title"));

		click(d, R.id.taskdetailsCompleted);
		assertTrue(db.isCompleted(id));
		click(d, R.id.taskdetailsCompleted);
		assertFalse(db.isCompleted(id));
		// The mapping toggle is checked relative to the current flag, so the test does not depend
		// on the flag's starting value.
		boolean mapped = db.isMapTask(id);
		click(d, R.id.taskdetails_mapping);
		assertEquals(!mapped, db.isMapTask(id));
		click(d, R.id.taskdetails_mapping);
		assertEquals(mapped, db.isMapTask(id));
	}

	private static void tap(View v, float x, float y) {
		long t = android.os.SystemClock.uptimeMillis();
		// A down and an up event at the same point and time form a tap on the map view.
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, x, y, 0));
		// Idles so the look-up and dialog posted by the tap run before the caller asserts.
		idle();
	}
}
