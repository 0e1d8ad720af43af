/*
 * Cancel button for the snooze dialog. It only dismisses the dialog, scheduling nothing and
 * leaving the details activity open, unlike the timed snooze buttons.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class SnoozeCancelClickListener implements android.view.View.OnClickListener {

	SnoozeCancelClickListener(TodoMaprTaskDetails detailsAct, SnoozeDialog snoozeDialog) {
		// constructor

		details = detailsAct;
		dialog = snoozeDialog;
	}

	final TodoMaprTaskDetails details;
	final SnoozeDialog dialog;

	public void onClick(View v) {
		dialog.dismiss();
	}
}
