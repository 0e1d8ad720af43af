package com.ralrino.android.todomapr;

import android.content.SharedPreferences;
import android.view.View;

/**
 * "Remind me later" button of the "Rate Us" dialog: starts the launch count and the first-launch
 * date over, so AppRater asks again after the same number of launches and days.
 */
final class ResetRatingClickListener implements View.OnClickListener {

	final SharedPreferences.Editor prefsEditor;
	final RateUsDialog dialog;

	ResetRatingClickListener(SharedPreferences.Editor prefsEditor, RateUsDialog dialog) {
		this.prefsEditor = prefsEditor;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.dismiss();
		prefsEditor.putLong("launch_count", 0);
		prefsEditor.putLong("date_firstlaunch", 0);
		prefsEditor.commit();
	}
}
