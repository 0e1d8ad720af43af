/*
 * Sets a shared preference so the trouble help dialog is not offered again, drops the stored
 * failure count, then closes the dialog.
 */
package com.ralrino.android.todomapr;

import android.content.SharedPreferences.Editor;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Won't show this dialog again
 *
 */
class DontShowAgainListener implements OnClickListener {
	final TodoMaprMyPlaces places;
	final Editor editor;
	final HelpDialog dialog;

	DontShowAgainListener(TodoMaprMyPlaces placesActivity, Editor prefsEditor, HelpDialog helpDialog) {
		places=placesActivity;
		editor=prefsEditor;
		dialog=helpDialog;
	}

	@Override
	public void onClick(View v) {
		// With no editor the preferences are left as they are, but the dialog still closes.
		if (editor!=null) {
			editor.putBoolean("dontshowagainHavingTrouble", true);
			editor.remove("userFailsHavingTrouble");
			// commit saves both changes together and returns only after they are written.
			editor.commit();
		}
		dialog.dismiss();
	}
}
