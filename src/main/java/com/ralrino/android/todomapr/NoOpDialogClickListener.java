/*
 * Dialog button handler whose onClick returns immediately; it acts the same as
 * EmptyDialogClickListener.
 */
package com.ralrino.android.todomapr;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {

	final TodoMaprNewProximityActivity activity;

	NoOpDialogClickListener(TodoMaprNewProximityActivity activity)
	{
		this.activity = activity;
	}

	public void onClick (DialogInterface v, int which) {
		return;
	}
}
