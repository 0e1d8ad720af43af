/*
 * Disables the help prompt: it sets dontshowagainHavingTrouble and removes the failure count, so
 * the lookup task's final check no longer shows help, then closes the dialog even when editor is
 * null.
 */
package com.ralrino.android.todomapr;

import android.content.SharedPreferences;
import android.view.View;

class DismissHelpClickListener implements android.view.View.OnClickListener {
	
	private SharedPreferences.Editor editor;
	private HelpDialog dialog;
	private LocationLookupTask task;
	
	DismissHelpClickListener(LocationLookupTask task, SharedPreferences.Editor editor, HelpDialog dialog) {
		this.task = task;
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
