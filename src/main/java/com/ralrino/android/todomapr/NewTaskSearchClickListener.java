/*
 * Clicking the attached view calls addListItem, the same action Enter triggers in
 * EnterQueryKeyListener.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class NewTaskSearchClickListener implements android.view.View.OnClickListener {
	
	TodoMaprNewActivity activity;

	NewTaskSearchClickListener(TodoMaprNewActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		activity.addListItem();
	}
}
