package com.ralrino.android.todomapr;

import android.content.DialogInterface;

/**
 * No-op dialog listener (typically just dismisses the dialog)
 *
 */
class MyListsDismissListener implements DialogInterface.OnClickListener {
	/**
	 * Clicking only closes the dialog; nothing is written to the database.
	 */
	final TodoMaprMyListsActivity activity; // Reference to the parent activity
	
	MyListsDismissListener(TodoMaprMyListsActivity c) {
		activity=c;
	}

	/**
	 * no-op button clicked
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// No-op
	}
}
