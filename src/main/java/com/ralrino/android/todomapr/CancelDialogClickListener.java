/*
 * Closes the NoNetworkDialog it was built with when its view is clicked, and changes nothing on
 * the activity.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class CancelDialogClickListener implements android.view.View.OnClickListener {
	
	TodoMaprNewActivity activity;
	NoNetworkDialog dialog;

	CancelDialogClickListener(TodoMaprNewActivity activity, NoNetworkDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.dismiss();
	}
}
