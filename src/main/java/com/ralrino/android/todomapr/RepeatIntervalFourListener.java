/*
 * Sets the activity's recurringInterval to 4 and closes the repeat dialog, leaving recurringType
 * unchanged.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class RepeatIntervalFourListener implements View.OnClickListener {

	private final RecurringDialog dialog;
	private final RepeatDialogClickListener owner;
	
	RepeatIntervalFourListener(RepeatDialogClickListener owner, 
			RecurringDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		owner.activity.recurringInterval = 4;
		
		this.dialog.dismiss();
	}

}
