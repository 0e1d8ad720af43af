/*
 * Asks the edit activity to show its managed dialog with id 1, the id distinct from
 * DateClickListener's 0.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class TimeClickListener implements View.OnClickListener {
	private final TodoMaprEditActivity activity;
	
	TimeClickListener(TodoMaprEditActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.showDialog(1);
	}
}
