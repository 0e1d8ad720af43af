/*
 * Handles the opt-out text of the My Tasks help dialog: with an editor, it sets
 * dontshowagainHavingTrouble, removes userFailsHavingTrouble and commits. It closes the dialog
 * even when the editor is null.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class MyTasksHideHelpListener implements View.OnClickListener
{
	final TodoMaprMyTasksActivity					activity;
	final android.content.SharedPreferences.Editor	editor;
	final HelpDialog								helpDialog;

	MyTasksHideHelpListener(TodoMaprMyTasksActivity myTasksActivity,
			android.content.SharedPreferences.Editor editor1, HelpDialog helpdialog)
	{
		activity = myTasksActivity;
		editor = editor1;
		helpDialog = helpdialog;
	}

	@Override
	public void onClick(View _v)
	{
		if (editor != null)
		{
			editor.putBoolean("dontshowagainHavingTrouble", true);
			editor.remove("userFailsHavingTrouble");
			editor.commit();
		}
		helpDialog.dismiss();
	}
}
