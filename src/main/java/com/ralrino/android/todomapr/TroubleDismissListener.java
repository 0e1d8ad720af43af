package com.ralrino.android.todomapr;

import android.content.SharedPreferences;
import android.view.View;

/**
 * Click handler that permanently turns off the having-trouble dialog. With a null editor nothing
 * is stored and the dialog only closes.
 */
class TroubleDismissListener implements View.OnClickListener {
  final Dashboard dashboard;
	final SharedPreferences.Editor editor;
	final HelpDialog dialog;
	
	TroubleDismissListener(Dashboard dashboard, SharedPreferences.Editor editor, HelpDialog dialog) {
		this.dashboard = dashboard;
		this.editor = editor;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// don't show the having-trouble dialog again
		if (editor != null) {
			editor.putBoolean("dontshowagainHavingTrouble", true);
			// remove key since we have seen the dialog and permanently disabled it
			editor.remove("userFailsHavingTrouble");
			// commit() writes synchronously, so the flag is on disk before the dialog goes away.
			editor.commit();
		}

		dialog.dismiss();
	}
}
