/*
 * Click handler that zeroes the stored trouble-failure count, closes the help dialog and starts
 * the video help screen from the dashboard.
 */
package com.ralrino.android.todomapr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

class TroubleVideoHelpListener implements View.OnClickListener {
  final Dashboard dashboard;
	final SharedPreferences.Editor editor;
	final HelpDialog dialog;
	
	TroubleVideoHelpListener(Dashboard dashboard, SharedPreferences.Editor editor, HelpDialog dialog)	{
		this.dashboard = dashboard;
		this.editor = editor;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {

		// reset to zero until user runs into error again
		if (editor != null) {
			editor.putInt("userFailsHavingTrouble", 0);
			editor.commit();
		}
		
  	dialog.dismiss();
  	Intent i = new Intent(dashboard, TodoMaprVideoHelp.class);
    // Passes the string "Dashboard" under the key "activity" for the started screen to read.
    i.putExtra("activity", "Dashboard");
    dashboard.startActivity(i);
	}
}
