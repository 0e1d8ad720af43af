package com.ralrino.android.todomapr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

class VideoHelpListener implements View.OnClickListener {
	private final TodoMaprNewActivity activity;
	private final SharedPreferences.Editor editor;
	private final HelpDialog dialog;
	
	VideoHelpListener(TodoMaprNewActivity activity, SharedPreferences.Editor editor, HelpDialog dialog) {
		this.activity = activity;
		this.editor = editor;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View view) {
		// A null editor skips only this step; the dialog still closes and the video screen still
		// starts.
		if (editor != null) {
			editor.putInt("userFailsHavingTrouble", 0);
			editor.commit();
		}
		
			dialog.dismiss();
			
			Intent intent = new Intent(activity, TodoMaprVideoHelp.class) ;
			intent.putExtra("activity", "Add Task");
			activity.startActivity(intent);
			
		}
}
