package com.ralrino.android.todomapr;

import android.accounts.Account;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.ralrino.android.todomapr.receivers.TodoMaprAlarmReceiver;
import com.google.api.client.b.a.a;
import com.google.api.client.googleapis.auth.oauth2.draft10.GoogleAccessProtectedResource;
import com.google.api.client.googleapis.extensions.android2.auth.GoogleAccountManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;

/**
 *  Provides accessible resources to the user which may be of use or interest to them. This activity provides
 *  the following features:<br />
 *  <ul>
 *  <li>Syncing tasks with Google Tasks.</li>
 *  <li>Choosing the number of destinations and the search radius.</li>
 *  <li>Choosing a driving style.</li>
 *  <li>Setting units of mileage.</li>
 *  <li>Choosing task order, task filter and notification type.</li>
 *  <li>Links to about, FAQ and privacy pages.</li>
 *  <li>Allows users to access a link with video tutorials.</li>
 *  <li>Provides an option for sharing the application.</li>
 *  </ul>
 *
 */
public class PreferencesActivity extends SherlockPreferenceActivity {

	/**
	 * Sync account.
	 */
	ListPreference accountsPref;

	/**
	 * Clear autocomplete cache.
	 */
	Preference clearCachePref;

	/**
	 * Task order.
	 */
	ListPreference taskOrderPref;

	/**
	 * Task notification type.
	 */
	ListPreference taskNotificationPref;

	/**
	 * Today or all.
	 */
	ListPreference todayOrAllPref;

	/**
	 * Num destinations.
	 */
	ListPreference numLocationsPref;

	/**
	 * Num radius.
	 */
	ListPreference numRadiusPref;

	/**
	 * Driving style.
	 */
	ListPreference drivingStylePref;

	/**
	 * Unit of speed/fuel efficiency.
	 */
	ListPreference unitPref;

	/**
	 * Permanent final destination.
	 */
	Preference finalDestinationPref;

	/**
	 * About.
	 */
	private Preference aboutPref;

	/**
	 * Frequently asked questions.
	 */
	private Preference faqPref;

	/**
	 * Information on video tutorials.
	 */
	private Preference videoTutorialsPref;

	/**
	 * Spread the word preference.
	 */
	private Preference spreadTheWordPref;

	/**
	 * Google Terms link.
	 */
	private Preference googleTermsPref;
	
	/**
	 * Google Privacy link.
	 */
	private Preference googlePrivacyPref;
	
	/**
	 * Privacy policy link.
	 */
	private Preference privacyPolicyPref;

	ListPreference syncIntervalPref;

	/**
	 * Opened in onCreate, reopened in onResume if it was closed, and closed in onDestroy.
	 */
	TaskDatabase taskDatabase;

	/**
	 * Debugging log level.
	 */
	static final Level logLevel = Level.OFF;

	/**
	 *  HTTP transport interface.
	 */
	final com.google.api.client.c.s transport = a.a();

	/**
	 * This is created with a null argument.
	 */
	GoogleAccessProtectedResource accessResource = new GoogleAccessProtectedResource(null);

	GoogleAccountManager accountManager;

	com.google.api.a.a.a_2 tasksService;

	// Activity Lifecycle Methods.
	// -------------------------------------------------------------------------------------------

