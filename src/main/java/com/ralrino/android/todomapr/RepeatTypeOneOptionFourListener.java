/*
 * Sets recurringInterval to 4 for the type chosen by RepeatTypeOneListener and closes that
 * listener's dialog.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class RepeatTypeOneOptionFourListener implements View.OnClickListener {

	private final RepeatTypeOneListener parent;
	
	RepeatTypeOneOptionFourListener(RepeatTypeOneListener parent) {
		this.parent = parent;
	}
	
	@Override
	public void onClick(View v) {
		parent.owner.activity.recurringInterval = 4;
		parent.dialog.dismiss();
	}
}
