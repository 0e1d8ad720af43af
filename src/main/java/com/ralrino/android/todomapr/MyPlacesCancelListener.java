package com.ralrino.android.todomapr;

import android.content.DialogInterface;

/**
 * Dialog listener to abort deleting a place
 *
 */
class MyPlacesCancelListener implements DialogInterface.OnClickListener {
	/**
	 * Cancelling needs no work; the place stays in the database.
	 */
	final TodoMaprMyPlaces places; // Reference to the parent activity
	
	MyPlacesCancelListener(TodoMaprMyPlaces c) {
		places=c;
	}

	/**
	 * Cancel button clicked
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// No-op
	}
}
