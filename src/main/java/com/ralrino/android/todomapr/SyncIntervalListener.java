/*
 * Reacts to a new sync interval choice in three steps. It updates the preference summary,
 * schedules an inexact repeating wakeup alarm that broadcasts a fixed action, and starts an
 * InitSyncTask at once. The values 1 to 5 map to 4 hours, 12 hours, 1 day, 3 days and 7 days. Each
 * branch repeats the same steps, and only the summary and the interval differ. Any other value
 * changes nothing but is still accepted.
 */
package com.ralrino.android.todomapr;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.Preference;

class SyncIntervalListener implements Preference.OnPreferenceChangeListener {

	/**
	 * Action of the broadcast Intent; the alarm is delivered to whichever receiver is registered
	 * for this action.
	 */
	private static final String TODO_MAPR_GOOGLE_TASKS_SYNC_RECEIVER =
			"com.ralrino.android.todomapr.receivers.TodoMaprGoogleTasksSyncReceiver";

	private final PreferencesActivity activity;

	SyncIntervalListener(PreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object value) {
		if (value.toString().equals("1")) {
			activity.syncIntervalPref.setSummary(
					activity.getResources().getString(R.string.Current) +
					": " + activity.getResources().getString(R.string.Pref4Hour));

			AlarmManager am=(AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
			Intent i=new Intent(TODO_MAPR_GOOGLE_TASKS_SYNC_RECEIVER);
			// Request code 0 with the same action yields an equal PendingIntent each time. Setting
			// an alarm with it therefore replaces any alarm this listener set earlier, rather than
			// adding a second one.
			PendingIntent pi=PendingIntent.getBroadcast(activity, 0, i, 0);
			// ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the
			// device. The first alarm fires one interval from now, and 14400000 ms is 4 × 60 × 60
			// × 1000, or 4 hours. Because the alarm is inexact, the system may shift delivery to
			// batch it with other alarms.
			am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime()+14400000L,
					14400000L, pi);

			// Syncs once right away instead of waiting for the first alarm.
			InitSyncTask initSync = new InitSyncTask(activity);
			initSync.execute(new String[0]);
		}
		else if (value.toString().equals("2")) {
			activity.syncIntervalPref.setSummary(
					activity.getResources().getString(R.string.Current) +
					": " + activity.getResources().getString(R.string.Pref12Hour));

			AlarmManager am=(AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
			Intent i=new Intent(TODO_MAPR_GOOGLE_TASKS_SYNC_RECEIVER);
			PendingIntent pi=PendingIntent.getBroadcast(activity, 0, i, 0);
			// The half-day and one-day branches use the AlarmManager interval constants rather
			// than raw millisecond counts.
			am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime()+AlarmManager.INTERVAL_HALF_DAY, 
					AlarmManager.INTERVAL_HALF_DAY, pi);

			InitSyncTask initSync = new InitSyncTask(activity);
			initSync.execute(new String[0]);
		}
		else if (value.toString().equals("3")) {
			activity.syncIntervalPref.setSummary(
					activity.getResources().getString(R.string.Current) +
					": " + activity.getResources().getString(R.string.Pref24Hour));

			AlarmManager am=(AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
			Intent i=new Intent(TODO_MAPR_GOOGLE_TASKS_SYNC_RECEIVER);
			PendingIntent pi=PendingIntent.getBroadcast(activity, 0, i, 0);
			am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime()+AlarmManager.INTERVAL_DAY, 
					AlarmManager.INTERVAL_DAY, pi);

			InitSyncTask initSync = new InitSyncTask(activity);
			initSync.execute(new String[0]);
		}
		else if (value.toString().equals("4")) {
			activity.syncIntervalPref.setSummary(
					activity.getResources().getString(R.string.Current) +
					": " + activity.getResources().getString(R.string.Pref3Day));

			AlarmManager am=(AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
			Intent i=new Intent(TODO_MAPR_GOOGLE_TASKS_SYNC_RECEIVER);
			PendingIntent pi=PendingIntent.getBroadcast(activity, 0, i, 0);
			// 259200000 ms is 3 × 24 × 60 × 60 × 1000, or three days.
			am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime()+259200000L,
					259200000L, pi);

			InitSyncTask initSync = new InitSyncTask(activity);
			initSync.execute(new String[0]);
		}
		else if (value.toString().equals("5")) {
			activity.syncIntervalPref.setSummary(
					activity.getResources().getString(R.string.Current) +
					": " + activity.getResources().getString(R.string.Pref7Day));

			AlarmManager am=(AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
			Intent i=new Intent(TODO_MAPR_GOOGLE_TASKS_SYNC_RECEIVER);
			PendingIntent pi=PendingIntent.getBroadcast(activity, 0, i, 0);
			// 604800000 ms is 7 × 86400000, or seven days.
			am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime()+604800000L,
					604800000L, pi);

			InitSyncTask initSync = new InitSyncTask(activity);
			initSync.execute(new String[0]);
		}

		// Returning true stores the chosen value even when it matched no branch, in which case no
		// alarm or sync is started.
		return true;
	}

}