	/**
	 * Standard operation performed when activity first run. Populates user interface.
	 *
	 * @param savedInstanceState Activity's previous frozen saved state.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		// With readAgain false, XML defaults are written only for keys that have no value yet, so
		// choices the user already made are kept. This runs after addPreferencesFromResource
		// because every findPreference below needs the inflated screen.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

		taskDatabase = new TaskDatabase(PreferencesActivity.this);
		taskDatabase.openDatabase();

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Google Tasks sync interval.
		syncIntervalPref = (ListPreference) getPreferenceScreen().findPreference("gtasksSyncInterval");
		// The summary is chosen by comparing the displayed entry text with string resources. An
		// entry that matches none of them keeps the summary from the XML.
		if (syncIntervalPref.getEntry().toString().equals(getResources().getString(R.string.Pref4Hour))) {
			syncIntervalPref.setSummary(getResources().getString(R.string.Current) + ": " + 
					getResources().getString(R.string.Pref4Hour));
		} else if (syncIntervalPref.getEntry().toString().equals(getResources().getString(R.string.Pref12Hour))) {
			syncIntervalPref.setSummary(getResources().getString(R.string.Current) + ": " + 
					getResources().getString(R.string.Pref12Hour));
		} else if (syncIntervalPref.getEntry().toString().equals(getResources().getString(R.string.Pref24Hour))) {
			syncIntervalPref.setSummary(getResources().getString(R.string.Current) + ": " + 
					getResources().getString(R.string.Pref24Hour));
		} else if (syncIntervalPref.getEntry().toString().equals(getResources().getString(R.string.Pref3Day))) {
			syncIntervalPref.setSummary(getResources().getString(R.string.Current) + ": " + 
					getResources().getString(R.string.Pref3Day));
		} else if (syncIntervalPref.getEntry().toString().equals(getResources().getString(R.string.Pref7Day))) {
			syncIntervalPref.setSummary(getResources().getString(R.string.Current) + ": " + 
					getResources().getString(R.string.Pref7Day));
		}
		syncIntervalPref.setOnPreferenceChangeListener(
				new SyncIntervalListener(this));

		accountManager = new GoogleAccountManager(this);

		// START Google Tasks Accounts.
		// ----------------------------------------------
		final Account[] accounts = accountManager.a();
		// Only the first device account, if there is one, is offered.
		final String[] accountNames = new String[Math.min(accounts.length, 1) + 1];
		final String[] accountValues = new String[Math.min(accounts.length, 1) + 1];

		accountNames[0] = getResources().getString(R.string.Disabled);
		accountValues[0] = "1";

		for (int i = 0; i < accountNames.length - 1; i++) {
			accountNames[i + 1] = accounts[i].name;
			accountValues[i + 1] = Integer.toString(i + 2);
		}

		// User preferences.
		SharedPreferences settings = getSharedPreferences(getPackageName() + "_" 
	            + "preferences", Context.MODE_PRIVATE);
		Editor editor = settings.edit();

		// The interval picker is usable only when a stored account name differs from the Disabled
		// string. A missing key counts as disabled.
		if (!settings.getString("accountName", getResources().getString(R.string.Disabled)).equals(
				getResources().getString(R.string.Disabled))) {
			syncIntervalPref.setSelectable(true);
			syncIntervalPref.setEnabled(true);
		} else {
			// Sync is disabled.
			syncIntervalPref.setSelectable(false);
			syncIntervalPref.setEnabled(false);
		}

		accountsPref = (ListPreference) findPreference("gtasksAccounts");
		accountsPref.setEntries(accountNames);
		accountsPref.setEntryValues(accountValues);
		// Default to Disabled.
		accountsPref.setSummary(settings.getString("accountName", getResources().getString(R.string.Current) + ": " 
				+ getResources().getString(R.string.Disabled)));
		accountsPref.setDefaultValue("1");

		// Disable sync for now.
		editor.putString("accountName", getResources().getString(R.string.Disabled));

		accountsPref.setOnPreferenceChangeListener(
				new SyncAccountChangeListener(this, accountNames, editor));
		// ----------------------------------------------
		// END Google Tasks Accounts.

		// Clear autocomplete cache.
		clearCachePref = getPreferenceScreen().findPreference("clearAutocompleteCache");
		// The clear-cache item is clickable only while at least one location is stored. The click
		// listener is attached only in that case.
		if (taskDatabase.countLocations() > 0) {
			clearCachePref.setEnabled(true);
			clearCachePref.setSelectable(true);
			clearCachePref.setOnPreferenceClickListener(
					new ClearCacheClickListener(this));
		} else {
			clearCachePref.setEnabled(false);
			clearCachePref.setSelectable(false);
		}

		// About In-App Preference.
		aboutPref = getPreferenceScreen().findPreference("aboutAbout");
		aboutPref.setOnPreferenceClickListener(
				new OpenWebsiteClickListener(this));

		// FAQ In-App Preference.
		faqPref = getPreferenceScreen().findPreference("aboutFAQ");
		faqPref.setOnPreferenceClickListener(
				new OpenQuestionsClickListener(this));

		// Google Terms In-App Preference.
		googleTermsPref = getPreferenceScreen().findPreference("aboutGoogleTerms");
		googleTermsPref.setOnPreferenceClickListener(
				new GoogleTermsClickListener(this));
		
		// Google Privacy In-App Preference.
		googlePrivacyPref = getPreferenceScreen().findPreference("aboutGooglePrivacy");
		googlePrivacyPref.setOnPreferenceClickListener(
				new GooglePrivacyClickListener(this));
	
		// Privacy policy link.
		privacyPolicyPref = getPreferenceScreen().findPreference("aboutCSPrivacy");
		privacyPolicyPref.setOnPreferenceClickListener(
				new PrivacyPolicyClickListener(this));

		// Video Tutorials In-App Preference.
		videoTutorialsPref = getPreferenceScreen().findPreference("aboutVideoTutorials");
		videoTutorialsPref.setOnPreferenceClickListener(
				new OpenVideoHelpClickListener(this));

		// Spread the Word In-App Preference.
		spreadTheWordPref = getPreferenceScreen().findPreference("aboutSpreadTheWord");
		spreadTheWordPref.setOnPreferenceClickListener(
				new ShareClickListener(this));

		numLocationsPref = (ListPreference) getPreferenceScreen().findPreference("numLocations");
		// Unlike the other lists, this one compares the entry with literal digits rather than with
		// string resources.
		if (numLocationsPref.getEntry().toString().equals("2")) {
			numLocationsPref.setSummary(getResources().getString(R.string.PrefNumDest2));
		} else if (numLocationsPref.getEntry().toString().equals("3")) {
			numLocationsPref.setSummary(getResources().getString(R.string.PrefNumDest3));
		} else if (numLocationsPref.getEntry().toString().equals("5")) {
			numLocationsPref.setSummary(getResources().getString(R.string.PrefNumDest5));
		} else if (numLocationsPref.getEntry().toString().equals("7")) {
			numLocationsPref.setSummary(getResources().getString(R.string.PrefNumDest7));
		} else if (numLocationsPref.getEntry().toString().equals("11")) {
			numLocationsPref.setSummary(getResources().getString(R.string.PrefNumDest11));
		} else if (numLocationsPref.getEntry().toString().equals("13")) {
			numLocationsPref.setSummary(getResources().getString(R.string.PrefNumDest13));
		} else if (numLocationsPref.getEntry().toString().equals("17")) {
			numLocationsPref.setSummary(getResources().getString(R.string.PrefNumDest17));
		} else if (numLocationsPref.getEntry().toString().equals("19")) {
			numLocationsPref.setSummary(getResources().getString(R.string.PrefNumDest19));
		}
		numLocationsPref.setOnPreferenceChangeListener(
				new DestinationCountListener(this));

		numRadiusPref = (ListPreference) getPreferenceScreen().findPreference("numRadius");
		if (numRadiusPref.getEntry().toString().equals(getResources().getString(R.string.PrefRadius5Mi))) {
			numRadiusPref.setSummary(getResources().getString(R.string.PrefRadius5));
		} else if (numRadiusPref.getEntry().toString().equals(getResources().getString(R.string.PrefRadius15Mi))) {
			numRadiusPref.setSummary(getResources().getString(R.string.PrefRadius15));
		} else if (numRadiusPref.getEntry().toString().equals(getResources().getString(R.string.PrefRadius25Mi))) {
			numRadiusPref.setSummary(getResources().getString(R.string.PrefRadius25));
		} else if (numRadiusPref.getEntry().toString().equals(getResources().getString(R.string.PrefRadius50Mi))) {
			numRadiusPref.setSummary(getResources().getString(R.string.PrefRadius50));
		} else if (numRadiusPref.getEntry().toString().equals(getResources().getString(R.string.PrefRadius100Mi))) {
			numRadiusPref.setSummary(getResources().getString(R.string.PrefRadius100));
		}
		numRadiusPref.setOnPreferenceChangeListener(
				new RadiusChangeListener(this));

		drivingStylePref = (ListPreference) getPreferenceScreen().findPreference("drivingStyle");
		if (drivingStylePref.getEntry().toString().equals(getResources().getString(R.string.Cautious))) {
			drivingStylePref.setSummary(getResources().getString(R.string.Current) + ": " + 
					getResources().getString(R.string.Cautious));
		} else if (drivingStylePref.getEntry().toString().equals(getResources().getString(R.string.Normal))) {
			drivingStylePref.setSummary(getResources().getString(R.string.Current) + ": " + 
					getResources().getString(R.string.Normal));
		} else if (drivingStylePref.getEntry().toString().equals(getResources().getString(R.string.Aggressive))) {
			drivingStylePref.setSummary(getResources().getString(R.string.Current) + ": " + 
					getResources().getString(R.string.Aggressive));
		}
		drivingStylePref.setOnPreferenceChangeListener(
				new RoutingStyleListener(this));

		unitPref = (ListPreference) getPreferenceScreen().findPreference("unit");
		if (unitPref.getEntry().toString().equals(getResources().getString(R.string.MileGallon))) {
			unitPref.setSummary(getResources().getString(R.string.Current) + ": " + 
					getResources().getString(R.string.MileGallon));
		} else if (unitPref.getEntry().toString().equals(getResources().getString(R.string.MileLiter))) {
			unitPref.setSummary(getResources().getString(R.string.Current) + ": " + 
					getResources().getString(R.string.MileLiter));
		} else if (unitPref.getEntry().toString().equals(getResources().getString(R.string.KilometerLiter))) {
			unitPref.setSummary(getResources().getString(R.string.Current) + ": " + 
					getResources().getString(R.string.KilometerLiter));
		} else {
			// In default case.
			unitPref.setSummary(getResources().getString(R.string.MileGallon));
		}
		unitPref.setOnPreferenceChangeListener(
				new MileageUnitSummaryListener(this));

		taskNotificationPref = (ListPreference) getPreferenceScreen().findPreference("taskNotificationType");
		if (taskNotificationPref.getEntry().toString().equals(getResources().getString(R.string.Audible))) {
			taskNotificationPref.setSummary(getResources().getString(R.string.prefNotify1));
		} else if (taskNotificationPref.getEntry().toString().equals(getResources().getString(R.string.Vibrate))) {
			taskNotificationPref.setSummary(getResources().getString(R.string.prefNotify2));
		} else if (taskNotificationPref.getEntry().toString().equals(getResources().getString(R.string.Silent))) {
			taskNotificationPref.setSummary(getResources().getString(R.string.prefNotify3));
		}
		taskNotificationPref.setOnPreferenceChangeListener(
				new NotifySummaryListener(this));

		taskOrderPref = (ListPreference) getPreferenceScreen().findPreference("taskOrder");
		if (taskOrderPref.getEntry().toString().equals(getResources().getString(R.string.PrefDefTitleAsc))) {
			taskOrderPref.setSummary(getResources().getString(R.string.PrefDefSortTitleAsc));
		} else if (taskOrderPref.getEntry().toString().equals(getResources().getString(R.string.PrefDefTitleDesc))) {
			taskOrderPref.setSummary(getResources().getString(R.string.PrefDefSortTitleDesc));
		} else if (taskOrderPref.getEntry().toString().equals(getResources().getString(R.string.PrefDefDateAsc))) {
			taskOrderPref.setSummary(getResources().getString(R.string.PrefDefSortDateAsc));
		} else if (taskOrderPref.getEntry().toString().equals(getResources().getString(R.string.PrefDefDateDesc))) {
			taskOrderPref.setSummary(getResources().getString(R.string.PrefDefSortDateDesc));
		}
		taskOrderPref.setOnPreferenceChangeListener(
				new DefaultSortSummaryListener(this));

		todayOrAllPref = (ListPreference) getPreferenceScreen().findPreference("todayOrAll");
		// Only the GTD filter disables task ordering, and every other recognised filter re-enables
		// it.
		if (todayOrAllPref.getEntry().toString().equals(getResources().getString(R.string.PrefToday))) {
			todayOrAllPref.setSummary(getResources().getString(R.string.PrefSort1));
			// Re-enable task sort order preference option.
			taskOrderPref.setEnabled(true);
			taskOrderPref.setSelectable(true);
		} else if (todayOrAllPref.getEntry().toString().equals(getResources().getString(R.string.TodayAndTomorrow))) {
			todayOrAllPref.setSummary(getResources().getString(R.string.PrefSort2));
			// Re-enable task sort order preference option.
			taskOrderPref.setEnabled(true);
			taskOrderPref.setSelectable(true);
		} else if (todayOrAllPref.getEntry().toString().equals(getResources().getString(R.string.Next7Days))) {
			todayOrAllPref.setSummary(getResources().getString(R.string.PrefSort3));
			// Re-enable task sort order preference option.
			taskOrderPref.setEnabled(true);
			taskOrderPref.setSelectable(true);
		} else if (todayOrAllPref.getEntry().toString().equals(getResources().getString(R.string.Month))) {
			todayOrAllPref.setSummary(getResources().getString(R.string.PrefSort4));
			// Re-enable task sort order preference option.
			taskOrderPref.setEnabled(true);
			taskOrderPref.setSelectable(true);
		} else if (todayOrAllPref.getEntry().toString().equals(getResources().getString(R.string.All))) {
			todayOrAllPref.setSummary(getResources().getString(R.string.PrefSort5));
			// Re-enable task sort order preference option.
			taskOrderPref.setEnabled(true);
			taskOrderPref.setSelectable(true);
		} else if (todayOrAllPref.getEntry().toString().equals(getResources().getString(R.string.GTD))) {
			todayOrAllPref.setSummary(getResources().getString(R.string.PrefSort6));
			// Disable task sort order preference option.
			taskOrderPref.setEnabled(false);
			taskOrderPref.setSelectable(false);
		}
		todayOrAllPref.setOnPreferenceChangeListener(
				new SortOptionChangeListener(this));

		finalDestinationPref = getPreferenceScreen().findPreference("finalDestination");
		SharedPreferences storedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		String finalDestName = storedPreferences.getString("finalDestination", "");
		// An empty name means no final destination is set. The coordinates are read as ints and
		// default to 0 when absent.
		if (!finalDestName.equals("")) {
			int finalDestLat = storedPreferences.getInt("finalDestLat", 0);
			int finalDestLng = storedPreferences.getInt("finalDestLng", 0);
			String geoPoint = taskDatabase.getStoredLocationName(finalDestLat, finalDestLng);         
			finalDestinationPref.setSummary(finalDestName + "\n" + geoPoint);
			finalDestinationPref.setEnabled(true);
			finalDestinationPref.setSelectable(true);
			finalDestinationPref.setOnPreferenceClickListener(
					new ClearFinalDestClickListener(this));
		} else {
			finalDestinationPref.setEnabled(false);
			finalDestinationPref.setSelectable(false);
		}

	} // onCreate method.

	final void clearFinalDestination() {
		final SharedPreferences settings = getSharedPreferences(getPackageName() + "_" 
	            + "preferences", Context.MODE_PRIVATE);
		final Editor editor = settings.edit();

		// "N/A" is the default so a missing key can be told apart. Both a missing and an empty
		// name skip the write. The name and both coordinates are removed together so they stay
		// consistent, and commit writes synchronously.
		String currentDest = settings.getString("finalDestination", "N/A");
		if (!currentDest.equals("") && !currentDest.equals("N/A")) {
			editor.remove("finalDestination");
			editor.remove("finalDestLat");
			editor.remove("finalDestLng");
			editor.commit();
		}
	}

	/**
	 * This hook is called when preferences menu created.
	 *
	 * @param menu Preferences menu created.
	 *
	 * @return {@code true} once created.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.settings_menu, menu);
		return true;
	}

	/**
	 * This hook is called whenever an item in the user preferences options menu is selected.
	 *
	 * @param item Selected item.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean isChecked = true;

		// The home button enabled by setDisplayHomeAsUpEnabled only finishes this activity.
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else if (item.getItemId() == R.id.settings_menu_video_help) {
			Intent intentHelp = new Intent(this, TodoMaprVideoHelp.class);
			// The "activity" extra is the literal "Google Tasks".
			intentHelp.putExtra("activity", "Google Tasks");
			startActivity(intentHelp);
		} else {
			isChecked = super.onOptionsItemSelected(item);
		}

		// Returns true for the two handled items. Any other item gets whatever the superclass
		// returns.
		return isChecked;
	}

	/**
	 * Standard operation performed when activity being destroyed. Closes the database.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Close out database when user is destroying screen.
		try {
			if (taskDatabase.isDatabaseOpen()) {
				taskDatabase.close();
			}
		} catch (SQLiteException sqle) {
		} catch (NullPointerException npe) {
		} catch (IllegalStateException ise) {
		}
	}

	/**
	 * This hook is called when the activity is resumed.
	 */
	@Override
	protected void onResume() {

		super.onResume();

		// Open database.
		try {
			// The check avoids a second open when onResume follows onCreate, which has already
			// opened the database.
			if (!taskDatabase.isDatabaseOpen()) {
				taskDatabase.openDatabase();
			}
		} catch (IllegalStateException ise) {
		}
	}

