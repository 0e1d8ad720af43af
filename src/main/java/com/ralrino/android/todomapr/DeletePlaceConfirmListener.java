package com.ralrino.android.todomapr;

import android.content.DialogInterface;
import android.widget.AdapterView.AdapterContextMenuInfo;

/**
 * Dialog listener to delete the place from the database
 *
 */
class DeletePlaceConfirmListener implements DialogInterface.OnClickListener {
	final TodoMaprMyPlaces places;
	final AdapterContextMenuInfo info;

	DeletePlaceConfirmListener(TodoMaprMyPlaces c, AdapterContextMenuInfo menuInfo) {
		places=c;
		info=menuInfo;
	}

	/**
	 * Confirmation OK button clicked
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The final destination is cleared, before the row is removed, only when this place is it
		// (as its row menu found).
		if (places.hasFinalDest) {
			places.clearFinalDestination();
			places.hasFinalDest=false;
		}

		// delete the place
		places.db.deleteStoredLocation(info.id);
		places.refreshCursor();
	}
}
