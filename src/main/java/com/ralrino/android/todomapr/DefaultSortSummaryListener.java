/*
 * Fills in the summary of the settings screen's default task order preference. On each change the
 * new value picks one of four strings, which is set on the activity's taskOrderPref rather than on
 * the preference passed in. A value outside "1" to "4" leaves the summary as it was.
 */
package com.ralrino.android.todomapr;

import android.preference.Preference;

/**
 * Shows the chosen task order as the preference summary.
 */
class DefaultSortSummaryListener implements Preference.OnPreferenceChangeListener {

	private final PreferencesActivity activity;

	DefaultSortSummaryListener(PreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object value) {
		// "1" and "2" sort by title ascending and descending, "3" and "4" by date.
		if (value.toString().equals("1")) {
			activity.taskOrderPref.setSummary(activity.getResources().getString(R.string.PrefDefSortTitleAsc));
		}
		else if (value.toString().equals("2")) {
			activity.taskOrderPref.setSummary(activity.getResources().getString(R.string.PrefDefSortTitleDesc));
		}
		else if (value.toString().equals("3")) {
			activity.taskOrderPref.setSummary(activity.getResources().getString(R.string.PrefDefSortDateAsc));
		}
		else if (value.toString().equals("4")) {
			activity.taskOrderPref.setSummary(activity.getResources().getString(R.string.PrefDefSortDateDesc));
		}

		// Returning true lets the new value be saved even when no summary matched it.
		return true;
	}

}
