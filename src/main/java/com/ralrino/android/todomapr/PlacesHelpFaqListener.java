/*
 * Click handler that PlacesLookupTask.handleQueryResult sets on the help dialog's FAQ button. It
 * zeroes userFailsHavingTrouble, closes the dialog and opens the forum FAQ page with an
 * ACTION_VIEW intent started from the task's dashboard.
 */
package com.ralrino.android.todomapr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

class PlacesHelpFaqListener implements View.OnClickListener
{
	final PlacesLookupTask task;
	final SharedPreferences.Editor editor;
	final HelpDialog helpDialog;

	PlacesHelpFaqListener(PlacesLookupTask task, SharedPreferences.Editor editor, HelpDialog helpDialog)
	{
		this.task = task;
		this.editor = editor;
		this.helpDialog = helpDialog;
	}
	
	@Override
	public void onClick(View v) 
	{
		// A null editor skips the reset, but the dialog still closes and the page still opens.
		if (editor != null) 
		{
			editor.putInt("userFailsHavingTrouble", 0);
			editor.commit();
		}
		this.helpDialog.dismiss();
		
		//launch the web browser with to show the FAQ on the forum
		Uri faqUri = Uri.parse("http://www.helpforum.example/vanilla/categories/questions");
		Intent forumFAQIntent = new Intent(Intent.ACTION_VIEW, faqUri);
		this.task.dashboard.startActivity(forumFAQIntent);
		}	
}
