/*
 * Asks the edit activity to show its managed dialog with id 0; TimeClickListener uses id 1, so the
 * two ids must stay distinct.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class DateClickListener implements View.OnClickListener {

	private final TodoMaprEditActivity activity;
	
	DateClickListener(TodoMaprEditActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.showDialog(0);
	}
}
