/*
 * When the preference is clicked, opens the system chooser to share a fixed plain-text
 * recommendation with a subject line. It returns true to mark the click as handled.
 */
package com.ralrino.android.todomapr;

import android.content.Intent;
import android.preference.Preference;

class ShareClickListener implements Preference.OnPreferenceClickListener {

	private final PreferencesActivity activity;

	ShareClickListener(PreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		Intent intentShare = new Intent(android.content.Intent.ACTION_SEND);
		intentShare.setType("text/plain");
		intentShare.putExtra(android.content.Intent.EXTRA_SUBJECT, "To Do Mapr");
		intentShare.putExtra(android.content.Intent.EXTRA_TEXT,
				"To Do Mapr has made me so much more efficient. Please "
						+ "download To Do Mapr from Google Play (formerly Android Market) today!");
		// createChooser shows the app picker every time, even if the user has set a default app
		// for ACTION_SEND.
		activity.startActivity(Intent.
				createChooser(intentShare, activity.getResources().getString(R.string.ShareVia)));
		return true;
	}

}
