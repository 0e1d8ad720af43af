/*
 * Preference click handler that starts a view intent for the website address held in URL.
 */
package com.ralrino.android.todomapr;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

/**
 * Opens the app's website in a browser.
 */
class OpenWebsiteClickListener implements Preference.OnPreferenceClickListener {

	private static final String URL = "http://www.taskmapsite.example";

	private final PreferencesActivity activity;

	OpenWebsiteClickListener(PreferencesActivity activity) {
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
