/*
 * Handles the FAQ button of the My Tasks help dialog: it zeroes userFailsHavingTrouble when an
 * editor is given, closes the dialog and opens the FAQ page with a VIEW intent.
 */
package com.ralrino.android.todomapr;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class MyTasksFaqListener implements View.OnClickListener
{
	final TodoMaprMyTasksActivity					activity;
	final android.content.SharedPreferences.Editor	editor;
	final HelpDialog								helpDialog;

	MyTasksFaqListener(TodoMaprMyTasksActivity myTasksActivity,
			android.content.SharedPreferences.Editor editor1, HelpDialog helpdialog)
	{
		activity = myTasksActivity;
		editor = editor1;
		helpDialog = helpdialog;
	}

	@Override
	public void onClick(View _v)
	{
		// Unlike MyPlacesFaqListener, which turns its help off, this only resets the counter.
		if (editor != null)
		{
			editor.putInt("userFailsHavingTrouble", 0);
			editor.commit();
		}
		helpDialog.dismiss();
		Uri faqUri = Uri.parse("http://www.taskmapsite.example/vanilla/categories/questions");
		activity.startActivity(new Intent("android.intent.action.VIEW", faqUri));
	}
}
