/*
 * Click handler that permanently turns off the having-trouble prompt, then closes the help dialog.
 */
package com.ralrino.android.todomapr;

import android.content.SharedPreferences;
import android.view.View;

class TroubleDismissOnlyListener implements android.view.View.OnClickListener {
	final Dashboard dashboard;
	final SharedPreferences.Editor editor;
	final HelpDialog dialog;
	
	TroubleDismissOnlyListener(Dashboard dashboard, SharedPreferences.Editor editor, HelpDialog dialog) {
		this.dashboard = dashboard;
		this.editor = editor;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {

		// A null editor skips saving, so the dialog still closes but the prompt can come back
		// later.
		if (editor != null) {
			editor.putBoolean("dontshowagainHavingTrouble", true);
			editor.remove("userFailsHavingTrouble");
			editor.commit();
		}

		dialog.dismiss();
	}
}
