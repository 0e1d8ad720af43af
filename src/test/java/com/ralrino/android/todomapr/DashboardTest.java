/*
 * Robolectric tests that drive Dashboard the way a user would, through its tiles, menu items,
 * quick-add field, dialogs and the results other screens hand back, and then check saved rows,
 * toasts, started intents and the status notification. DeviceGeocoder replaces the platform
 * geocoder so each test decides whether a lookup finds an address. setUp runs before every test:
 * it makes AsyncTasks run on the calling thread, clears the geocoder answer, sets a GPS fix and
 * opens a TaskDatabase used to seed and read tasks. Rows must be seeded before start() wherever
 * the tile counts have to include them, and the helpers idle the main looper after each tap so
 * that posted work has finished before the assertions run.
 */
package com.ralrino.android.todomapr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.ralrino.android.todomapr.receivers.TodoMaprProximityReceiver;
import java.util.ArrayList;
import java.util.Locale;
import org.acra.ACRA;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The start of the app and the jobs of Dashboard, run as a user runs them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DashboardTest.DeviceGeocoder.class)
public class DashboardTest {

	/** The device's geocoder: answers with the address the test gives, else has no service (IOException at once). */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		/**
		 * Static because Robolectric makes its own shadow instances, so tests can only reach them
		 * through shared state. setUp resets it to null so one test's address never leaks into the
		 * next.
		 */
		static Address answer;

