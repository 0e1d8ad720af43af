/*
 * Dialog-button handler whose click does nothing, leaving any closing to the dialog itself.
 */
package com.ralrino.android.todomapr;

import android.content.DialogInterface;

class TaskDetailsNoOpDialogClickListener implements DialogInterface.OnClickListener {

	TaskDetailsNoOpDialogClickListener(TodoMaprTaskDetails detailsAct) {
        // constructor

		details = detailsAct;
    }

	final TodoMaprTaskDetails details;

	public void onClick(DialogInterface dialog, int which) {
	}
};
