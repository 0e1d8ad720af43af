/*
 * Help-dialog button that resets the userFailsHavingTrouble counter to 0, dismisses the dialog and
 * opens the forum page through an ACTION_VIEW intent.
 */
package com.ralrino.android.todomapr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

class ForumLinkClickListener implements View.OnClickListener {
	final TodoMaprNewProximityActivity activity;
	final SharedPreferences.Editor editor; 
	final HelpDialog dialog;
	
	ForumLinkClickListener(TodoMaprNewProximityActivity activity,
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
		Uri webpage = Uri.parse("http://www.forum.example/vanilla/categories/questions");
		// ACTION_VIEW with a web Uri lets the platform choose an app that can show the page.
		Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
		activity.startActivity(webIntent);
    	}
 }
