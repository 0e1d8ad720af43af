/*
 * Keeps the destination-count preference's summary in step with a newly chosen value by mapping
 * each known value string to its own string resource. The values 2, 3, 5, 7, 11, 13, 17 and 19
 * each have a summary. Any other value leaves the summary unchanged.
 */
package com.ralrino.android.todomapr;

import android.preference.Preference;

class DestinationCountListener implements Preference.OnPreferenceChangeListener {

	private final PreferencesActivity activity;

	DestinationCountListener(PreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object value) {
		// The new value is compared through toString(), so any object whose text matches works
		// here. A null value would throw.
		if (value.toString().equals("2")) {
			activity.numLocationsPref.setSummary(activity.getResources()
					.getString(R.string.PrefNumDest2));
		}
		else if (value.toString().equals("3")) {
			activity.numLocationsPref.setSummary(activity.getResources()
					.getString(R.string.PrefNumDest3));
		}
		else if (value.toString().equals("5")) {
			activity.numLocationsPref.setSummary(activity.getResources()
					.getString(R.string.PrefNumDest5));
		}
		else if (value.toString().equals("7")) {
			activity.numLocationsPref.setSummary(activity.getResources()
					.getString(R.string.PrefNumDest7));
		}
		else if (value.toString().equals("11")) {
			activity.numLocationsPref.setSummary(activity.getResources()
					.getString(R.string.PrefNumDest11));
		}
		else if (value.toString().equals("13")) {
			activity.numLocationsPref.setSummary(activity.getResources()
					.getString(R.string.PrefNumDest13));
		}
		else if (value.toString().equals("17")) {
			activity.numLocationsPref.setSummary(activity.getResources()
					.getString(R.string.PrefNumDest17));
		}
		else if (value.toString().equals("19")) {
			activity.numLocationsPref.setSummary(activity.getResources()
					.getString(R.string.PrefNumDest19));
		}

		// Returning true lets the new value be saved even when no summary matched.
		return true;
	}

}
