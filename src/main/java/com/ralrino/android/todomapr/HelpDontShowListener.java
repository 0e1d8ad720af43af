/*
 * Click handler that turns off the having-trouble help for good: it sets
 * dontshowagainHavingTrouble, drops the userFailsHavingTrouble count and dismisses the help
 * dialog.
 */
package com.ralrino.android.todomapr;

import android.content.SharedPreferences;
import android.view.View;

/**
 * The user clicked the Disable Help link in the Help Prompt dialog
 *
 */
class HelpDontShowListener implements View.OnClickListener
{
	final Dashboard dashboard;
	final SharedPreferences.Editor editor;
	final HelpDialog helpDialog;

	HelpDontShowListener(Dashboard dashboard, SharedPreferences.Editor editor, HelpDialog helpDialog)
	{
		this.dashboard = dashboard;
		this.editor = editor;
		this.helpDialog = helpDialog;
	}
	@Override
	public void onClick(View v) 
	{
		// With a null editor nothing is saved, yet the dialog still closes.
		if (editor != null)
		{
			editor.putBoolean("dontshowagainHavingTrouble", true);
			editor.remove("userFailsHavingTrouble");
			editor.commit();
		}
		
		this.helpDialog.dismiss();
	}				
}