		/**
		 * Only this listener-based, bounding-box overload of getFromLocationName is replaced;
		 * other Geocoder methods keep Robolectric's default behaviour.
		 */
		@Implementation
		protected void getFromLocationName(String name, int max, double lowLat, double lowLng, double highLat, double highLng,
				Geocoder.GeocodeListener listener) {
			// With no answer set, the lookup fails through onError instead of returning an empty
			// list.
			if (answer == null) {
				listener.onError("Service not Available");
			} else {
				// When an answer is set, the result always holds exactly one address, whatever max
				// or bounds were passed.
				listener.onGeocode(java.util.Collections.singletonList(answer));
			}
		}
	}

	/**
	 * This is the shared Robolectric application, used for system-service shadows, preferences and
	 * broadcasts.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * A separate handle on the task store, used to seed rows before start() and to read back what
	 * Dashboard saved.
	 */
	private TaskDatabase db;
	/**
	 * Kept so tests can drive later lifecycle steps, such as pause/stop/destroy or pause/resume,
	 * on the same activity.
	 */
	private ActivityController<Dashboard> controller;
	/**
	 * Set only by start(); every helper that touches dash needs start() to have run first.
	 */
	private Dashboard dash;



	/** Lookups run their AsyncTask at once; the device stands in Brookfield, near the stand-in's places. */
	@Before
	public void setUp() {
		// Running each AsyncTask inline lets a lookup's result land before the next assertion;
		// without this, background work would stay queued and the toasts and rows would be
		// missing.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		DeviceGeocoder.answer = null;
		// The fix is placed at 40.7400, -73.9950 with a current timestamp.
		// mapMenuListsTheMapsThereIsSomethingFor later clears it to test the case where there is
		// no fix.
		Location here = new Location("gps");
		here.setLatitude(40.7400);
		here.setLongitude(-73.9950);
		here.setTime(System.currentTimeMillis());
		shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation("gps", here);
		db = new TaskDatabase(app);
		db.openDatabase();
	}

	private Dashboard start() {
		// setup() runs create, start, resume and visible, so the tile counts and the notification
		// already exist when it returns.
		controller = Robolectric.buildActivity(Dashboard.class).setup();
		return dash = controller.get();
	}

	private void idle() {
		// Runs every task posted to the main looper, such as dialog dismissals and UI updates
		// after a click.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void menu(int id) {
		// The shadow calls Dashboard's menu handler with this item id, just as a tap in the
		// options menu would.
		shadowOf(dash).clickMenuItem(id);
		idle();
	}

	/** Types the text in the quick-add field and taps Add. */
	private void quickAdd(String text) {
		dash.locationInput.setText(text);
		// The Add button and the Enter key, which
		// severalPlacesOpenTheMapAndThePickedOneIsSavedOnce uses, both start the same
		// lookup-and-save path.
		dash.findViewById(R.id.dashboard_quickadd).performClick();
		idle();
	}

	private void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		idle();
	}

	private String text(int id) {
		// Throws ClassCastException if the id is not a TextView.
		return ((TextView) dash.findViewById(id)).getText().toString();
	}

	private String toast() {
		// Returns null when no toast has been shown yet.
		return ShadowToast.getTextOfLatestToast();
	}

	private SharedPreferences prefs(String name) {
		// Passing the package name plus "_preferences" reaches the app's default SharedPreferences
		// file.
		return app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** Every task as "title@location map=M prox=P lat,lng", sorted by title, with the timeDate's date for proximity tasks. */
	private String tasks() {
		// Rows come back sorted by title, so the expected strings list tasks alphabetically, not
		// in insertion order.
		Cursor c = db.getTasksSortedByTitle("asc");
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			int prox = c.getInt(c.getColumnIndexOrThrow("proximity"));
			// Coordinates are stored as integer microdegrees. For example, 40.7290 is stored as
			// 40729000, and a title-only task prints as "Buy milk@ map=0 prox=0 0,0; ".
			sb.append(c.getString(c.getColumnIndexOrThrow("title"))).append('@').append(c.getString(c.getColumnIndexOrThrow("location")))
					.append(" map=").append(c.getInt(c.getColumnIndexOrThrow("map")))
					.append(" prox=").append(prox).append(prox == 1 ? " " + c.getString(c.getColumnIndexOrThrow("timeDate")) : "")
					.append(' ').append(c.getInt(c.getColumnIndexOrThrow("locGeocodeLat")))
					.append(',').append(c.getInt(c.getColumnIndexOrThrow("locGeocodeLng"))).append("; ");
		}
		// Closing the cursor here keeps repeated calls within one test from leaving cursors open.
		c.close();
		return sb.toString();
	}

	private Intent nextStarted() {
		// Each call takes the next started intent off the queue, so a second call returns a later
		// start, or null if there was none.
		return shadowOf(dash).getNextStartedActivity();
	}

	/** The place LocationsMapViewActivity hands back (request 6) when the user selects it. */
	private void pick(String name, String vicinity, String lat, String lng) {
		// The latitude and longitude travel as strings, in the same form the map screen uses.
		Intent data = new Intent().putExtra("name", name).putExtra("vicinity", vicinity).putExtra("phone", "(555) 010-1004")
				.putExtra("lat", lat).putExtra("lng", lng);
		// Robolectric matches this intent to an earlier startActivityForResult call to recover its
		// request code and deliver the result to onActivityResult.
		shadowOf(dash).receiveResult(new Intent(dash, LocationsMapViewActivity.class), Activity.RESULT_OK, data);
		idle();
	}

	private void offline() {
		// A null active network is how the shadow reports that the device is offline.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
	}

	private int statusIcon() {
		// The status notification is posted under id 11; its icon shows whether the device is
		// connected.
		return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(11).icon;
	}

	// start ------------------------------------------------------------------------------------

	@Test
	public void appStartsWithTileCountsAdAndStatusNotificationThatFollowsConnectivity() {
		// The application class must be the crash-reporting subclass, and ACRA must already be
		// initialised when the app starts.
		assertTrue(app instanceof TodoMaprCrashReporter);
		assertNotNull(ACRA.getErrorReporter());
		db.insertTaskBasic("2030-01-02 10:00", "Buy bread", "", "", "", 15, 0, "", 0, 0, 0, 0);
		db.insertTaskBasic("2030-01-03 10:00", "Post letter", "", "", "", 15, 0, "", 0, 0, 0, 0);
		// The ninth argument is 1 here and 0 in the two rows above. Of three inserts, only two are
		// counted, so this value marks a task as done.
		db.insertTaskBasic("2030-01-03 11:00", "Done already", "", "", "", 15, 0, "", 1, 0, 0, 0);
		// The place's coordinates are given in microdegrees: 40738500 stands for 40.7385.
		db.insertStoredLocation("Corner Coffee", "3 Main St, Brookfield", "", 40738500, -73999000);
		db.insertRootTodoList("Groceries");
		start();

		assertEquals("My Tasks (2)", text(R.id.txtAllTasks));
		assertEquals("My Places (1)", text(R.id.dashboard_txtMyPlaces));
		assertEquals("My Lists (1)", text(R.id.dashboard_txtMyLists));
		assertEquals(View.VISIBLE, dash.adView.getVisibility());
		assertEquals(R.drawable.icon_connect_on, statusIcon());

		offline();
		// The broadcast makes Dashboard re-check connectivity after the shadow has gone offline,
		// which swaps the icon.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(R.drawable.icon_connect_off, statusIcon());
		// Destroying the activity must cancel notification 11.
		controller.pause().stop().destroy();
		assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(11));
	}

	// quick add ----------------------------------------------------------------------------

	@Test
	public void quickAddSavesTheOnlyPlaceOrAddressFoundAsMapTaskOnce() {
		start();
		// An empty entry is rejected with a toast before any lookup runs.
		quickAdd("");
		assertEquals(dash.getString(R.string.PleaseEnterDestination), toast());
		// a final destination that shares only a latitude or a longitude is another place
		prefs(app.getPackageName() + "_preferences").edit().putInt("finalDestLat", 40740200).putInt("finalDestLng", -74002100).commit();

		// Here the geocoder still fails, yet "Town Burger" is saved at 120 Main St with a full
		// address, while "14 Elm St" is saved under its own text.
		quickAdd("Town Burger");
		quickAdd("14 Elm St");
		// Once the geocoder answers 40.75, -73.98, the saved task shows 40750000,-73980000, which
		// is each value times 1,000,000.
		DeviceGeocoder.answer = new Address(Locale.US);
		DeviceGeocoder.answer.setLatitude(40.75);
		DeviceGeocoder.answer.setLongitude(-73.98);
		quickAdd("7 Park Pl");
		assertEquals("14 Elm St@14 Elm St map=1 prox=0 40741200,-74002100; 7 Park Pl@7 Park Pl map=1 prox=0 40750000,-73980000; "
				+ "Town Burger@120 Main St, Brookfield map=1 prox=0 40740200,-73995100; ", tasks());
		assertEquals("My Tasks (3)", text(R.id.txtAllTasks));
		// The input is cleared after a successful save.
		assertEquals("", dash.locationInput.getText().toString());

		// Adding the same place again is refused with a toast ending in TaskNotSaved, and the
		// count stays at 3.
		quickAdd("Town Burger");
		assertTrue(toast(), toast().endsWith(dash.getString(R.string.TaskNotSaved)));
		assertEquals("My Tasks (3)", text(R.id.txtAllTasks));
	}

	@Test
	public void severalPlacesOpenTheMapAndThePickedOneIsSavedOnce() {
		start();
		dash.locationInput.setText("coffee");
		// An ACTION_DOWN Enter key event in the field starts the same lookup as tapping Add.
		dash.locationInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idle();
		ShadowActivity.IntentForResult started = shadowOf(dash).getNextStartedActivityForResult();
		// Request code 6 is what pick() relies on to route its result back through this flow.
		assertEquals(6, started.requestCode);
		assertScreen(LocationsMapViewActivity.class, started.intent);
		// Two matches, the stored "Corner Coffee" listed before the looked-up "Harbor Coffee
		// House", open the map picker instead of saving one directly.
		ArrayList<GeocodedCoordinates> places = started.intent.getParcelableArrayListExtra("locationsList");
		assertEquals(2, places.size());
		assertEquals("Corner Coffee", places.get(0).getName());
		assertEquals("Harbor Coffee House", places.get(1).getName());
		// Nothing is saved until the user picks a place.
		assertEquals("", tasks());

		// The picked name "Harbor Coffee House - Brookfield" is saved as "Harbor Coffee House", so
		// the part from " - " on is dropped. The second pick, with the bare name, then counts as a
		// duplicate.
		pick("Harbor Coffee House - Brookfield", "88 Harbor Ave, Brookfield", "40.7290", "-74.0105");
		assertEquals("Harbor Coffee House@88 Harbor Ave, Brookfield map=1 prox=0 40729000,-74010500; ", tasks());
		pick("Harbor Coffee House", "88 Harbor Ave, Brookfield", "40.7290", "-74.0105");
		assertTrue(toast(), toast().endsWith(dash.getString(R.string.TaskNotSaved)));
		assertEquals("My Tasks (1)", text(R.id.txtAllTasks));
	}

	@Test
	public void proximityModeSavesProximityTasksWithTheirAlerts() {
		start();
		// After this menu item, every quick add below saves a proximity task (map=0, prox=1)
		// instead of a map task.
		menu(R.id.dashboard_menu_addproximity);
		quickAdd("14 Elm St");
		quickAdd("Corner Coffee");
		quickAdd("coffee");
		pick("Harbor Coffee House", "88 Harbor Ave, Brookfield", "40.7290", "-74.0105");
		pick("Harbor Coffee House", "88 Harbor Ave, Brookfield", "40.7290", "-74.0105");
		// A second proximity task for the same place is refused with ProximityExists.
		assertTrue(toast(), toast().endsWith(dash.getString(R.string.ProximityExists)));

		// Proximity tasks carry the fixed timeDate 1971-01-01 00:00 instead of a due date.
		assertEquals("14 Elm St@14 Elm St map=0 prox=1 1971-01-01 00:00 40741200,-74002100; "
				+ "Corner Coffee@3 Main St, Brookfield map=0 prox=1 1971-01-01 00:00 40738500,-73999000; "
				+ "Harbor Coffee House@88 Harbor Ave, Brookfield map=0 prox=1 1971-01-01 00:00 40729000,-74010500; ", tasks());
		String[] titles = {"14 Elm St", "Corner Coffee", "Harbor Coffee House"};
		for (int id = 1; id <= 3; id++) {
			// FLAG_NO_CREATE returns null unless a matching PendingIntent already exists. Intent
			// equality ignores extras, so the request codes 1 to 3 are what tell the three alerts
			// apart, and they follow the order the tasks were saved.
			PendingIntent alert = PendingIntent.getBroadcast(app, id, new Intent(app, TodoMaprProximityReceiver.class),
					PendingIntent.FLAG_NO_CREATE);
			assertNotNull("no alert " + id, alert);
			assertEquals(titles[id - 1], shadowOf(alert).getSavedIntent().getStringExtra("title"));
		}
	}

	@Test
	public void failedOrOfflineLookupOffersToSaveTheTextAsTitleOnlyTask() {
		start();
		// A lookup that finds nothing shows NoResults and then a ConfirmDialog. Its Yes button
		// saves the text as a title-only task with no location and 0,0.
		quickAdd("Nowhere Special");
		assertEquals(dash.getString(R.string.NoResults), toast());
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm instanceof ConfirmDialog);
		click(confirm, R.id.btnYes);
		assertEquals("Nowhere Special@ map=0 prox=0 0,0; ", tasks());
		String services = System.getProperty("todomapr.services");
		// The property is restored straight after this single quick add, so only that lookup sees
		// a service that does not answer.
		System.setProperty("todomapr.services", "http://127.0.0.1:1"); // the service does not answer
		quickAdd("Harbor Coffee");
		System.setProperty("todomapr.services", services);
		// A service that does not answer gives OperationTimedOut, and the same confirm dialog is
		// offered.
		assertEquals(dash.getString(R.string.OperationTimedOut), toast());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);

		offline();
		quickAdd("Pick up parcel");
		// When offline, the NoNetworkDialog comes up before any lookup. No closes it without
		// saving, which leaves the count at 1; Yes saves the task and shows TaskAddedSuccessfully.
		Dialog noNetwork = ShadowDialog.getLatestDialog();
		assertTrue(noNetwork instanceof NoNetworkDialog);
		click(noNetwork, R.id.btnNo);
		assertFalse(noNetwork.isShowing());
		assertEquals("My Tasks (1)", text(R.id.txtAllTasks));
		quickAdd("Pick up parcel");
		click(ShadowDialog.getLatestDialog(), R.id.btnYes);
		assertEquals(dash.getString(R.string.TaskAddedSuccessfully), toast());
		assertEquals("Nowhere Special@ map=0 prox=0 0,0; Pick up parcel@ map=0 prox=0 0,0; ", tasks());
		assertEquals("My Tasks (2)", text(R.id.txtAllTasks));
	}

	// add menu and quick search --------------------------------------------------------------------------------

	@Test
	public void menuAddSavesPlainTitledTasks() {
		start();
		// Plain mode turns the same field into a title-only task entry that needs no lookup.
		menu(R.id.dashboard_menu_add);
		quickAdd("");
		assertEquals(dash.getString(R.string.PleaseEnterTaskTitle), toast());
		quickAdd("Buy milk");
		assertEquals(dash.getString(R.string.TaskSavedSuccessfully), toast());
		quickAdd("Call the plumber");
		// Both titles were saved without any lookup, so their location is empty and their
		// coordinates are 0,0.
		assertEquals("Buy milk@ map=0 prox=0 0,0; Call the plumber@ map=0 prox=0 0,0; ", tasks());
		assertEquals("My Tasks (2)", text(R.id.txtAllTasks));
	}

	@Test
	public void quickSearchOpensMyTasksFilteredToTheText() {
		db.insertTaskBasic("2030-01-02 10:00", "Buy milk", "", "", "", 15, 0, "", 0, 0, 0, 0);
		start();
		// Search mode uses the field as a filter. With no match, it shows a toast and no screen is
		// started.
		menu(R.id.dashboard_menu_search);
		quickAdd("");
		assertEquals(dash.getString(R.string.PleaseEnterSearchTerm), toast());
		quickAdd("bread");
		assertEquals(dash.getString(R.string.NoResults), toast());
		assertNull(nextStarted());

		// The extra "Buy bread" row makes sure the search for "milk" really filters: My Tasks has
		// to list exactly one row.
		db.insertTaskBasic("2030-01-03 10:00", "Buy bread", "", "", "", 15, 0, "", 0, 0, 0, 0);
		quickAdd("milk");
		Intent myTasks = nextStarted();
		assertScreen(TodoMaprMyTasksActivity.class, myTasks);
		// Building My Tasks from the very intent Dashboard started checks that the search text
		// reaches that screen and narrows its list.
		ListView found = (ListView) Robolectric.buildActivity(TodoMaprMyTasksActivity.class, myTasks).setup().get().findViewById(android.R.id.list);
		assertEquals(1, found.getAdapter().getCount());
		Cursor row = (Cursor) found.getAdapter().getItem(0);
		assertEquals("Buy milk", row.getString(row.getColumnIndexOrThrow("title")));
	}

	// tiles and maps menu ----------------------------------------------------------------------------------

	/** Taps a tile and picks the item at position in the menu it opens; returns the screen started. */
	private Intent tileMenu(int tile, int position) {
		dash.findViewById(tile).performClick();
		idle();
		// A tile opens an AlertDialog list, and position picks its item, starting from 0.
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(position);
		idle();
		// Returns null when the chosen item starts no screen.
		return nextStarted();
	}

	private static void assertScreen(Class<?> screen, Intent started) {
		// Compares only the class name of the intent's component, not its extras.
		assertEquals(screen.getName(), started.getComponent().getClassName());
	}

	@Test
	public void tilesAndAddMenuStartTheScreensTheyNameWithTheirExtras() {
		start();
		// Each pair is a tile id and the screen that a single tap on it must start directly, with
		// no menu in between.
		Object[][] tiles = {{R.id.dashboard_alltasks, TodoMaprMyTasksActivity.class}, {R.id.dashboard_mylists, TodoMaprMyListsActivity.class},
				{R.id.dashboard_myplaces, TodoMaprMyPlaces.class}, {R.id.maptracker, TodoMaprMapTracker.class}};
		for (Object[] tile : tiles) {
			dash.findViewById((Integer) tile[0]).performClick();
			assertScreen((Class<?>) tile[1], nextStarted());
		}
		dash.findViewById(R.id.dashboard_calendar).performClick();
		ShadowActivity.IntentForResult calendar = shadowOf(dash).getNextStartedActivityForResult();
		assertScreen(TodoMaprCalendarActivity.class, calendar.intent);
		// The date the calendar returns is passed on to My Tasks in the "date" extra.
		shadowOf(dash).receiveResult(calendar.intent, Activity.RESULT_OK, new Intent().putExtra("date", "2030-01-02"));
		Intent day = nextStarted();
		assertScreen(TodoMaprMyTasksActivity.class, day);
		assertEquals("2030-01-02", day.getStringExtra("date"));

		Intent plain = tileMenu(R.id.dashboard_add, 0);
		assertScreen(TodoMaprNewActivity.class, plain);
		assertFalse(plain.getBooleanExtra("inMapMode", true));
		Intent destination = tileMenu(R.id.dashboard_add, 1);
		assertScreen(TodoMaprNewActivity.class, destination);
		assertTrue(destination.getBooleanExtra("inMapMode", false));
		assertScreen(TodoMaprNewPointActivity.class, tileMenu(R.id.dashboard_add, 2));
		menu(R.id.dashboard_menu_add); // plain quick-add mode: the proximity screen still opens in map mode
		Intent proximity = tileMenu(R.id.dashboard_add, 3);
		assertScreen(TodoMaprNewProximityActivity.class, proximity);
		assertTrue(proximity.getBooleanExtra("inMapMode", false));
	}

	@Test
	public void mapMenuListsTheMapsThereIsSomethingFor() {
		start();
		dash.findViewById(R.id.dashboard_map).performClick();
		// With no tasks, the map tile shows a toast and opens no menu at all.
		assertEquals(dash.getString(R.string.NoTasksToMap), toast());
		assertNull(ShadowDialog.getLatestDialog());

		// With only a proximity task, the menu holds a single item, the proximity map, at position
		// 0.
		db.insertProximityTask("1971-01-01 00:00", "Corner Coffee", "", "", "3 Main St", 1, 1, 0, 1, "", 0, 0, 40738500, -73999000);
		assertScreen(MapViewProximityActivity.class, tileMenu(R.id.dashboard_map, 0));
		assertEquals(1, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());

		// A map task dated now adds the optimal-route and by-time maps ahead of the proximity map,
		// and both receive today's date as selectedDate.
		db.insertTaskBasic(AppSettings.getNowDateTime(), "Town Burger", "", "", "120 Main St", 15, 0, "", 0, 1, 40740200, -73995100);
		Intent optimal = tileMenu(R.id.dashboard_map, 0);
		assertScreen(MapViewActivity.class, optimal);
		assertEquals(AppSettings.getTodayDate(), optimal.getStringExtra("selectedDate"));
		Intent byTime = tileMenu(R.id.dashboard_map, 1);
		assertScreen(MapViewActivityByDate.class, byTime);
		assertEquals(AppSettings.getTodayDate(), byTime.getStringExtra("selectedDate"));
		assertScreen(MapViewProximityActivity.class, tileMenu(R.id.dashboard_map, 2));
		// Without a location fix the route maps stay closed.
		shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation("gps", null);
		// The pause and resume run before the menu is tried again, now with no GPS fix.
		controller.pause().resume();
		// The route map item now starts nothing and shows VerifyNetworkConnectivity instead.
		assertNull(tileMenu(R.id.dashboard_map, 0));
		assertEquals(dash.getString(R.string.VerifyNetworkConnectivity), toast());
	}

	// remove completed, tips, backup and settings ----------------------------------------------------------------------------

	@Test
	public void removeCompletedAsksFirstAndDeletesOnlyCompletedTasks() {
		start();
		menu(R.id.dashboard_menu_remove_completed);
		// With no completed task, a toast replaces the confirmation dialog.
		assertEquals(dash.getString(R.string.NoCompletedTaskToRemove), toast());
		db.insertTaskBasic("2030-01-02 10:00", "Buy bread", "", "", "", 15, 0, "", 0, 0, 0, 0);
		db.insertTaskBasic("2030-01-03 10:00", "Post letter", "", "", "", 15, 0, "", 1, 0, 0, 0);
		db.insertTaskBasic("2030-01-03 11:00", "Pay rent", "", "", "", 15, 0, "", 1, 0, 0, 0);

		menu(R.id.dashboard_menu_remove_completed);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(3, db.getTasksSortedByTitle("asc").getCount());
		menu(R.id.dashboard_menu_remove_completed);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button deletes the two completed rows, and the toast reports that count.
		assertEquals("Removed 2 task(s)", toast());
		assertEquals("Buy bread@ map=0 prox=0 0,0; ", tasks());
	}

	private static String tipText(Dialog tip) {
		// The dialog's content root holds its layout at child 0, and the tip text is the second
		// child of that layout, so a change in layout order breaks this lookup.
		ViewGroup content = (ViewGroup) ((ViewGroup) tip.findViewById(android.R.id.content)).getChildAt(0);
		return ((TextView) content.getChildAt(1)).getText().toString();
	}

	@Test
	public void tipsShowAnotherTipOnNextAndCloseOnClose() {
		start();
		menu(R.id.dashboard_menu_tip);
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first.isShowing());
		// Next dismisses the current dialog and shows a new one with a different tip, instead of
		// changing the text in place.
		click(first, R.id.tips_nexttip);
		Dialog second = ShadowDialog.getLatestDialog();
		assertFalse(first.isShowing());
		assertTrue(second.isShowing());
		assertFalse(tipText(first).equals(tipText(second)));
		click(second, R.id.tips_close);
		assertFalse(second.isShowing());
	}

	@Test
	public void backupRestoreAndSettingsOpenFromTheMenu() {
		start();
		menu(R.id.dashboard_menu_backuprestore);
		assertScreen(TodoMaprBackup.class, nextStarted());
		menu(R.id.dashboard_menu_settings);
		assertScreen(PreferencesActivity.class, nextStarted());
	}

	// ads, trouble help and rating ------------------------------------------------------------------------------

	@Test
	public void removeAdsIsUnpaidSoTheAdsStay() {
		start();
		menu(R.id.dashboard_menu_removeads);
		// The purchase fails, so the ads stay, the removeads preference stays false, and a fresh
		// start still shows the ad.
		assertEquals(dash.getString(R.string.error_purchasing), toast());
		assertEquals(View.VISIBLE, dash.adView.getVisibility());
		assertFalse(prefs(app.getPackageName() + "_preferences").getBoolean("removeads", false));
		assertEquals(View.VISIBLE, start().adView.getVisibility());
	}

	private boolean helpShown() {
		// Checks both the type and isShowing, since a dismissed HelpDialog can still be the latest
		// dialog.
		return ShadowDialog.getLatestDialog() instanceof HelpDialog && ShadowDialog.getLatestDialog().isShowing();
	}

	@Test
	public void troubleHelpShowsOnTheThirdFailureInARowUntilTurnedOff() {
		start();
		quickAdd("Nowhere one");
		// The one success resets the run. One, two and three fail in a row, which is not yet
		// three. The failure counted as one here is reset, so "Nowhere four" is the third in a row
		// and shows help.
		quickAdd("Town Burger");
		quickAdd("Nowhere two");
		quickAdd("Nowhere three");
		assertFalse(helpShown());
		quickAdd("Nowhere four");
		assertTrue(helpShown());
		click(ShadowDialog.getLatestDialog(), R.id.btnVideo);
		assertScreen(TodoMaprVideoHelp.class, nextStarted());

		// The run starts again after help is shown: three more failures bring it back.
		quickAdd("Nowhere five");
		quickAdd("Nowhere six");
		quickAdd("Nowhere seven");
		assertTrue(helpShown());
		// Once help is turned off, later runs of three failures show only the confirm dialog.
		click(ShadowDialog.getLatestDialog(), R.id.txtDisableHelp);
		quickAdd("Nowhere eight");
		quickAdd("Nowhere nine");
		quickAdd("Nowhere ten");
		assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
	}

	@Test
	public void rateAppPromptComesAfterThreeSavesAndThreeDays() {
		start();
		quickAdd("14 Elm St");
		quickAdd("3 Main St");
		quickAdd("51 Oak Ave");
		// Three saves alone are not enough while the first launch is recent.
		assertFalse(ShadowDialog.getLatestDialog() instanceof RateUsDialog);
		// Moving the first launch 4 days back, 4 × 86400000 ms, meets the three-day rule, so the
		// next save brings up the prompt.
		prefs("apprater").edit().putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 86400000L).commit();
		quickAdd("9 Mill Ln");
		Dialog rate = ShadowDialog.getLatestDialog();
		assertTrue(rate instanceof RateUsDialog);
		click(rate, R.id.btnRateUs);
		// Rate Us opens the app's store page for this package.
		assertEquals("market://details?id=" + app.getPackageName(), nextStarted().getDataString());
		quickAdd("77 Lake Dr");
		// After rating, a further save shows no new prompt; the latest dialog is the dismissed
		// one, and all five tasks were still saved.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(5, db.getTasksSortedByTitle("asc").getCount());
	}
}
