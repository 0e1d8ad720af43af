/*
 * Sets recurringInterval to 2 for the type chosen by RepeatTypeTwoListener and closes that
 * listener's dialog.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class RepeatTypeTwoOptionTwoListener implements View.OnClickListener {

	private final RepeatTypeTwoListener parent;
	
	RepeatTypeTwoOptionTwoListener(RepeatTypeTwoListener parent) {
		this.parent = parent;
	}
	
	@Override
	public void onClick(View v) {
		parent.owner.activity.recurringInterval = 2;
		parent.dialog.dismiss();
	}
}
