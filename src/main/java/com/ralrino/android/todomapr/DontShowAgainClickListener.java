/*
 * Sets dontshowagainHavingTrouble to true and removes userFailsHavingTrouble with a synchronous
 * commit, then closes the help dialog whether or not an editor was supplied.
 */
package com.ralrino.android.todomapr;

import android.content.SharedPreferences;
import android.view.View;

class DontShowAgainClickListener implements android.view.View.OnClickListener {
	
	private TodoMaprNewActivity activity;
	private HelpDialog dialog;
	private SharedPreferences.Editor editor;

	DontShowAgainClickListener(TodoMaprNewActivity activity, SharedPreferences.Editor editor, HelpDialog dialog) {
		this.activity = activity;
		this.editor = editor;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		if (editor != null) {
			editor.putBoolean("dontshowagainHavingTrouble", true);
			editor.remove("userFailsHavingTrouble");
			editor.commit();
		}
		dialog.dismiss();
	}
	
}
