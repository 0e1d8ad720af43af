/*
 * Sets the activity's recurringInterval to 2 and closes the repeat dialog, leaving recurringType
 * unchanged.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class RepeatIntervalTwoListener implements View.OnClickListener {

	private final RecurringDialog dialog;
	private final RepeatDialogClickListener owner;
	
	RepeatIntervalTwoListener(RepeatDialogClickListener owner, RecurringDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		owner.activity.recurringInterval = 2;
		
		this.dialog.dismiss();
	}

}
