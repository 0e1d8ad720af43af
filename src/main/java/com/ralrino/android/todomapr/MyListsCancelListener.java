package com.ralrino.android.todomapr;

import android.content.DialogInterface;

/**
 * No-op dialog listener
 *
 */
class MyListsCancelListener implements DialogInterface.OnClickListener {
	final TodoMaprMyListsActivity activity; // Reference to the parent activity
	
	MyListsCancelListener(TodoMaprMyListsActivity c) {
		activity=c;
	}

	/**
	 * Nothing to do; cancelling leaves the list unchanged.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// No-op
	}
}
