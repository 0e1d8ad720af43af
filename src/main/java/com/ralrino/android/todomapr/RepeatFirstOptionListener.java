/*
 * Interval button 1 in a preselected recurrence dialog: stores 1 as the activity's
 * recurringInterval, leaves recurringType unchanged and dismisses the dialog.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class RepeatFirstOptionListener implements View.OnClickListener {

	private final RepeatDialogClickListener outer;
	private final RecurringDialog dialog;
	
	RepeatFirstOptionListener(final RepeatDialogClickListener outer,
			final RecurringDialog dialog) {
		this.outer = outer;
		this.dialog = dialog;
	}

	public void onClick(final View view) {
		this.outer.activity.recurringInterval = 1;
		this.dialog.dismiss();
		return;
	}
}
