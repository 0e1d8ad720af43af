/*
 * Keeps the notification preference's summary on PreferencesActivity in step with the user's
 * choice. Each known value maps to its own string resource.
 */
package com.ralrino.android.todomapr;

import android.preference.Preference;

/**
 * Shows the chosen notification type as the preference summary.
 */
class NotifySummaryListener implements Preference.OnPreferenceChangeListener {

	private final PreferencesActivity activity;

	NotifySummaryListener(PreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object value) {
		// "1" is audible, "2" vibrate, "3" silent.
		if (value.toString().equals("1")) {
			activity.taskNotificationPref.setSummary(activity.getResources().getString(R.string.prefNotify1));
		}
		else if (value.toString().equals("2")) {
			activity.taskNotificationPref.setSummary(activity.getResources().getString(R.string.prefNotify2));
		}
		else if (value.toString().equals("3")) {
			activity.taskNotificationPref.setSummary(activity.getResources().getString(R.string.prefNotify3));
		}

		// Returning true lets the new value be saved. A value other than "1", "2" or "3" keeps the
		// old summary.
		return true;
	}

}
