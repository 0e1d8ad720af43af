/*
 * Preference click handler that starts a view intent for the privacy page held in URL.
 */
package com.ralrino.android.todomapr;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

/**
 * Opens the app's privacy policy in a browser.
 */
class PrivacyPolicyClickListener implements Preference.OnPreferenceClickListener {

	private static final String URL = "http://www.taskmapsite.example/privacy";

	private final PreferencesActivity activity;

	PrivacyPolicyClickListener(PreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Any app that handles ACTION_VIEW may open the address. Returning true marks the click as
		// handled.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URL)));
		return true;
	}

}
