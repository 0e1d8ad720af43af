package com.ralrino.android.todomapr;

import android.content.DialogInterface;

/**
 * No-op dialog listener
 *
 */
class EditProximityNoOpDialogListener implements DialogInterface.OnClickListener {
	final TodoMaprEditProximityActivity activity; // Reference to the parent activity
	
	EditProximityNoOpDialogListener(TodoMaprEditProximityActivity c) {
		activity=c;
	}

	/**
	 * Nothing to do here; the button closes the dialog without side effects.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// No-op
	}
}
