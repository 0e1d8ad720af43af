package com.ralrino.android.todomapr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The map screens over the Maps v1 stand-in and the local web-service stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h960dp")
public class MapScreensTest {

	/**
	 * The application every test uses for system services, preferences and resource strings.
	 */
	private android.app.Application app;
	/**
	 * Opened fresh in setUp; tests write tasks and places here before opening a screen and read it
	 * back afterwards.
	 */
	private TaskDatabase db;



	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// AsyncTasks run at once on the calling thread; their results are posted to the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Without this grant the map screens could not read the location seeded below.
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		// Every route in these tests starts from this fix; the directions URLs asserted below all
		// carry it as saddr.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(40.7350);
		here.setLongitude(-74.0050);
		// The fix is given the current time.
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		db = new TaskDatabase(app);
		db.openDatabase();
	}

	private long mapTask(String time, String title, String phone, String address, double lat, double lng) {
		// Coordinates are stored as integer microdegrees, e.g. 40.7448 becomes about 40744800. The
		// 1 in the tenth argument marks a destination task, as the other test class's task helper
		// does when a latitude is given.
		return db.insertTask(AppSettings.getTodayDate() + " " + time, title, "", phone, address, 0, 0, "", 0, 1,
				(int) (lat * 1E6), (int) (lng * 1E6));
	}

	/** Opens Dashboard, taps the map icon and picks the map menu item; returns the started screen. */
	private <T extends Activity> T openFromDashboard(Class<T> cls, int menuItem) {
		// Each call builds a new Dashboard, so intents started by an earlier call are not in its
		// queue.
		Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
		dashboard.findViewById(R.id.dashboard_map).performClick();
		// The context menu is skipped by passing the item id straight to the handler; the tests
		// use 0 for the optimal map, 1 for the due-time map and 2 for the proximity map.
		dashboard.onContextItemSelected(new RoboMenuItem(menuItem));
		Intent started = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(cls.getName(), started.getComponent().getClassName());
		T screen = Robolectric.buildActivity(cls, started).setup().get();
		// Route data is fetched by an AsyncTask whose result is posted to the main looper, so the
		// looper is idled before the overlays are read.
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	private static <T extends Overlay> List<T> overlays(MapView map, Class<T> type) {
		// Keeps overlays of the given type in the map's drawing order.
		List<T> found = new ArrayList<T>();
		for (Overlay o : map.getOverlays()) {
			if (type.isInstance(o)) {
				found.add(type.cast(o));
			}
		}
		return found;
	}

	/** Taps the map just above the point, where a pin standing on it is drawn. */
	private static Dialog tapPin(MapView map, GeoPoint p) {
		// Pixel coordinates depend on the map's current centre and zoom, so the pixel position is
		// computed only after the screen has laid out its route.
		Point px = map.getProjection().toPixels(p, null);
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same pixel, 50 ms apart, form a single tap.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px.x, px.y - 3, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, px.x, px.y - 3, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// Returns the newest dialog; if the tap opened none, this is whatever dialog was shown
		// before.
		return ShadowDialog.getLatestDialog();
	}

	/** The pin of the map whose title starts with the name. */
	private static GeoPoint pinOf(MapView map, String name) {
		// Each itemized overlay is read through its item 0 only, so it is treated as one pin; the
		// first one whose title starts with the name wins.
		for (Overlay o : map.getOverlays()) {
			if (o instanceof ItemizedOverlay && item(o).getTitle().startsWith(name)) {
				return item(o).getPoint();
			}
		}
		throw new AssertionError("no pin " + name);
	}

	/**
	 * Dispatches on the concrete overlay class to reach its createItem; any other overlay is cast
	 * to PlaceOverlay.
	 */
	private static OverlayItem item(Overlay o) {
		if (o instanceof MarkerOverlay) return ((MarkerOverlay) o).createItem(0);
		if (o instanceof DateMapOverlay) return ((DateMapOverlay) o).createItem(0);
		if (o instanceof SingleLocationOverlay) return ((SingleLocationOverlay) o).createItem(0);
		if (o instanceof PlacesOverlay) return ((PlacesOverlay) o).createItem(0);
		return ((PlaceOverlay) o).createItem(0);
	}

	/** The titles of the pins, in drawing order. */
	private static List<String> pins(Activity a) {
		List<String> t = new ArrayList<String>();
		for (Overlay o : map(a).getOverlays()) {
			if (o instanceof ItemizedOverlay) {
				// The regex removes the first '|' or '~' and everything after it, so only the
				// shown name is compared, e.g. "Coffee|x" becomes "Coffee".
				t.add(item(o).getTitle().replaceAll("\\|.*|~.*", ""));
			}
		}
		return t;
	}

	private static MapView map(Activity a) {
		return (MapView) a.findViewById(R.id.mapView);
	}

	private static int roads(Activity a) {
		// One RouteOverlay is drawn per leg, so three stops plus the start give 3.
		return overlays(map(a), RouteOverlay.class).size();
	}

	private static String summary(Activity a) {
		// Joins distance, time and fuel as "4.25 mi / 00:08:30 / 0.2 gal", the form the assertions
		// compare against.
		return text(a, R.id.txtMappedDistance) + " / " + text(a, R.id.txtMappedTime) + " / " + text(a, R.id.txtMappedFuel);
	}

	private static String text(Object view, int id) {
		// Accepts an Activity or a Dialog; any other object is cast to Dialog.
		View v = view instanceof Activity ? ((Activity) view).findViewById(id) : ((Dialog) view).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent started(Activity a) {
		// Each call removes one intent from the queue, so a second call returns the next one
		// started, or null.
		return shadowOf(a).getNextStartedActivity();
	}

	/** Picks an item of the screen's ABS options menu, as a tap on it does. */
	private static MenuItem menu(Activity a, int id) {
		// A fresh RoboMenu is built on each call, so the item reflects the screen's state at the
		// moment it is picked.
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		MenuItem item = menu.findItem(id);
		// The item is returned so a test can check its new title or select it again to toggle it
		// back.
		a.onOptionsItemSelected(item);
		shadowOf(Looper.getMainLooper()).idle();
		return item;
	}

	private void installMapsApp() {
		// With this package installed, the Directions button opens its intent in this app; the
		// tests check the component's package.
		PackageInfo maps = new PackageInfo();
		maps.packageName = "com.google.android.apps.maps";
		shadowOf(app.getPackageManager()).installPackage(maps);
	}

	private void unit(String unit) {
		// The unit is stored as a string: "1" gives mi and gal, "2" gives mi and L, "3" gives km
		// and L, judging by the formats asserted below.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("unit", unit).commit();
	}

	private LocationManager locations() {
		return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	private long place(String title, String address, double lat, double lng) {
		// The insert does not return the row id, so the id is found by scanning the sorted list
		// for the title; the first matching title is returned.
		db.insertStoredLocation(title, address, "", (int) (lat * 1E6), (int) (lng * 1E6));
		Cursor c = db.getStoredLocationsSorted();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			if (c.getString(c.getColumnIndexOrThrow("title")).equals(title)) {
				return c.getLong(c.getColumnIndexOrThrow("_id"));
			}
		}
		throw new AssertionError(title);
	}

	/** Picks an item of My Places' long-press menu on the place with this id. */
	private static void placeMenu(TodoMaprMyPlaces places, int itemId, long placeId) {
		// Position 0 and a null view are enough, because only the id is read. The tests pass item
		// 3 to set the final destination and item 8 to search along the route to the place.
		final AdapterContextMenuInfo info = new AdapterContextMenuInfo(null, 0, placeId);
		// getMenuInfo is overridden because the plain RoboMenuItem carries no menu info for the
		// handler to read.
		places.onContextItemSelected(new RoboMenuItem(itemId) {
			@Override
			public ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
	}

	private void threeStops() {
		// Three stops today at 9, 10 and 11. Coffee has no phone number.
		mapTask("09:00", "Airport pickup", "(555) 010-1008", "1 Airport Rd, Brookfield", 40.7800, -73.9500);
		mapTask("10:00", "Buy bread", "(555) 010-1005", "51 Oak Ave, Brookfield", 40.7448, -73.9932);
		mapTask("11:00", "Coffee", "", "3 Main St, Brookfield", 40.7385, -73.9990);
	}

	private static double number(String s) {
		// Keeps only digits and dots, e.g. "4.25 mi" becomes 4.25; any minus sign is dropped as
		// well.
		return Double.parseDouble(s.replaceAll("[^0-9.]", ""));
	}

	@Test
	public void optimalRouteOrdersStopsDrawsLegsAndSummary() {
		threeStops();
		MapViewActivity map = openFromDashboard(MapViewActivity.class, 0);
		// Drawing order puts the nearest stop first, Coffee at 40.7385,-73.999 just east of the
		// start, and the farthest, Airport, last, followed by the start pin.
		assertEquals(Arrays.asList("Coffee", "Buy bread", "Airport pickup", "Starting Location"), pins(map));
		assertEquals(3, roads(map));
		assertEquals("4.25 mi / 00:08:30 / 0.2 gal", summary(map));
		// The first pick turns traffic on and retitles the item to HideTraffic; picking the same
		// item again turns it off.
		MenuItem traffic = menu(map, R.id.mapview_menu_traffic);
		assertTrue(map.mapView.isTraffic());
		assertEquals(app.getString(R.string.HideTraffic), traffic.getTitle());
		map.onOptionsItemSelected(traffic);
		assertFalse(map.mapView.isTraffic());
	}

	@Test
	public void optimalRoutePinDialogCallsGivesDirectionsAndMarksDone() {
		threeStops();
		installMapsApp();
		MapViewActivity map = openFromDashboard(MapViewActivity.class, 0);
		Dialog d = tapPin(map.mapView, pinOf(map.mapView, "Buy bread"));
		assertEquals("Buy bread", text(d, R.id.txtLocationName));
		assertEquals("51 Oak Ave, Brookfield\n(555) 010-1005", text(d, R.id.txtAddressPhone));
		click(d, R.id.btnCall);
		// The phone "(555) 010-1005" is dialled as digits only.
		assertEquals("tel:5550101005", started(map).getDataString());
		click(d, R.id.btnDirections);
		Intent maps = started(map);
		assertEquals("com.google.android.apps.maps", maps.getComponent().getPackageName());
		assertEquals("http://maps.google.com/maps?saddr=40.735,-74.004997&daddr=40.7448,-73.9932", maps.getDataString());
		// Marking the stop done shows a toast, leaves 2 incomplete tasks today, and restarts this
		// map while the current one finishes.
		click(d, R.id.btnMarkCompleted);
		assertEquals(app.getString(R.string.MarkedCompleted, "Buy bread"), ShadowToast.getTextOfLatestToast());
		assertEquals(2, db.getIncompleteMapTasksOnDate(AppSettings.getTodayDate()).getCount());
		assertEquals(MapViewActivity.class.getName(), started(map).getComponent().getClassName());
		assertTrue(map.isFinishing());
		// the restarted map has the two stops left
		MapViewActivity again = Robolectric.buildActivity(MapViewActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Coffee", "Airport pickup", "Starting Location"), pins(again));
	}

	@Test
	public void optimalRouteSummaryUsesTheUnitsOfTheSettings() {
		mapTask("09:00", "Airport pickup", "(555) 010-1008", "1 Airport Rd, Brookfield", 40.7800, -73.9500);
		// Indexed by unit value 1 to 3; slot 0 stays unused.
		String[] shown = new String[4];
		for (int u = 1; u <= 3; u++) {
			// Each pass opens a new map after changing the unit, so each summary is computed with
			// that setting.
			unit("" + u);
			shown[u] = summary(openFromDashboard(MapViewActivity.class, 0));
		}
		assertTrue(shown[1], shown[1].matches("[0-9.]+ mi / 00:\\d\\d:\\d\\d / [0-9.]+ gal"));
		assertTrue(shown[2], shown[2].matches("[0-9.]+ mi / .* / [0-9.]+ L"));
		assertTrue(shown[3], shown[3].matches("[0-9.]+ km / .* / [0-9.]+ L"));
		String[] mi = shown[1].split(" / "), km = shown[3].split(" / ");
		// km = mi × 1.609344 and L = gal × 3.78541178; the tolerances allow for the two-decimal
		// rounding of each shown value.
		assertEquals(number(mi[0]) * 1.609344, number(km[0]), 0.02);
		assertEquals(number(mi[2]) * 3.78541178, number(km[2]), 0.05);
	}

	@Test
	public void optimalRouteWithOnlyAFinalDestinationDrawsTheDirectRouteInTheChosenUnit() {
		// Final destination stored in microdegrees: 40770000 and -73970000 are 40.77 and -73.97.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("finalDestination", "Home")
				.putInt("finalDestLat", 40770000).putInt("finalDestLng", -73970000).commit();
		unit("3");
		MapViewActivity map = Robolectric.buildActivity(MapViewActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The final destination's pin title is prefixed with "_".
		assertEquals(Arrays.asList("_Home", "Starting Location"), pins(map));
		assertEquals(1, roads(map));
		// start 40.735,-74.005 to 40.77,-73.97 is 4.88 km in a straight line
		assertEquals("4.88 km / 00:06:04 / 0.53 L", summary(map));
	}

	@Test
	public void optimalAndDueTimeMapsTellWhenTheServiceCannotBeReached() {
		mapTask("09:00", "Airport pickup", "(555) 010-1008", "1 Airport Rd, Brookfield", 40.7800, -73.9500);
		String services = System.getProperty("todomapr.services");
		// Nothing listens on port 1, so every service call fails at once; the old value is put
		// back in finally.
		System.setProperty("todomapr.services", "http://127.0.0.1:1");
		try {
			MapViewActivity map = openFromDashboard(MapViewActivity.class, 0);
			// On failure both screens show a toast and finish, each with its own message.
			assertEquals(app.getString(R.string.MapViewNoMapData), ShadowToast.getTextOfLatestToast());
			assertTrue(map.isFinishing());
			MapViewActivityByDate byDate = openFromDashboard(MapViewActivityByDate.class, 1);
			assertEquals(app.getString(R.string.UnableGenerateMap), ShadowToast.getTextOfLatestToast());
			assertTrue(byDate.isFinishing());
		} finally {
			System.setProperty("todomapr.services", services);
		}
	}

	@Test
	public void dueTimeOrderEndsAtTheFinalDestinationSetInMyPlaces() {
		threeStops();
		long home = place("Home", "77 Lake Dr, Brookfield", 40.7333, -73.9800);
		// Item 3 of the place's long-press menu makes Home the final destination, which the
		// due-time map then appends after the stops.
		placeMenu(Robolectric.buildActivity(TodoMaprMyPlaces.class).setup().get(), 3, home);
		MapViewActivityByDate map = openFromDashboard(MapViewActivityByDate.class, 1);
		// Due-time order follows the task times 09:00, 10:00 and 11:00, then the final
		// destination, then the start.
		assertEquals(Arrays.asList("Airport pickup", "Buy bread", "Coffee", "_Home", "Starting Location"), pins(map));
		// 40.7333 × 1E6 = 40733300 confirms the pin sits at the stored place, not at a looked-up
		// address.
		assertEquals(40733300, pinOf(map.mapView, "_Home").getLatitudeE6());
		assertEquals(4, roads(map));
		assertEquals("9.15 mi / 00:18:18 / 0.44 gal", summary(map));
		Dialog d = tapPin(map.mapView, pinOf(map.mapView, "Coffee"));
		click(d, R.id.btnMarkCompleted);
		assertEquals(1, db.getCompletedTasksOnDate(AppSettings.getTodayDate()).getCount());
		// Marking a stop done restarts the due-time map rather than the optimal one.
		assertEquals(MapViewActivityByDate.class.getName(), started(map).getComponent().getClassName());
	}

	@Test
	public void searchAlongTheRouteKeepsRouteAndEndsAndReplacesEarlierPins() {
		long mall = place("Brookfield Mall", "200 Mall Rd, Brookfield", 40.7520, -73.9875);
		TodoMaprMyPlaces places = Robolectric.buildActivity(TodoMaprMyPlaces.class).setup().get();
		// Item 8 starts the search-along-route map from the current location to the mall; the
		// started intent is handed on to build it.
		placeMenu(places, 8, mall);
		MapViewActivitySearchAlongRoute map = Robolectric.buildActivity(MapViewActivitySearchAlongRoute.class, started(places)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		String me = app.getString(R.string.MyLocation);
		assertEquals(Arrays.asList(me, "Brookfield Mall"), pins(map));
		assertEquals(1, roads(map));
		search(map, "pharmacy");
		// Results are added after the two route ends, and a new search replaces the previous
		// results.
		assertEquals(Arrays.asList(me, "Brookfield Mall", "Elm Street Pharmacy", "Riverside Pharmacy"), pins(map));
		search(map, "coffee");
		assertEquals(Arrays.asList(me, "Brookfield Mall", "Corner Coffee", "Harbor Coffee House"), pins(map));
		assertEquals(1, roads(map));
		installMapsApp();
		click(tapPin(map.mapView, pinOf(map.mapView, "Corner Coffee")), R.id.btnDirections);
		assertEquals("http://maps.google.com/maps?saddr=40.735,-74.004997&daddr=40.7385,-73.999", started(map).getDataString());
		// The mall pin at the route's end opens the same dialog, and its directions go to the
		// mall's own coordinates.
		click(tapPin(map.mapView, pinOf(map.mapView, "Brookfield Mall")), R.id.btnDirections);
		assertEquals("http://maps.google.com/maps?saddr=40.735,-74.004997&daddr=40.752,-73.9875", started(map).getDataString());
		// A search with no results shows the NoResults toast and removes the earlier result pins,
		// but keeps the route.
		search(map, "nothing like this");
		assertEquals(app.getString(R.string.NoResults), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(me, "Brookfield Mall"), pins(map));
		assertEquals(1, roads(map));
	}

	private static void search(MapViewActivitySearchAlongRoute map, String term) {
		// The search item opens an AlertDialog whose custom view is the EditText for the term.
		menu(map, R.id.mapviewsearchalongroute_menu_search);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText(term);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY)
	public void everyProximityTaskIsAPinWithACircleOfItsRadius() {
		db.insertProximityTask("1971-01-01 00:00", "Pharmacy", "", "(555) 010-1001", "14 Elm St, Brookfield", 1, 2, 0, 5, "", 0, 0, 40741200, -74002100);
		db.insertProximityTask("1971-01-01 00:00", "Airport", "", "", "1 Airport Rd, Brookfield", 1, 1, 0, 6, "", 0, 0, 40780000, -73950000);
		MapViewProximityActivity map = openFromDashboard(MapViewProximityActivity.class, 2);
		assertEquals(Arrays.asList("Pharmacy", "Airport"), pins(map));
		Canvas canvas = new Canvas();
		// Drawing the map onto a recording canvas lets the circles be checked by position and
		// radius.
		map(map).draw(canvas);
		// 2 and 1 miles; the circle's edge lies that many metres east of the task
		assertCircle(map(map), canvas, 40.7412, -74.0021, 2 * 1609.344);
		assertCircle(map(map), canvas, 40.78, -73.95, 1609.344);
	}

	private static void assertCircle(MapView map, Canvas canvas, double lat, double lng, double metres) {
		// Checks that a circle of the given metres was drawn: the expected radius in pixels is the
		// horizontal distance from the centre to a point that many metres east.
		Point centre = map.getProjection().toPixels(new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6)), null);
		// Metres become degrees of longitude as metres / (111320 × cos lat). For 1609.344 m at
		// 40.78°, cos is about 0.757, which gives roughly 0.0191° east.
		double east = lng + metres / (111320 * Math.cos(Math.toRadians(lat)));
		Point edge = map.getProjection().toPixels(new GeoPoint((int) (lat * 1E6), (int) (east * 1E6)), null);
		ShadowLegacyCanvas shadow = (ShadowLegacyCanvas) Shadow.extract(canvas);
		for (int i = 0; i < shadow.getCirclePaintHistoryCount(); i++) {
			ShadowCanvas.CirclePaintHistoryEvent c = shadow.getDrawnCircle(i);
			// Allows 1 px of rounding on the centre and 2 px on the radius.
			if (Math.abs(c.centerX - centre.x) <= 1 && Math.abs(c.centerY - centre.y) <= 1 && Math.abs(c.radius - (edge.x - centre.x)) <= 2) {
				return;
			}
		}
		throw new AssertionError("no circle of " + metres + " m at " + lat + "," + lng);
	}

	@Test
	public void placeMatchesAsPinsWithDetailsSelectedAndAddedToMyPlaces() {
		TodoMaprMyPlaces places = Robolectric.buildActivity(TodoMaprMyPlaces.class).setup().get();
		((TextView) places.findViewById(R.id.myplaces_location)).setText("pharmacy");
		// Quick add with a search term that has several matches opens the match map for a result
		// under request 6.
		places.findViewById(R.id.myplaces_quickadd).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult asked = shadowOf(places).getNextStartedActivityForResult();
		assertEquals(6, asked.requestCode);
		LocationsMapViewActivity map = Robolectric.buildActivity(LocationsMapViewActivity.class, asked.intent).setup().get();
		assertEquals(Arrays.asList("Elm Street Pharmacy", "Riverside Pharmacy"), pins(map));
		Dialog d = tapPin(map(map), pinOf(map(map), "Riverside"));
		assertEquals("Riverside Pharmacy", text(d, R.id.txtLocationName));
		assertEquals("45 River Rd, Brookfield\n(555) 010-1012", text(d, R.id.txtAddressPhone));
		// Opened from My Places, the pick button reads AddToMyPlaces; opened directly, it reads
		// ui_select.
		assertEquals(app.getString(R.string.AddToMyPlaces), text(d, R.id.btnSelectLocation));
		click(d, R.id.btnSelectLocation);
		assertTrue(map.isFinishing());
		Intent picked = shadowOf(map).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
		// The chosen place comes back as string extras; lat and lng are decimal strings such as
		// "40.77".
		assertEquals("Riverside Pharmacy|45 River Rd, Brookfield|(555) 010-1012|40.77|-73.97", picked.getStringExtra("name") + "|"
				+ picked.getStringExtra("vicinity") + "|" + picked.getStringExtra("phone") + "|" + picked.getStringExtra("lat") + "|" + picked.getStringExtra("lng"));
		// Feeding the result back to My Places stores the place, which the database checks below
		// confirm.
		shadowOf(places).receiveResult(asked.intent, Activity.RESULT_OK, picked);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(db.hasStoredLocationTitle("Riverside Pharmacy"));
		assertEquals("45 River Rd, Brookfield", db.getStoredLocationName(40770000, -73970000));
	}

	@Test
	public void placeDetailsComeFromTheCacheOnceFetchedAndAFailureIsTold() {
		ArrayList<GeocodedCoordinates> found = new ArrayList<GeocodedCoordinates>();
		found.add(new GeocodedCoordinates("Corner Coffee", "3 Main St", 40.7385, -73.9990, "ref2", "place2"));
		found.add(new GeocodedCoordinates("Gone Cafe", "9 Nowhere", 40.7300, -73.9900, "ref99", "place99"));
		// The match map is opened directly with two matches and no caller, so its select button
		// keeps the plain label.
		Intent intent = new Intent(app, LocationsMapViewActivity.class).putParcelableArrayListExtra("locationsList", found);
		LocationsMapViewActivity map = Robolectric.buildActivity(LocationsMapViewActivity.class, intent).setup().get();
		// The first tap on Corner fetches its details while the service is reachable.
		assertEquals(app.getString(R.string.ui_select), text(tapPin(map(map), pinOf(map(map), "Corner")), R.id.btnSelectLocation));
		String services = System.getProperty("todomapr.services");
		System.setProperty("todomapr.services", "http://127.0.0.1:1");
		try {
			// With the service unreachable, the second tap still shows address and phone, so the
			// details come from the cache filled by the first tap.
			Dialog d = tapPin(map(map), pinOf(map(map), "Corner"));
			assertEquals("3 Main St, Brookfield\n(555) 010-1003", text(d, R.id.txtAddressPhone));
		} finally {
			System.setProperty("todomapr.services", services);
		}
		// Gone Cafe was never fetched; when its details can't be had, the screen shows the
		// OperationTimedOut toast.
		tapPin(map(map), pinOf(map(map), "Gone"));
		assertEquals(app.getString(R.string.OperationTimedOut), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void trackerFollowsFixesWithSpeedAndHeadingInTheSettingsUnit() {
		Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
		dashboard.findViewById(R.id.maptracker).performClick();
		TodoMaprMapTracker tracker = Robolectric.buildActivity(TodoMaprMapTracker.class, started(dashboard)).setup().get();
		// 10 m/s is about 22.4 mph, shown as 22 MPH; a bearing of 50° is shown as NE.
		fix(40.75, -73.98, 10f, 50f);
		assertEquals("22 MPH\nNE", text(tracker, R.id.txtSpeedHeading));
		// The map recentres on each fix.
		assertEquals(-73980000, tracker.mapView.getMapCenter().getLongitudeE6());
		tracker.finish();
		unit("3");
		// A new tracker is built after the unit changes; 10 m/s is shown as 36 KPH and a bearing
		// of 200° as S.
		tracker = Robolectric.buildActivity(TodoMaprMapTracker.class).setup().get();
		fix(40.76, -73.97, 10f, 200f);
		assertEquals("36 KPH\nS", text(tracker, R.id.txtSpeedHeading));
		assertEquals(40760000, tracker.mapView.getMapCenter().getLatitudeE6());
	}

	private void fix(double lat, double lng, float speed, float bearing) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setSpeed(speed);
		fix.setBearing(bearing);
		fix.setTime(System.currentTimeMillis());
		// The shadow passes the fix to the listeners registered for the provider; idling then runs
		// the UI updates they post.
		shadowOf(locations()).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void trackerLeavesWhenNoLocationProviderIsOn() {
		// All providers are switched off, so the tracker has no way to get a fix and finishes at
		// start-up with a toast.
		for (String provider : locations().getAllProviders()) {
			shadowOf(locations()).setProviderEnabled(provider, false);
		}
		TodoMaprMapTracker tracker = Robolectric.buildActivity(TodoMaprMapTracker.class).setup().get();
		assertTrue(tracker.isFinishing());
		assertEquals("Unable to get location fix. Please enable GPS.", ShadowToast.getTextOfLatestToast());
	}
}
