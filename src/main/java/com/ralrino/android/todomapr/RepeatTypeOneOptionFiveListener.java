/*
 * Sets recurringInterval to 5 for the type chosen by RepeatTypeOneListener and closes that
 * listener's dialog.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class RepeatTypeOneOptionFiveListener implements View.OnClickListener {

	private final RepeatTypeOneListener parent;
	
	RepeatTypeOneOptionFiveListener(RepeatTypeOneListener parent) {
		this.parent = parent;
	}
	
	@Override
	public void onClick(View v) {
		parent.owner.activity.recurringInterval = 5;
		parent.dialog.dismiss();
	}
}
