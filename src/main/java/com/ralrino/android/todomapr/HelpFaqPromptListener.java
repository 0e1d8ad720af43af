package com.ralrino.android.todomapr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

/**
 * The user clicked the FAQ link in the Help prompt dialog
 *
 */
class HelpFaqPromptListener implements View.OnClickListener
{
	final Dashboard dashboard;
	final SharedPreferences.Editor editor;
	final HelpDialog helpDialog;

	HelpFaqPromptListener(Dashboard dashboard, SharedPreferences.Editor editor, HelpDialog helpDialog)
	{
		this.dashboard = dashboard;
		this.editor = editor;
		this.helpDialog = helpDialog;
	}
	
	/**
	 * Resets the trouble counter like the video link does. A null editor skips only the reset; the
	 * dialog still closes and the browser still opens.
	 */
	@Override
	public void onClick(View v) 
	{
		if (editor != null)
		{
			editor.putInt("userFailsHavingTrouble", 0);
			editor.commit();
		}
		
		this.helpDialog.dismiss();
		
		//launch the web browser with to show the FAQ on the forum
		Uri faqUri = Uri.parse("http://www.helpforum.example/vanilla/categories/questions");
		// ACTION_VIEW on this URI lets the system choose an app to open the page.
		Intent forumFAQIntent = new Intent(Intent.ACTION_VIEW, faqUri);
		this.dashboard.startActivity(forumFAQIntent);
	}	
}
