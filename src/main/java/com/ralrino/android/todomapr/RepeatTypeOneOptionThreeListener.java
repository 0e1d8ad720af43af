/*
 * Sets recurringInterval to 3 for the type chosen by RepeatTypeOneListener and closes that
 * listener's dialog.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class RepeatTypeOneOptionThreeListener implements View.OnClickListener {

	private final RepeatTypeOneListener parent;
	
	RepeatTypeOneOptionThreeListener(RepeatTypeOneListener parent) {
		this.parent = parent;
	}
	
	@Override
	public void onClick(View v) {
		parent.owner.activity.recurringInterval = 3;
		parent.dialog.dismiss();
	}
}
