/*
 * Forwards any click on its view to the edit activity's addEnteredItem, the same action
 * ListEntryKeyListener runs on an Enter key press.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class AddToListClickListener implements View.OnClickListener {
	private final TodoMaprEditActivity activity;
	
	AddToListClickListener(TodoMaprEditActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {		
		activity.addEnteredItem();
	}
}
