package com.ralrino.android.todomapr;

import android.content.Intent;
import android.preference.Preference;

/**
 * Opens the video tutorials screen; with no "activity" extra it is not limited to one screen's videos.
 */
class OpenVideoHelpClickListener implements Preference.OnPreferenceClickListener {

	private final PreferencesActivity activity;

	OpenVideoHelpClickListener(PreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		activity.startActivity(new Intent(activity, TodoMaprVideoHelp.class));
		return true;
	}

}
