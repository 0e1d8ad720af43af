/*
 * Keeps the unit preference's summary on PreferencesActivity in step with the user's choice. Each
 * known value sets the summary to the Current label followed by that unit's string resource.
 */
package com.ralrino.android.todomapr;

import android.preference.Preference;

/**
 * Shows the chosen unit as "Current: <unit>" in the preference summary.
 */
class MileageUnitSummaryListener implements Preference.OnPreferenceChangeListener {

	private final PreferencesActivity activity;

	MileageUnitSummaryListener(PreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object value) {
		// "1" is miles and gallons, "2" miles and litres, "3" kilometres and litres.
		if (value.toString().equals("1")) {
			// For example, value "1" shows the Current label, then ": ", then the MileGallon
			// string.
			activity.unitPref.setSummary(activity.getResources().getString(R.string.Current) +
					": " + activity.getResources().getString(R.string.MileGallon));
		}
		else if (value.toString().equals("2")) {
			activity.unitPref.setSummary(activity.getResources().getString(R.string.Current) +
					": " + activity.getResources().getString(R.string.MileLiter));
		}
		else if (value.toString().equals("3")) {
			activity.unitPref.setSummary(activity.getResources().getString(R.string.Current) +
					": " + activity.getResources().getString(R.string.KilometerLiter));
		}

		// Returning true lets the new value be saved. A value other than "1", "2" or "3" is still
		// accepted, but the old summary stays.
		return true;
	}

}