	/**
	 * Nothing happens when no account is found for the stored accountName, including when the key
	 * is missing. With invalidateFirst, accountManager.b receives accessResource.a() before that
	 * value is set to null, so the order of these two calls matters.
	 */
	void refreshAccessToken(final boolean invalidateFirst) {
		final SharedPreferences settings = getSharedPreferences(getPackageName() + "_" 
				+ "preferences", Context.MODE_PRIVATE);
		final String accountName = settings.getString("accountName", null);
		final Account account = accountManager.a(accountName);
		if (account != null) {
			if (invalidateFirst) {
				accountManager.b(accessResource.a());
				accessResource.a((String) null);
			}
			// Request a new authentication token.
			requestAuthToken(account);
		}
	}

	void requestAuthToken(final Account account) {
		// The token type requested is the literal "Manage your tasks". The result is handled by
		// AccountAuthCallback.
		accountManager.a.getAuthToken(account, "Manage your tasks", true, new AccountAuthCallback(this), null);
	}

	/**
	 * Only exceptions of type com.google.api.client.c.q are looked at. The status code is read
	 * before response.g() is called, and a failure of g() is ignored. A 401 leads to
	 * refreshAccessToken(true), and every other error is dropped.
	 */
	void handleSyncError(Exception errorException) {
		if (errorException instanceof com.google.api.client.c.q) {
			com.google.api.client.c.p response = ((com.google.api.client.c.q)errorException).a();
			int errorStatusCode = response.d();
			try {
				response.g();
			} catch (IOException io) {
			}
			if (errorStatusCode == 401) {
				refreshAccessToken(true);
			}
		}
	}

