/*
 * Dialog button handler whose onClick returns at once, giving a button with no action of its own.
 */
package com.ralrino.android.todomapr;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener  {

	final TodoMaprNewProximityActivity activity;
	
	EmptyDialogClickListener(TodoMaprNewProximityActivity activity)
	{
		this.activity = activity;
	}
	
	public void onClick (DialogInterface v, int which) {
		return;
	}
}
