/*
 * Sets the activity's recurringInterval to 3 and closes the repeat dialog, leaving recurringType
 * unchanged.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class RepeatIntervalThreeListener implements View.OnClickListener {

	private final RecurringDialog dialog;
	private final RepeatDialogClickListener owner;
	
	RepeatIntervalThreeListener(RepeatDialogClickListener owner, 
			RecurringDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		owner.activity.recurringInterval = 3;
		
		this.dialog.dismiss();
	}

}
