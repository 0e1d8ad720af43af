package com.ralrino.android.todomapr;

import android.content.SharedPreferences;
import android.preference.Preference;

/**
 * Stores the account chosen for Google Tasks sync ("1" is Disabled, "2" the device account) as
 * "accountName", and makes the sync interval choosable only while an account is set.
 */
class SyncAccountChangeListener implements Preference.OnPreferenceChangeListener {

	private final PreferencesActivity activity;

	private final String[] accountNames;

	private final SharedPreferences.Editor editor;

	SyncAccountChangeListener(PreferencesActivity activity, String[] accountNames, SharedPreferences.Editor editor) {
		this.activity = activity;
		this.accountNames = accountNames;
		this.editor = editor;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object value) {
		boolean syncEnabled = value.toString().equals("2");
		String accountName = syncEnabled ? accountNames[1] : accountNames[0];
		editor.putString("accountName", accountName);
		editor.commit();
		activity.accountsPref.setSummary(activity.getResources().getString(R.string.Current) + ": " + accountName);
		activity.syncIntervalPref.setSelectable(syncEnabled);
		activity.syncIntervalPref.setEnabled(syncEnabled);
		return true;
	}

}
