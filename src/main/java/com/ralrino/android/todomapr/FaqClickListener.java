/*
 * Opens the help forum with an ACTION_VIEW intent from the help dialog; the failure count is reset
 * to 0 instead of help being disabled, so help can reappear after three more failed lookups.
 */
package com.ralrino.android.todomapr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

class FaqClickListener implements android.view.View.OnClickListener {

	private SharedPreferences.Editor editor;
	private HelpDialog dialog;
	private LocationLookupTask task;
	
	FaqClickListener(LocationLookupTask task, SharedPreferences.Editor editor, HelpDialog dialog) {
		this.task = task;
		this.editor = editor;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		if (editor != null) {
			editor.putInt("userFailsHavingTrouble", 0);
			editor.commit();
		}
		dialog.dismiss();
		Uri uri = Uri.parse( "http://www.help-forum.example/vanilla/categories/questions" );
		task.activity.startActivity(new Intent( Intent.ACTION_VIEW, uri ));
	}
}
