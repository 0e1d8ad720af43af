/*
 * Clicking asks the activity for managed dialog id 0 through Activity.showDialog, which creates it
 * once and reuses it.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class OpenDialogClickListener implements android.view.View.OnClickListener {
	
	TodoMaprNewActivity activity;

	OpenDialogClickListener(TodoMaprNewActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		activity.showDialog(0);
	}
	
}
