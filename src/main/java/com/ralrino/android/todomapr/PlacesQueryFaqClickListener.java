/*
 * Handles the help dialog's FAQ button. It resets the failure counter to 0, so the dialog waits
 * for three more failed lookups. It then dismisses the dialog and opens the support questions page
 * with an ACTION_VIEW intent started from the query's activity.
 */
package com.ralrino.android.todomapr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

class PlacesQueryFaqClickListener implements android.view.View.OnClickListener {

	PlacesQueryFaqClickListener(PlacesQueryTask query, SharedPreferences.Editor orderEditor, HelpDialog helpDialog) {
        // constructor

		queryTask = query;
		editor = orderEditor;
		dialog = helpDialog;
    }

	final PlacesQueryTask queryTask;
	final HelpDialog dialog;
	final SharedPreferences.Editor editor;
	
	@Override
	public void onClick(View v) {
		if (editor!=null) {
			editor.putInt("userFailsHavingTrouble", 0);
			editor.commit();
		}
		dialog.dismiss();
		Uri uri = Uri
		.parse("http://www.appsupport.example/vanilla/categories/questions");
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		queryTask.activity.startActivity(i);	
	}
};
