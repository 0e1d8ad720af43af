package com.ralrino.android.todomapr;

import android.preference.Preference;

/**
 * Shows the chosen default filter as the preference summary. The GTD filter ("6") has its own
 * order, so it disables the task order preference; every other filter enables it.
 */
class SortOptionChangeListener implements Preference.OnPreferenceChangeListener {

	private final PreferencesActivity activity;

	SortOptionChangeListener(PreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object value) {
		// "1" today, "2" today and tomorrow, "3" next 7 days, "4" month, "5" all, "6" GTD.
		String[] summaries = {
				activity.getResources().getString(R.string.PrefSort1),
				activity.getResources().getString(R.string.PrefSort2),
				activity.getResources().getString(R.string.PrefSort3),
				activity.getResources().getString(R.string.PrefSort4),
				activity.getResources().getString(R.string.PrefSort5),
				activity.getResources().getString(R.string.PrefSort6)};
		String[] values = {"1", "2", "3", "4", "5", "6"};
		for (int i = 0; i < values.length; i++) {
			if (value.toString().equals(values[i])) {
				activity.todayOrAllPref.setSummary(summaries[i]);
				boolean ordered = !values[i].equals("6");
				activity.taskOrderPref.setEnabled(ordered);
				activity.taskOrderPref.setSelectable(ordered);
			}
		}

		return true;
	}

}
