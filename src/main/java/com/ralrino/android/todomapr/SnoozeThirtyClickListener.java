/*
 * Snooze button that calls details.scheduleAlarm for the current task with 30 as the second
 * argument. It then dismisses the snooze dialog and finishes the details activity.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class SnoozeThirtyClickListener implements android.view.View.OnClickListener {

	SnoozeThirtyClickListener(TodoMaprTaskDetails detailsAct, SnoozeDialog snoozeDialog) {
		// constructor

		details = detailsAct;
		dialog = snoozeDialog;
	}

	final TodoMaprTaskDetails details;
	final SnoozeDialog dialog;

	public void onClick(View v) {
		details.scheduleAlarm(details.rowId,30);
		dialog.dismiss();
		details.finish();
	}
}
