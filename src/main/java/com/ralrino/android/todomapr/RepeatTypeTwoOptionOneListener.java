/*
 * Sets recurringInterval to 1 for the type chosen by RepeatTypeTwoListener and closes that
 * listener's dialog.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class RepeatTypeTwoOptionOneListener implements View.OnClickListener {

	private final RepeatTypeTwoListener parent;
	
	RepeatTypeTwoOptionOneListener(RepeatTypeTwoListener parent) {
		this.parent = parent;
	}
	
	@Override
	public void onClick(View v) {
		parent.owner.activity.recurringInterval = 1;
		parent.dialog.dismiss();
	}
}
