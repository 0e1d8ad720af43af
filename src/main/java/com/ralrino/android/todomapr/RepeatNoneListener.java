/*
 * Clears the repeat setting by zeroing both recurringType and recurringInterval on the activity,
 * then closes the repeat dialog.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class RepeatNoneListener implements View.OnClickListener {

	private final RecurringDialog dialog;
	private final RepeatDialogClickListener owner;
	
	RepeatNoneListener(RepeatDialogClickListener owner, 
			RecurringDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		owner.activity.recurringType = 0;
		owner.activity.recurringInterval = 0;
		
		this.dialog.dismiss();
	}
}
