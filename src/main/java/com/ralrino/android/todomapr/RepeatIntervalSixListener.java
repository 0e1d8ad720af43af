/*
 * Sets the activity's recurringInterval to 6 and closes the repeat dialog, leaving recurringType
 * unchanged.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class RepeatIntervalSixListener implements View.OnClickListener {

	private final RecurringDialog dialog;
	private final RepeatDialogClickListener owner;
	
	RepeatIntervalSixListener(RepeatDialogClickListener owner, 
			RecurringDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		owner.activity.recurringInterval = 6;
		
		this.dialog.dismiss();
	}

}
