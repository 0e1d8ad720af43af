/*
 * Sets recurringInterval to 3 for the type chosen by RepeatTypeTwoListener and closes that
 * listener's dialog.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class RepeatTypeTwoOptionThreeListener implements View.OnClickListener {
	
	private final RepeatTypeTwoListener parent;

	RepeatTypeTwoOptionThreeListener(RepeatTypeTwoListener parent) {
		this.parent = parent;
	}
	
	@Override
	public void onClick(View v) {
		parent.owner.activity.recurringInterval = 3;
		parent.dialog.dismiss();
	}
}
