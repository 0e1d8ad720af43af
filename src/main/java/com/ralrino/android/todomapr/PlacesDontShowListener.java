/*
 * Applies the same preference change as HelpDontShowListener to the help dialog built in
 * PlacesLookupTask.handleQueryResult: it sets dontshowagainHavingTrouble, removes the failure
 * count and dismisses the dialog, which stops the fails-above-2 prompt there.
 */
package com.ralrino.android.todomapr;

import android.content.SharedPreferences;
import android.view.View;

class PlacesDontShowListener implements View.OnClickListener
{
	final PlacesLookupTask task;
	final SharedPreferences.Editor editor;
	final HelpDialog helpDialog;

	PlacesDontShowListener(PlacesLookupTask task, SharedPreferences.Editor editor, HelpDialog helpDialog)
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
			editor.putBoolean("dontshowagainHavingTrouble", true);
			editor.remove("userFailsHavingTrouble");
			editor.commit();
		}
		this.helpDialog.dismiss();
	}				
}
