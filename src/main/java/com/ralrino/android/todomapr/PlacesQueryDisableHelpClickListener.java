/*
 * Handles the help dialog's opt-out text. It stores dontshowagainHavingTrouble as true and removes
 * the userFailsHavingTrouble counter, so PlacesQueryTask stops counting failures and skips the
 * dialog while the flag stays set. It then dismisses the dialog.
 */
package com.ralrino.android.todomapr;

import android.content.SharedPreferences;
import android.view.View;

class PlacesQueryDisableHelpClickListener implements android.view.View.OnClickListener {

	PlacesQueryDisableHelpClickListener(PlacesQueryTask query, SharedPreferences.Editor orderEditor, HelpDialog helpDialog) {
        // constructor

		queryTask = query;
		editor = orderEditor;
		dialog = helpDialog;
    }

	final PlacesQueryTask queryTask;
	final HelpDialog dialog;
	final SharedPreferences.Editor editor;
	
	@Override
	public void onClick(View v) { 
		if (editor!=null) {
			editor.putBoolean("dontshowagainHavingTrouble", true);
			editor.remove("userFailsTrouble");
			editor.commit();
		}
		dialog.dismiss();
	}
};
