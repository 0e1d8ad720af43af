/*
 * Sets recurringInterval to 1 for the type chosen by RepeatTypeOneListener and closes that
 * listener's dialog.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class RepeatTypeOneOptionOneListener implements View.OnClickListener {

	private final RepeatTypeOneListener parent;
	
	RepeatTypeOneOptionOneListener(RepeatTypeOneListener parent) {
		this.parent = parent;
	}
	
	@Override
	public void onClick(View v) {
		parent.owner.activity.recurringInterval = 1;
		parent.dialog.dismiss();
	}
}
