/*
 * Resets the stored failure count, closes the help dialog and opens the help forum page in
 * whatever app handles ACTION_VIEW for a web address.
 */
package com.ralrino.android.todomapr;

import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Go to the forums to ask questions or search for help
 *
 */
class HelpForumListener implements OnClickListener {
	final TodoMaprMyPlaces places;
	final Editor editor;
	final HelpDialog dialog;

	HelpForumListener(TodoMaprMyPlaces placesActivity, Editor prefsEditor, HelpDialog helpDialog) {
		places=placesActivity;
		editor=prefsEditor;
		dialog=helpDialog;
	}

	@Override
	public void onClick(View v) {
		// A null editor skips the reset; the dialog still closes and the page still opens.
		if (editor!=null) {
			editor.putInt("userFailsHavingTrouble", 0);
			editor.commit();
		}
		dialog.dismiss();
		Uri helpUri = Uri.parse("http://www.forum.example/vanilla/categories/questions");
		Intent helpIntent=new Intent(Intent.ACTION_VIEW, helpUri);
		// startActivity throws ActivityNotFoundException when no installed app can view the URI.
		places.startActivity(helpIntent);
	}
}
