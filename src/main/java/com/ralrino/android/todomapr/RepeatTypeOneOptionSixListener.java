/*
 * Sets recurringInterval to 6 for the type chosen by RepeatTypeOneListener and closes that
 * listener's dialog.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class RepeatTypeOneOptionSixListener implements View.OnClickListener {

	private final RepeatTypeOneListener parent;
	
	RepeatTypeOneOptionSixListener(RepeatTypeOneListener parent) {
		this.parent = parent;
	}
	
	@Override
	public void onClick(View v) {
		parent.owner.activity.recurringInterval = 6;
		parent.dialog.dismiss();
	}
}
