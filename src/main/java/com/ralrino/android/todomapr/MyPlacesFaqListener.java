/*
 * Handles the FAQ button of the help dialog that MyPlacesQueryTask.showResult builds. It marks the
 * My Places help as not to be shown again, removes its failure counter and commits. It then closes
 * the help dialog and opens the FAQ page through a VIEW intent started from the places screen.
 */
package com.ralrino.android.todomapr;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class MyPlacesFaqListener implements View.OnClickListener
{
	final MyPlacesQueryTask							task;
	final android.content.SharedPreferences.Editor	editor;
	final HelpDialog								helpDialog;

	MyPlacesFaqListener(MyPlacesQueryTask queryTask,
			android.content.SharedPreferences.Editor editor1, HelpDialog helpdialog)
	{
		task = queryTask;
		editor = editor1;
		helpDialog = helpdialog;
	}

	@Override
	public void onClick(View _v)
	{
		// A null editor skips only the preference write; the dialog still closes and the page
		// still opens.
		if (editor != null)
		{
			editor.putBoolean("dontshowagainMyPlaces", true);
			editor.remove("userFailsMyPlaces");
			editor.commit();
		}
		helpDialog.dismiss();
		Uri faqUri = Uri.parse("http://www.taskmapsite.example/vanilla/categories/questions");
		task.places.startActivity(new Intent("android.intent.action.VIEW", faqUri));
	}
}
