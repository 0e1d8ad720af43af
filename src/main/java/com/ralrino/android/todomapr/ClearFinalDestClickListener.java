package com.ralrino.android.todomapr;

import android.preference.Preference;
import android.widget.Toast;

/**
 * Clears the permanent final destination, in the preferences and in My Places, then disables the
 * item.
 */
class ClearFinalDestClickListener implements Preference.OnPreferenceClickListener {

	private final PreferencesActivity activity;

	ClearFinalDestClickListener(PreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		activity.clearFinalDestination();
		activity.taskDatabase.clearFinalDestination();
		Toast.makeText(activity, activity.getResources().getString(R.string.ClearedFinalDest), Toast.LENGTH_SHORT).show();
		preference.setSummary("");
		preference.setEnabled(false);
		preference.setSelectable(false);
		return true;
	}

}
