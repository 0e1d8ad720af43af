/*
 * Sub-option listener bound when the dialog opens with a recurrence already set: stores
 * recurrenceType 2, keeps the stored recurrenceCount, and closes the dialog.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class SecondaryOption2Listener implements View.OnClickListener {
	private final RecurrenceDialogListener parent;
	private final RecurringDialog dialog;
		
	SecondaryOption2Listener(RecurrenceDialogListener parent, RecurringDialog dialog) {
		this.parent = parent;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		parent.activity.recurrenceType = 2;
		dialog.dismiss();
	}
}