	/**
	 * The steps run in a fixed order: push local deletions, merge the fetched remote tasks, upload
	 * local tasks that were never synced, then drop local copies whose ids are gone remotely. The
	 * last step relies on newTaskIDs filled by the two steps before it. Only IOException is
	 * caught, and it goes to handleSyncError.
	 */
	void syncTasks() {
		try {

			try {
				if (!taskDatabase.isDatabaseOpen()) {
					taskDatabase.openDatabase();
				}
			} catch (SQLiteException e) {
			}

			// NOTA BENE: Locally deleted tasks are first deleted on the Google Tasks server.
			Cursor deletedCursor = taskDatabase.getDeletedTasks();
			// On an empty cursor, moveToFirst leaves isAfterLast true, so the loop body never
			// runs.
			try {
				deletedCursor.moveToFirst();
				while (!deletedCursor.isAfterLast()) {
					tasksService.i().b("@default", deletedCursor.getString(deletedCursor.getColumnIndexOrThrow("id"))).b();
					deletedCursor.moveToNext();
				}
			} finally {
				deletedCursor.close();
			}
			// Purging is reached only after every remote delete call returned, so an IOException
			// part way through keeps the local deleted rows for the next sync.
			taskDatabase.purgeDeletedTasks();

			// NOTA BENE: Second, ID's from imported tasks from Google Tasks server are compared with 
			// currently imported tasks. Last updated values are compared; newer data is used.
			final List<com.google.api.a.a.a.a> tasks = new ArrayList<com.google.api.a.a.a.a>();
			final List<String> newTaskIDs = new ArrayList<String>();
			final List<String> oldTaskIDs = new ArrayList<String>();

			// Last updated comparisons.
			final List<com.google.api.a.a.a.a> fetchedTasks = tasksService.i().a("@default").b().d();
			if (fetchedTasks != null) {
				tasks.addAll(fetchedTasks);
				Iterator<com.google.api.a.a.a.a> remoteTaskIterator = tasks.iterator();
				while (remoteTaskIterator.hasNext()) {
					com.google.api.a.a.a.a remoteTask = remoteTaskIterator.next();
					newTaskIDs.add(remoteTask.i());
					if (taskDatabase.hasTaskWithId(remoteTask.i())) {
						// A remote value greater than the stored one overwrites the local task,
						// and a smaller one pushes local edits. When the two are equal nothing
						// happens to this task.
						if (remoteTask.e().a() > taskDatabase.getUpdatedDateTimeById(
								remoteTask.i())) {
							// Remote task data was modified after last sync.
							// Reset sync flags of the local task.
							taskDatabase.resetSyncFlagsById(remoteTask.i());
							String gtaskId = remoteTask.i();
							String gTaskNote = remoteTask.f();
							String gtaskTitle = remoteTask.h();

							String gTaskStatus = remoteTask.d();
							int gTaskCompleted = 0;
							if (gTaskStatus.equals("completed")) {
								gTaskCompleted = 1;
							}
							// "1970-01-01 00:00" is the local marker for a task with no due date.
							// The "1970" check before upload depends on this exact year.
							String gTaskDay = "1970-01-01 00:00";
							// The due time is taken from the local task.
							com.google.api.client.e.o gTaskDateTime = remoteTask.g();
							if (gTaskDateTime != null) {
								// Only the text before the first "T" of the remote value is kept,
								// and the local value for the same id is appended after a space.
								gTaskDay = gTaskDateTime.toString().split("T")[0] + " " + 
							taskDatabase.getTimeDateById(remoteTask.i());
							}

							taskDatabase.updateTaskByGtaskId(gtaskId, gTaskDay, gTaskNote, gtaskTitle, gTaskCompleted);

							// Task was updated so recreate reminders if still valid.
							long rowId = taskDatabase.getTaskRowIdById(remoteTask.i());
							// The reminder is considered valid only if due time minus the lead is
							// still after now. For example, with due "2013-05-04 09:00" and a lead
							// of 15, the reminder falls at 08:45, and this is true only while
							// 08:45 is still in the future. The string must have the form
							// "yyyy-MM-dd HH:mm", or the parse throws.
							if (isReminderInFuture(gTaskDay, 15)) {
								int notificationId = taskDatabase.getNotificationId(rowId);
								// A notification id of 0 means none is assigned yet. A new one is
								// max plus one, so if the current max is 7 the new id is 8. The id
								// also serves as the alarm's request code, so every task needs its
								// own.
								if (notificationId == 0) {
									// Assign new notification.
									notificationId = taskDatabase.getMaxNotificationId() + 1;
								}
								taskDatabase.setNotificationId(notificationId, rowId);

								scheduleReminder(rowId);
							} else {
								int notificationId = taskDatabase.getNotificationId(rowId);
								// Reminder time has passed; remove task notification.
								AppSettings.cancelReminder(notificationId, rowId, taskDatabase, PreferencesActivity.this);
								taskDatabase.clearNotificationId(notificationId);
							}
						} else if (remoteTask.e().a() < taskDatabase.getUpdatedDateTimeById(
								remoteTask.i())) {
							// The local task data was modified after last sync.
							Cursor updatedTaskCursor = taskDatabase.getUpdatedTasks();
							if (updatedTaskCursor.getCount() > 0) {
								updatedTaskCursor.moveToFirst();
								while (!updatedTaskCursor.isAfterLast()) {
									long rowId = updatedTaskCursor.getLong(updatedTaskCursor.getColumnIndexOrThrow("_id"));
									com.google.api.a.a.a.a updatedTaskModel = tasksService.i().a("@default", taskDatabase.getTaskId(rowId)).b();
									updatedTaskModel.b(taskDatabase.getTaskTitle(rowId));

									String taskDate = taskDatabase.getTimeDate(rowId);
									String[] splitDate = taskDate.split(" ");
									String[] finalDate = splitDate[0].split("-");
									// Note: January equals 0.
									Date dueDate = new Date(Integer.parseInt(finalDate[0])-1900, Integer.parseInt(finalDate[1])-1, 
											Integer.parseInt(finalDate[2]), 12, 0); 
									com.google.api.client.e.o gDateTime = new com.google.api.client.e.o(dueDate, TimeZone.getDefault());
									if (!finalDate[0].contains("1970")) {
										updatedTaskModel.b(gDateTime);
									}
									updatedTaskModel.c(taskDatabase.getTaskDescription(rowId));

									// A completed local task is sent as "completed". Any other
									// task is sent as "needsAction".
									if (taskDatabase.isCompleted(rowId)) {
										updatedTaskModel.a("completed");
									} else {
										updatedTaskModel.a("needsAction");
										updatedTaskModel.a((com.google.api.client.e.o) null);
									}

									final com.google.api.a.a.a.a result = tasksService.i().a("@default", 
											taskDatabase.getTaskId(rowId), updatedTaskModel).b();
									updatedTaskCursor.moveToNext();
								}
								taskDatabase.resetAllSyncFlags();
							}
							updatedTaskCursor.close();
						}
					} else {
						// Insert new task into local database.
						String gtaskId = remoteTask.i();
						String gTaskNote = remoteTask.f();
						String gtaskTitle = remoteTask.h();

						String gTaskDueDate = "1970-01-01 00:00";
						com.google.api.client.e.o gTaskDateTime = remoteTask.g();
						if (gTaskDateTime != null) {
							String[] finalDate = gTaskDateTime.toString().split("T");
							// Imported tasks always get the time 00:00, whatever time the remote
							// value carried.
							gTaskDueDate = finalDate[0] + " " + "00:00";
						}
						if (gtaskTitle == null) {
							gtaskTitle = "";
						}

						// Tasks whose note is blank and tasks whose status is "completed" are not
						// inserted locally. In that case rowId stays 0.
						long rowId;
						// NOTA BENE: Tasks without notes and completed tasks are not imported.
						if (AppSettings.isBlank(gTaskNote) || 
								remoteTask.d().equalsIgnoreCase("completed")) {
							rowId = 0L;
						} else {
							rowId = taskDatabase.insertTaskWithType(gTaskDueDate, gTaskNote, gtaskTitle, "", "",
									15, 0, "", 0, 0, 0, 0, 1, gtaskId);
						}

						// Create notification if reminder is still valid and the task was stored.
						if (rowId > 0 && isReminderInFuture(gTaskDueDate, 15)) {
							int notificationId = taskDatabase.getNotificationId(rowId);
							if (notificationId == 0) {
								// Assign new notification.
								notificationId = taskDatabase.getMaxNotificationId() + 1;
							}
							taskDatabase.setNotificationId(notificationId, rowId);

							scheduleReminder(rowId);
						}
					}
				}
			}

			// Fetch unsynced local tasks and send them to Google Tasks as new entries.
			Cursor updatedTaskCursor30b = taskDatabase.getUnsyncedTasks();
			if (updatedTaskCursor30b.getCount() > 0) {
				updatedTaskCursor30b.moveToFirst();
				while (!updatedTaskCursor30b.isAfterLast()) {
					com.google.api.a.a.a.a task30bModel = new com.google.api.a.a.a.a();
					task30bModel.b(updatedTaskCursor30b.getString(updatedTaskCursor30b.getColumnIndexOrThrow(
							"title")));
					task30bModel.c(updatedTaskCursor30b.getString(updatedTaskCursor30b.getColumnIndexOrThrow(
							"description")));
					long rowId = updatedTaskCursor30b.getLong(updatedTaskCursor30b.getColumnIndexOrThrow("_id"));

					int isCompleted = updatedTaskCursor30b.getInt(updatedTaskCursor30b.getColumnIndexOrThrow(
							"completed"));
					// The status is set to "completed" only when the column holds 1.
					if (isCompleted == 1) {
						task30bModel.a("completed");
					}

					String taskDate = taskDatabase.getTimeDate(rowId);
					String[] splitDate = taskDate.split(" ");
					//Whole date time string i.e. date section.
					String[] finalDate = splitDate[0].split("-");
					// Note: January equals 0.
					Date dueDate = new Date(Integer.parseInt(finalDate[0])-1900, Integer.parseInt(finalDate[1])-1, 
							Integer.parseInt(finalDate[2]), 12, 0); 
					com.google.api.client.e.o gDateTime = new com.google.api.client.e.o(dueDate, TimeZone.getDefault());
					// Tasks without a due date keep no due date.
					if (!finalDate[0].contains("1970")) {
						task30bModel.b(gDateTime);
					}

					final com.google.api.a.a.a.a result = tasksService.i().a("@default", task30bModel).b();

					// NOTA BENE: TaskType field is set to 1 because this task is now exported to Google Tasks.
					// Yet, the ID field is set to the unique Google ID.
					taskDatabase.setTaskIdAndType(rowId, result.i(), 1);
					// Remember the ID so the task is not deleted locally below.
					newTaskIDs.add(result.i());
					updatedTaskCursor30b.moveToNext();
				}
			}
			updatedTaskCursor30b.close();

			// Check for any locally imported task entries that have been deleted from the cloud. If so, 
			// delete them locally.
			Cursor oldTasksCursor = taskDatabase.getTasksWithIdNotNull();
			if (oldTasksCursor.getCount() > 0) {
				oldTasksCursor.moveToFirst();
				while (!oldTasksCursor.isAfterLast()) {
					oldTaskIDs.add(taskDatabase.getTaskId(oldTasksCursor.getLong(oldTasksCursor.getColumnIndexOrThrow("_id"))));
					oldTasksCursor.moveToNext();
				}
				// After removeAll, oldTaskIDs holds only ids that are stored locally but were
				// neither in the fetched remote list nor just created remotely, and each of those
				// tasks is deleted locally. Adding uploaded ids to newTaskIDs is what keeps a
				// freshly exported task from being deleted here.
				oldTaskIDs.removeAll(newTaskIDs);
				Iterator<String> iterator = oldTaskIDs.iterator();
				while (iterator.hasNext()) {
					taskDatabase.deleteTaskById(iterator.next());
				}
			}
			oldTasksCursor.close();
		} catch (IOException e) {
			handleSyncError(e);
		}
	}

