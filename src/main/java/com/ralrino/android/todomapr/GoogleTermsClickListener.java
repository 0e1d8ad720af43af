/*
 * A settings item that, when tapped, sends a view intent for a fixed maps terms page. The system
 * hands it to an app that opens web links.
 */
package com.ralrino.android.todomapr;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

/**
 * Opens Google's maps terms of service in a browser.
 */
class GoogleTermsClickListener implements Preference.OnPreferenceClickListener {

	private static final String URL = "http://maps.google.com/help/terms_maps.html";

	private final PreferencesActivity activity;

	GoogleTermsClickListener(PreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URL)));
		// Returning true reports the click as handled.
		return true;
	}

}
