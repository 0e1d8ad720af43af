/*
 * Forwards any click on its view to the proximity edit activity's addItemFromInput, the same
 * action EditKeyListener runs on Enter.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class AddItemClickListener implements View.OnClickListener {
	private final TodoMaprEditProximityActivity activity;
	
	AddItemClickListener(TodoMaprEditProximityActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.addItemFromInput();
	}
}
