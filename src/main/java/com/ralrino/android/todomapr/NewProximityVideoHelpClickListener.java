package com.ralrino.android.todomapr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

class NewProximityVideoHelpClickListener implements View.OnClickListener {
	
	final TodoMaprNewProximityActivity activity;
	final SharedPreferences.Editor editor; 
	final HelpDialog dialog;
	
	NewProximityVideoHelpClickListener(TodoMaprNewProximityActivity activity,
	SharedPreferences.Editor editor, HelpDialog dialog)
	{
		this.activity = activity;
		this.editor = editor;
		this.dialog = dialog;
	}
    public void onClick(View v) {
      	// reset the failure counter
      	if (editor!=null) {
  		editor.putInt("userFailsHavingTrouble", 0);
  		editor.commit();
        }
      	dialog.dismiss();
        Intent i = new Intent(activity, TodoMaprVideoHelp.class);
    	// Passes the label Add Task under the activity key to the started screen.
    	i.putExtra("activity", "Add Task");
        activity.startActivity(i);
    	}
 }
