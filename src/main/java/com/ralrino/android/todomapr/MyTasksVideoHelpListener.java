package com.ralrino.android.todomapr;

import android.content.Intent;
import android.view.View;

class MyTasksVideoHelpListener implements View.OnClickListener
{
	final TodoMaprMyTasksActivity					activity;
	final android.content.SharedPreferences.Editor	editor;
	final HelpDialog								helpDialog;

	MyTasksVideoHelpListener(TodoMaprMyTasksActivity myTasksActivity,
			android.content.SharedPreferences.Editor editor1, HelpDialog helpdialog)
	{
		activity = myTasksActivity;
		editor = editor1;
		helpDialog = helpdialog;
	}

	/**
	 * Resets userFailsHavingTrouble so the count starts over, then opens video help labelled My
	 * Tasks through the activity extra.
	 */
	@Override
	public void onClick(View _v)
	{
		if (editor != null)
		{
			editor.putInt("userFailsHavingTrouble", 0);
			editor.commit();
		}
		helpDialog.dismiss();
		Intent intent = new Intent(activity, TodoMaprVideoHelp.class);
		intent.putExtra("activity", "My Tasks");
		activity.startActivity(intent);
	}
}
