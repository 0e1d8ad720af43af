/*
 * Shows the chosen routing style in the preference summary as the Current label, a colon, and the
 * style name, for values 1 through 3. Other values leave the summary alone.
 */
package com.ralrino.android.todomapr;

import android.preference.Preference;

class RoutingStyleListener implements Preference.OnPreferenceChangeListener {

	private final PreferencesActivity activity;

	RoutingStyleListener(PreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object value) {
		// Example: a value of "2" produces the Current string, then ": ", then the Normal string.
		if (value.toString().equals("1")) {
			activity.drivingStylePref.setSummary(activity.getResources().getString(R.string.Current) +
					": " + activity.getResources().getString(R.string.Cautious));
		}
		else if (value.toString().equals("2")) {
			activity.drivingStylePref.setSummary(activity.getResources().getString(R.string.Current) +
					": " + activity.getResources().getString(R.string.Normal));
		}
		else if (value.toString().equals("3")) {
			activity.drivingStylePref.setSummary(activity.getResources().getString(R.string.Current) +
					": " + activity.getResources().getString(R.string.Aggressive));
		}

		// Returning true lets the preference save the new value.
		return true;
	}

}
