package com.ralrino.android.todomapr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

/**
 * The user clicked the Help Videos link in the Help Prompt dialog
 *
 */
class HelpVideoPromptListener implements View.OnClickListener
{
	final Dashboard dashboard;
	final SharedPreferences.Editor editor;
	final HelpDialog helpDialog;

	HelpVideoPromptListener(Dashboard dashboard, SharedPreferences.Editor editor, HelpDialog helpDialog)
	{
		this.dashboard = dashboard;
		this.editor = editor;
		this.helpDialog = helpDialog;
	}
	
	@Override
	public void onClick(View v) 
	{
		if (editor != null)
		{
			editor.putInt("userFailsHavingTrouble", 0);
			editor.commit();
		}
		
		this.helpDialog.dismiss();
		
		// launch the videos class
		Intent videoIntent = new Intent(this.dashboard, TodoMaprVideoHelp.class);
		// Tags the launch with its source screen; PlacesHelpVideoListener starts the same activity
		// without this extra.
		videoIntent.putExtra("activity", "Dashboard");
		this.dashboard.startActivity(videoIntent);
	}			
}
