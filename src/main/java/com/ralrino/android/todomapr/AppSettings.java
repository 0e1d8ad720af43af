package com.ralrino.android.todomapr;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.maps.GeoPoint;
import com.ralrino.android.todomapr.receivers.TodoMaprAlarmReceiver;
import com.ralrino.android.todomapr.receivers.TodoMaprProximityReceiver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Shared helpers: dates and times in the database's "yyyy-MM-dd HH:mm" form, preferences, list
 * sizing, widget refresh, reminders and proximity alerts, and the web services.
 */
public class AppSettings {

	private static final int[] MONTHS = {R.string.January, R.string.February, R.string.March,
		R.string.April, R.string.May, R.string.June, R.string.July, R.string.August,
		R.string.September, R.string.October, R.string.November, R.string.December};
	// Indexed by Calendar.DAY_OF_WEEK - 1 (Sunday first).
	private static final int[] DAYS = {R.string.Sunday, R.string.Monday, R.string.Tuesday,
		R.string.Wednesday, R.string.Thursday, R.string.Friday, R.string.Saturday};

	/**
	 * All web-service URLs go through here. With the system property todomapr.services set (e.g.
	 * "http://127.0.0.1:8765") the URL's scheme://host[:port] is replaced by it, keeping path and
	 * query; otherwise the URL is returned as is.
	 */
	public static String serviceUrl(String url) {
		String services = System.getProperty("todomapr.services");
		if (services == null || services.length() == 0) {
			return url;
		}
		int pathStart = url.indexOf('/', url.indexOf("://") + 3);
		return services + (pathStart < 0 ? "" : url.substring(pathStart));
	}

	// ---------------------------------------------------------------------------------------
	// Dates and times
	// ---------------------------------------------------------------------------------------

	/** 7 gives "07", 12 gives "12". */
	public static String padTwoDigits(int value) {
		return value < 10 ? "0" + value : String.valueOf(value);
	}

