/*
 * Help-dialog button that opts out of the trouble prompt: it sets dontshowagainHavingTrouble,
 * deletes the userFailsHavingTrouble counter and dismisses the dialog.
 */
package com.ralrino.android.todomapr;

import android.content.SharedPreferences;
import android.view.View;

class NewProximityDontShowAgainClickListener implements View.OnClickListener {
	
	final TodoMaprNewProximityActivity activity;
	final SharedPreferences.Editor editor;
	final HelpDialog dialog;
	
	NewProximityDontShowAgainClickListener(TodoMaprNewProximityActivity activity,
	SharedPreferences.Editor editor, HelpDialog dialog) {
		this.activity=activity;
		this.editor=editor;
		this.dialog=dialog;
	}
    public void onClick(View v) {
    	// With a null editor nothing is saved, but the dialog still closes.
    	if (editor!=null) {
    	        editor.putBoolean("dontshowagainHavingTrouble", true);
    			editor.remove("userFailsHavingTrouble");
    			editor.commit();
                }
    	dialog.dismiss();
    }
  }
