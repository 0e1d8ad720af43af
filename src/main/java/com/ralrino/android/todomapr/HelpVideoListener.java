/*
 * Resets the stored failure count, closes the help dialog and starts the in-app video help screen
 * for the places activity.
 */
package com.ralrino.android.todomapr;

import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Play a video tutorial
 *
 */
class HelpVideoListener implements OnClickListener {
	final TodoMaprMyPlaces places;
	final Editor editor;
	final HelpDialog dialog;

	HelpVideoListener(TodoMaprMyPlaces placesActivity, Editor prefsEditor, HelpDialog helpDialog) {
		places=placesActivity;
		editor=prefsEditor;
		dialog=helpDialog;
	}

	@Override
	public void onClick(View v) {
		// A null editor skips the reset; the dialog still closes and the video screen still
		// starts.
		if (editor!=null) {
			editor.putInt("userFailsHavingTrouble", 0);
			editor.commit();
		}
		dialog.dismiss();
		Intent helpIntent=new Intent(places, TodoMaprVideoHelp.class);
		// The extra passes the calling screen's name under the key "activity".
		helpIntent.putExtra("activity", "My Places");
		places.startActivity(helpIntent);
	}
}
