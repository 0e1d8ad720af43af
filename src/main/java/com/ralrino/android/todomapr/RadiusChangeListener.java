/*
 * Updates the radius preference's summary when its value changes, mapping the values 1 through 5
 * onto five radius summary strings. Any other value leaves the summary as it was.
 */
package com.ralrino.android.todomapr;

import android.preference.Preference;

class RadiusChangeListener implements Preference.OnPreferenceChangeListener {

	private final PreferencesActivity activity;

	RadiusChangeListener(PreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object value) {
		// Example: a value of "3" selects the PrefRadius25 string.
		if (value.toString().equals("1")) {
			activity.numRadiusPref.setSummary(activity.getResources()
					.getString(R.string.PrefRadius5));
		}
		else if (value.toString().equals("2")) {
			activity.numRadiusPref.setSummary(activity.getResources()
					.getString(R.string.PrefRadius15));
		}
		else if (value.toString().equals("3")) {
			activity.numRadiusPref.setSummary(activity.getResources()
					.getString(R.string.PrefRadius25));
		}
		else if (value.toString().equals("4")) {
			activity.numRadiusPref.setSummary(activity.getResources()
					.getString(R.string.PrefRadius50));
		}
		else if (value.toString().equals("5")) {
			activity.numRadiusPref.setSummary(activity.getResources()
					.getString(R.string.PrefRadius100));
		}

		// The change is always accepted, so the new value is stored whether or not a summary was
		// found.
		return true;
	}

}
