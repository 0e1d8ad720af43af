/*
 * Renames a stored place using the text the user typed into a dialog, shows a short toast for
 * success or failure, and reloads the places list.
 */
package com.ralrino.android.todomapr;

import android.content.DialogInterface;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Dialog listener to change the location's title based on user input
 *
 */
class RenamePlaceDialogListener implements DialogInterface.OnClickListener {
	final TodoMaprMyPlaces places; // Reference to the parent activity
	final EditText text;
	/**
	 * Context menu details of the long-pressed row; its id chooses which stored location is
	 * renamed.
	 */
	final AdapterContextMenuInfo info;
	
	RenamePlaceDialogListener(TodoMaprMyPlaces c, EditText titleField, AdapterContextMenuInfo menuInfo) {
		places=c;
		text=titleField;
		info=menuInfo;
	}

	/**
	 * user clicks the Apply button
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		String newTitle = text.getText().toString();
		// An empty title leaves the place unchanged, with no toast and no refresh.
		if (!newTitle.equals("")) {
			// Duplicate titles are not checked here; the boolean returned by the database call
			// alone chooses which toast appears.
			if (places.db.updateStoredLocationTitle(info.id, newTitle)) {
				Toast.makeText(places, places.getResources().getString(R.string.MyPlacesDestTitleSuccessful), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(places, places.getResources().getString(R.string.MyPlacesDestTitleFailed), Toast.LENGTH_SHORT).show();
			}
			
			// The list is refreshed after either outcome so it shows what the database now holds.
			places.refreshCursor();
		}
	}
}
