/*
 * Sub-option listener bound when the dialog opens with a recurrence already set: stores
 * recurrenceType 4, keeps the stored recurrenceCount, and closes the dialog.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class SecondaryOption4Listener implements View.OnClickListener {
	private final RecurrenceDialogListener parent;
	private final RecurringDialog dialog;
		
	SecondaryOption4Listener(RecurrenceDialogListener parent, RecurringDialog dialog) {
		this.parent = parent;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		parent.activity.recurrenceType = 4;
		dialog.dismiss();
	}
}
