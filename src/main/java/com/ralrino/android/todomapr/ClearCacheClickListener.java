package com.ralrino.android.todomapr;

import android.preference.Preference;

/**
 * Empties the autocomplete cache of typed locations, then disables the item as there is nothing
 * left to clear.
 */
class ClearCacheClickListener implements Preference.OnPreferenceClickListener {

	private final PreferencesActivity activity;

	ClearCacheClickListener(PreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		activity.taskDatabase.clearLocations();
		preference.setEnabled(false);
		preference.setSelectable(false);
		return true;
	}

}
