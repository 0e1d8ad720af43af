/*
 * Clears the recurrence by setting both recurrenceCount and recurrenceType to zero on the
 * activity, then closes the dialog; with both at zero, the next opening highlights nothing.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class ResetOptionsListener implements View.OnClickListener { 
	private final RecurrenceDialogListener parent;
	private final RecurringDialog dialog;

	ResetOptionsListener(RecurrenceDialogListener parent, RecurringDialog dialog) {
		this.parent = parent;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		parent.activity.recurrenceCount = 0;
		parent.activity.recurrenceType = 0;
		dialog.dismiss();
	}
}
