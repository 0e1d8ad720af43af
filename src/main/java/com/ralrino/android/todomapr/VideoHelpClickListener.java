package com.ralrino.android.todomapr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

class VideoHelpClickListener implements android.view.View.OnClickListener {
	
	private SharedPreferences.Editor editor;
	private HelpDialog dialog;
	private LocationLookupTask task;
	
	VideoHelpClickListener(LocationLookupTask task, SharedPreferences.Editor editor, HelpDialog dialog) {
		this.task = task;
		this.editor = editor;
		this.dialog = dialog;
	}

	/**
	 * Resets the failure counter so help waits for three more failures. It then opens video help
	 * tagged "Add Task".
	 */
	public void onClick(View v) {
		if (editor != null) {
			editor.putInt("userFailsHavingTrouble", 0);
			editor.commit();
		}
		dialog.dismiss();
		Intent i = new Intent(task.activity, TodoMaprVideoHelp.class);
		i.putExtra("activity", "Add Task");
		task.activity.startActivity(i);
	}
}
