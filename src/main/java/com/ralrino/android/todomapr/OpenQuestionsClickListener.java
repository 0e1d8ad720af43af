/*
 * Preference click handler that starts a view intent for the questions page held in URL.
 */
package com.ralrino.android.todomapr;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

/**
 * Opens the frequently asked questions in a browser.
 */
class OpenQuestionsClickListener implements Preference.OnPreferenceClickListener {

	private static final String URL = "http://www.taskmapsite.example/vanilla/categories/questions";

	private final PreferencesActivity activity;

	OpenQuestionsClickListener(PreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// The parsed address goes to whatever app handles ACTION_VIEW. Returning true marks the
		// click as handled.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URL)));
		return true;
	}

}