	/** Today as "yyyy-MM-dd". */
	public static String getTodayDate() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime());
	}

	/** Now as "yyyy-MM-dd HH:mm". */
	public static String getNowDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Calendar.getInstance().getTime());
	}

	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	/** The date part of "yyyy-MM-dd HH:mm"; 1970/1971 markers stay visible. */
	public static String getDatePart(String timeDate) {
		return timeDate.split(" ")[0];
	}

	/** The time of "yyyy-MM-dd HH:mm" as "h:mm am" / "h:mm pm". */
	public static String formatTime12Hour(String timeDate) {
		String[] time = timeDate.split(" ")[1].split(":");
		int hour = Integer.parseInt(time[0]);
		int min = Integer.parseInt(time[1]);
		String amPm = hour < 12 ? "am" : "pm";
		hour = hour % 12 == 0 ? 12 : hour % 12;
		return hour + ":" + padTwoDigits(min) + " " + amPm;
	}

	/** "yyyy-MM-dd" (or a full timeDate) as "Weekday, Month d, yyyy". */
	public static String formatDueDate(String date, Context context) {
		String[] parts = date.split(" ")[0].split("-");
		if (parts.length < 3 || parts[2].length() == 0) {
			return date;
		}
		int year = Integer.parseInt(parts[0]);
		int month = Integer.parseInt(parts[1]);
		int day = Integer.parseInt(parts[2]);
		Calendar cal = Calendar.getInstance();
		cal.set(year, month - 1, day);
		return context.getString(DAYS[cal.get(Calendar.DAY_OF_WEEK) - 1]) + ", "
				+ context.getString(MONTHS[month - 1]) + " " + day + ", " + year;
	}

	/** Summary-bar text of the today view. */
	public static String getTodayLabel(Context context) {
		return formatDueDate(getTodayDate(), context);
	}

	/**
	 * Group header of the GTD view: no due date, overdue, today and tomorrow, next 7 days, this
	 * month, else the month and year.
	 */
	public static String getDueLabel(String timeDate, Context context) {
		String date = getDatePart(timeDate);
		if (date.contains("1970") || date.contains("1971")) {
			return context.getString(R.string.NoDueDate);
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		Calendar cal = Calendar.getInstance();
		String today = format.format(cal.getTime());
		if (date.compareTo(today) < 0) {
			return context.getString(R.string.Overdue);
		}
		cal.add(Calendar.DATE, 1);
		if (date.compareTo(format.format(cal.getTime())) <= 0) {
			return context.getString(R.string.TodayAndTomorrow);
		}
		cal.add(Calendar.DATE, 6);
		if (date.compareTo(format.format(cal.getTime())) <= 0) {
			return context.getString(R.string.Next7Days);
		}
		if (date.startsWith(today.substring(0, 7))) {
			return context.getString(R.string.ThisMonth);
		}
		String[] parts = date.split("-");
		return context.getString(MONTHS[Integer.parseInt(parts[1]) - 1]) + " " + parts[0];
	}

	/**
	 * The next occurrence of a recurring task as "yyyy-MM-dd HH:mm". Types: 1 daily, 2 weekly,
	 * 3 monthly (each times interval), 4 yearly, 5 next weekday, 6 next weekend day.
	 */
	public static String shiftDateTime(String timeDate, int recurringType, int recurringInterval) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(format.parse(timeDate));
		} catch (ParseException e) {
			return timeDate;
		}
		switch (recurringType) {
		case 1:
			cal.add(Calendar.DATE, recurringInterval);
			break;
		case 2:
			cal.add(Calendar.DATE, 7 * recurringInterval);
			break;
		case 3:
			cal.add(Calendar.MONTH, recurringInterval);
			break;
		case 4:
			cal.add(Calendar.YEAR, 1);
			break;
		case 5:
			do {
				cal.add(Calendar.DATE, 1);
			} while (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
			break;
		case 6:
			do {
				cal.add(Calendar.DATE, 1);
			} while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && cal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY);
			break;
		}
		return format.format(cal.getTime());
	}

	// ---------------------------------------------------------------------------------------
	// Preferences
	// ---------------------------------------------------------------------------------------

	/** Usage statistics opt-in ("stats", default on). */
	public static boolean isStatsEnabled(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("stats", true);
	}

	/** "taskNotificationType" is stored 1-based: 0 sound, 1 vibrate, 2 lights. */
	public static int getNotificationType(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("taskNotificationType", "1")) - 1;
	}

	/** A proximity radius in the "unit" preference's unit ("3" km, else miles) in metres. */
	public static int toMeters(Context context, int radius) {
		if (PreferenceManager.getDefaultSharedPreferences(context).getString("unit", "1").equals("3")) {
			return radius * 1000;
		}
		return (int) Math.round(radius * 1609.344);
	}

	/**
	 * The unit text put after a distance value, from the "unit" preference: " mi" / " km" when
	 * abbreviated, else " mile(s)" / " kilometer(s)" by the value.
	 */
	public static String getDistanceUnitLabel(Context context, int value, boolean abbreviated) {
		boolean km = PreferenceManager.getDefaultSharedPreferences(context).getString("unit", "1").equals("3");
		if (abbreviated) {
			return km ? " km" : " mi";
		}
		return (km ? " kilometer" : " mile") + (value == 1 ? "" : "s");
	}

	// ---------------------------------------------------------------------------------------
	// Text
	// ---------------------------------------------------------------------------------------

	/** Random index into ExampleData.exampleNames (US locale) or shortExampleNames (others). */
	public static int randomIndex() {
		int count = Locale.getDefault().equals(Locale.US) ? ExampleData.exampleNames.length
				: ExampleData.shortExampleNames.length;
		return new Random().nextInt(count);
	}

	/** Trims a place name or address and collapses its inner whitespace. */
	public static String shortenAddress(String text) {
		return text.trim().replaceAll("\\s+", " ");
	}

	/** Drops "(", ")", whitespace and "-" from a phone number. */
	public static String stripPhoneFormatting(String phone) {
		return phone.replaceAll("[()\\s-]", "");
	}

	public static boolean isBlank(String text) {
		return text == null || text.trim().length() == 0;
	}

	public static boolean isPackageInstalled(String packageName, Context context) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// ---------------------------------------------------------------------------------------
	// Views and widgets
	// ---------------------------------------------------------------------------------------

	/** Makes a ListView inside a ScrollView as tall as all its rows. */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	/** Sends an update broadcast to every placed instance of both home-screen widgets. */
	public static void updateWidgets(Context context) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		Class<?>[] providers = {TodoMaprWidgetProvider.class, TodoMaprWidgetProviderSmall.class};
		for (Class<?> provider : providers) {
			int[] ids = manager.getAppWidgetIds(new ComponentName(context, provider));
			if (ids != null && ids.length > 0) {
				Intent update = new Intent(context, provider);
				update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
				context.sendBroadcast(update);
			}
		}
	}

	// ---------------------------------------------------------------------------------------
	// Tasks: reminders, recurrence, tags, proximity alerts
	// ---------------------------------------------------------------------------------------

	/** Cancels the reminder alarm set under notificationId (same PendingIntent as the schedulers). */
	public static void cancelReminder(int notificationId, long rowId, TaskDatabase dbHelper, Context context) {
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId,
				new Intent(context, TodoMaprAlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
	}

	/**
	 * Creates the next occurrence of the recurring task rowId, as TodoMaprAlarmReceiver does, and
	 * returns its row id for the caller to schedule. When that occurrence already exists it takes
	 * over the recurrence and 0 is returned. onMap puts the copy on the route map.
	 */
	public static long processRepeat(TaskDatabase dbHelper, int notificationId, long rowId, boolean onMap) {
		int type = dbHelper.getRecurringType(rowId);
		int interval = dbHelper.getRecurringInterval(rowId);
		String date = shiftDateTime(dbHelper.getTimeDate(rowId), type, interval).split(" ")[0];
		String title = dbHelper.getTaskTitle(rowId);
		int lat = dbHelper.getTaskLat(rowId);
		int lng = dbHelper.getTaskLng(rowId);
		long id = 0;
		if (dbHelper.hasTaskTitleOnDate(title, date) && lat == 0 && lng == 0) {
			id = dbHelper.findTaskIdByTitleAndDate(title, date);
		} else if ((lat != 0 || lng != 0) && dbHelper.hasTaskAtCoordsOnDate(lat, lng, date)) {
			id = dbHelper.findTaskIdByLocationAndDate(lat, lng, date);
		}
		if (id > 0) {
			dbHelper.updateRecurring(id, type, interval);
			dbHelper.clearRecurring(rowId);
			return 0;
		}
		id = dbHelper.duplicateTask(rowId);
		dbHelper.copySubtasks(rowId, id);
		dbHelper.updateTaskTimeDate(id, shiftDateTime(dbHelper.getTimeDate(id), type, interval));
		if (onMap) {
			dbHelper.setMapFlag(id);
		}
		dbHelper.clearRecurring(rowId);
		return id;
	}

	/** Removes a tag from this task only, or from all tasks and the tag list. */
	public static void updateTodoAlarmState(boolean thisTaskOnly, String tag, long rowId, TaskDatabase dbHelper) {
		if (thisTaskOnly) {
			dbHelper.clearTaskTag(rowId);
		} else {
			dbHelper.clearTagFromTasks(tag);
			dbHelper.deleteTag(tag);
		}
	}

	/**
	 * Registers the task's proximity alert with the LocationManager, to fire
	 * TodoMaprProximityReceiver. A task without a notification id is given the next free one.
	 */
	public static void registerProximityAlert(Context context, TaskDatabase dbHelper, long rowId) {
		int notificationId = dbHelper.getNotificationId(rowId);
		if (notificationId == 0) {
			notificationId = dbHelper.getMaxNotificationId() + 1;
			dbHelper.setNotificationId(notificationId, rowId);
		}
		Intent intent = new Intent(context, TodoMaprProximityReceiver.class);
		intent.putExtra("title", dbHelper.getTaskTitle(rowId));
		intent.putExtra("location", dbHelper.getTaskLocation(rowId));
		intent.putExtra("notification", dbHelper.getTaskNotification(rowId));
		intent.putExtra("notificationId", notificationId);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).addProximityAlert(
				dbHelper.getTaskLat(rowId) / 1E6, dbHelper.getTaskLng(rowId) / 1E6,
				toMeters(context, dbHelper.getProximityDistance(rowId)), -1, pendingIntent);
	}

	/** Removes the proximity alert registered under the task's notification id. */
	public static void unregisterProximityAlert(Context context, TaskDatabase dbHelper, long rowId) {
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, dbHelper.getNotificationId(rowId),
				new Intent(context, TodoMaprProximityReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
		((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeProximityAlert(pendingIntent);
	}

	// ---------------------------------------------------------------------------------------
	// Web services (run off the UI thread by the callers)
	// ---------------------------------------------------------------------------------------

	/** Geocoder: a JSON array [{"lat":..,"lon":..,...}], or null when no answer came. */
	public static String geocodeAddress(String address) {
		try {
			return fetch("https://nominatim.openstreetmap.org/search?format=json&q="
					+ URLEncoder.encode(address, "UTF-8"));
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Nearby-places search around latE6,lngE6 within the "numRadius" preference (values "1" to
	 * "5": 5, 15, 25, 50, 100 miles): the JSON answer, or null when no answer came.
	 */
	public static String searchNearbyPlaces(String query, Context context, int latE6, int lngE6) {
		int[] miles = {5, 15, 25, 50, 100};
		int choice = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("numRadius", "3"));
		int meters = (int) Math.round(miles[choice - 1] * 1609.344);
		try {
			return fetch("https://maps.googleapis.com/maps/api/place/nearbysearch/json?location="
					+ (latE6 / 1E6) + "," + (lngE6 / 1E6) + "&radius=" + meters + "&keyword="
					+ URLEncoder.encode(query, "UTF-8") + "&sensor=true&key=YOUR_GOOGLE_API_KEY");
		} catch (IOException e) {
			return null;
		}
	}

	/** Product by barcode: "200|<name>" when found, else "<status>|" ("999|" without an answer). */
	public static String lookupProduct(String barcode) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(serviceUrl(
					"https://api.upcitemdb.com/prod/trial/lookup?upc=" + URLEncoder.encode(barcode, "UTF-8"))).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(8000);
			int status = conn.getResponseCode();
			if (status != 200) {
				return status + "|";
			}
			JSONArray items = new JSONObject(read(conn)).getJSONArray("items");
			if (items.length() == 0) {
				return "404|";
			}
			return status + "|" + items.getJSONObject(0).getString("title");
		} catch (IOException e) {
			return "999|";
		} catch (JSONException e) {
			return "999|";
		}
	}

	private static String fetch(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(serviceUrl(url)).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(8000);
		return read(conn);
	}

	private static String read(HttpURLConnection conn) throws IOException {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			return sb.toString();
		} finally {
			if (reader != null) {
				reader.close();
			}
			conn.disconnect();
		}
	}

	/** Google's encoded polyline as points in microdegrees. */
	public static List<GeoPoint> decodePolyline(String encoded) {
		List<GeoPoint> points = new ArrayList<GeoPoint>();
		int index = 0, lat = 0, lng = 0;
		while (index < encoded.length()) {
			int[] deltas = new int[2];
			for (int k = 0; k < 2; k++) {
				int b, shift = 0, result = 0;
				do {
					b = encoded.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				deltas[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
			}
			lat += deltas[0];
			lng += deltas[1];
			points.add(new GeoPoint(lat * 10, lng * 10));
		}
		return points;
	}
}
