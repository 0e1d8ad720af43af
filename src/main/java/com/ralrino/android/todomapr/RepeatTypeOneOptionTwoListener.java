/*
 * Sets recurringInterval to 2 for the type chosen by RepeatTypeOneListener and closes that
 * listener's dialog.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class RepeatTypeOneOptionTwoListener implements View.OnClickListener {
	
	private final RepeatTypeOneListener parent;
	
	RepeatTypeOneOptionTwoListener(RepeatTypeOneListener parent) {
		this.parent = parent;
	}
	
	@Override
	public void onClick(View v) {
		parent.owner.activity.recurringInterval = 2;
		parent.dialog.dismiss();
	}
}
