/*
 * Closes the ConfirmDialog it was built with when clicked; no task is saved and nothing on the
 * activity changes.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class DismissDialogClickListener implements android.view.View.OnClickListener {
	
	TodoMaprNewActivity activity;
	ConfirmDialog dialog;

	DismissDialogClickListener(TodoMaprNewActivity activity, ConfirmDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.dismiss();
	}
}
