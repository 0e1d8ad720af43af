/*
 * Handles the opt-out text of the My Places help dialog by setting dontshowagainHavingTrouble,
 * removing userFailsHavingTrouble and closing the dialog. showResult checks that same flag before
 * it shows help, so once the flag is set the dialog stays hidden.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class MyPlacesHideHelpListener implements View.OnClickListener
{
	final MyPlacesQueryTask							task;
	final android.content.SharedPreferences.Editor	editor;
	final HelpDialog								helpDialog;

	MyPlacesHideHelpListener(MyPlacesQueryTask queryTask,
			android.content.SharedPreferences.Editor editor1, HelpDialog helpdialog)
	{
		task = queryTask;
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
