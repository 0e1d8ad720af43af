package com.ralrino.android.todomapr;

import android.content.Intent;
import android.view.View;

class MyPlacesVideoHelpListener implements View.OnClickListener
{
	final MyPlacesQueryTask							task;
	final android.content.SharedPreferences.Editor	editor;
	final HelpDialog								helpDialog;

	MyPlacesVideoHelpListener(MyPlacesQueryTask queryTask,
			android.content.SharedPreferences.Editor editor1, HelpDialog helpdialog)
	{
		task = queryTask;
		editor = editor1;
		helpDialog = helpdialog;
	}

	@Override
	public void onClick(View _v)
	{
		// With the counter back at 0, showResult offers help again only after three new counted
		// failures.
		if (editor != null)
		{
			editor.putInt("userFailsMyPlaces", 0);
			editor.commit();
		}
		helpDialog.dismiss();
		Intent intent = new Intent(task.places, TodoMaprVideoHelp.class);
		intent.putExtra("activity", "My Places");
		task.places.startActivity(intent);
	}
}
