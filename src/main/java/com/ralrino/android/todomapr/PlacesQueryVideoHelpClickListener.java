package com.ralrino.android.todomapr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

/**
 * Help-dialog button that resets the failure counter to 0, closes the dialog, and opens video help
 * with "Add Task" as the calling screen.
 */
class PlacesQueryVideoHelpClickListener implements android.view.View.OnClickListener {

	PlacesQueryVideoHelpClickListener(PlacesQueryTask query, SharedPreferences.Editor orderEditor, HelpDialog helpDialog) {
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
		// With a null editor the counter is left unchanged, but the dialog still closes.
		if (editor!=null) {
			editor.putInt("userFailsHavingTrouble", 0);
			editor.commit();
		}
		dialog.dismiss();
		Intent i = new Intent(queryTask.activity, TodoMaprVideoHelp.class);
		i.putExtra("activity","Add Task");
		queryTask.activity.startActivity(i);	
	}

};
