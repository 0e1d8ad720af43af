package com.ralrino.android.todomapr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

class PlacesHelpVideoListener implements View.OnClickListener
{
	final PlacesLookupTask task;
	final SharedPreferences.Editor editor;
	final HelpDialog helpDialog;

	PlacesHelpVideoListener(PlacesLookupTask task, SharedPreferences.Editor editor, HelpDialog helpDialog)
	{
		this.task = task;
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
		
		// No activity extra is added here, unlike HelpVideoPromptListener.
		Intent videoIntent = new Intent(this.task.dashboard, TodoMaprVideoHelp.class);
		this.task.dashboard.startActivity(videoIntent);
		}				
}