	/**
	 * This method schedules a task reminder.
	 *
	 * @param rowID Unique identifier for task.
	 */
	private void scheduleReminder(final long rowID) {
		// The stored value is parsed as "yyyy-MM-dd HH:mm". Month 1 becomes Calendar month 0, so
		// "05" means May.
		final Calendar calendar = Calendar.getInstance();

		final String dateTime = taskDatabase.getTimeDate(rowID);
		final int reminderMinutes = taskDatabase.getReminder(rowID);
		final String notificationTitle = taskDatabase.getTaskTitle(rowID);
		final String notificationLocation = taskDatabase.getTaskLocation(rowID);
		final int notificationtype = taskDatabase.getTaskNotification(rowID);
		final int notificationId = taskDatabase.getNotificationId(rowID);

		// Parse date and time.
		final String[] dateSplit = dateTime.split("-");
		final String[] timeSplit = dateSplit[2].split(" ");
		final String[] clockSplit = timeSplit[1].split(":");
		// Note: January equals 0.
		calendar.set(Integer.parseInt(dateSplit[0]), Integer.parseInt(dateSplit[1])-1, 
				Integer.parseInt(timeSplit[0]), Integer.parseInt(clockSplit[0]), Integer.parseInt(clockSplit[1]));
		// The alarm fires reminderMinutes before the stored time. For example, "2013-05-04 09:30"
		// with a reminder of 15 gives 09:15. RTC_WAKEUP wakes the device at that wall-clock time.
		calendar.add(Calendar.MINUTE, -reminderMinutes);

		// Notification intent.
		final Intent intent = new Intent(this, TodoMaprAlarmReceiver.class);
		intent.putExtra("title", notificationTitle);
		intent.putExtra("location", notificationLocation);
		intent.putExtra("notification", notificationtype);
		intent.putExtra("notificationId", notificationId);

		// The request code is the task's notification id. With FLAG_UPDATE_CURRENT, rescheduling
		// the same id updates the extras, and the set call replaces the earlier alarm instead of
		// adding a second one.
		final PendingIntent pendingIntent = PendingIntent.getBroadcast(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		final AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
	}

	/**
	 * This method determines if a reminder is valid or not.
	 *
	 * @param timeDate Reminder date and time.
	 *
	 * @param reminderTime Reminder time prior to task.
	 *
	 * @return {@code true} if right now precedes reminder time.
	 */
	private boolean isReminderInFuture(String timeDate, int reminderTime) {

		// Right now.
		Calendar rightNow = Calendar.getInstance();
		// Timeframe before reminder will be displayed.
		Calendar eventTime = Calendar.getInstance();

		// Parse date and time.
		String[] dateSplit = timeDate.split("-");
		// The following is an array containing the yyyy, followed by the MM and then by the dd date format's representation
		// in numerical format.
		// The following is an array containing the date first and then by its time.
		String[] timeSplit = dateSplit[2].split(" ");
		// The following is an array containing an hour as index 0 followed by a minute as index 1 in a 24 hour format.
		String[] clockSplit = timeSplit[1].split(":");
		// Set date and time for event.
		// Note: January equals 0.
		eventTime.set(Integer.parseInt(dateSplit[0]), Integer.parseInt(dateSplit[1])-1, 
				Integer.parseInt(timeSplit[0]), Integer.parseInt(clockSplit[0]), Integer.parseInt(clockSplit[1]));
		// Set reminder preceding time for alarm.
		eventTime.add(Calendar.MINUTE, -reminderTime);
		// Compare user-specified preceding reminder with current system time.
		return eventTime.compareTo(rightNow) == 1;
	}

} // PreferencesActivity class.
