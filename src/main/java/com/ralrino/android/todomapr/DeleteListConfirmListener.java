/*
 * Deletes the list picked from a row's context menu once the user confirms it in a dialog, then
 * reloads the activity's lists so the removed row disappears.
 */
package com.ralrino.android.todomapr;

import android.content.DialogInterface;
import android.widget.AdapterView.AdapterContextMenuInfo;

/**
 * Dialog listener to delete the list from the database
 *
 */
class DeleteListConfirmListener implements DialogInterface.OnClickListener {
	final TodoMaprMyListsActivity activity;
	/**
	 * Holds the context menu details of the row that was long-pressed; its id chooses which list
	 * is deleted.
	 */
	final AdapterContextMenuInfo info;

	DeleteListConfirmListener(TodoMaprMyListsActivity c, AdapterContextMenuInfo menuInfo) {
		activity=c;
		info=menuInfo;
	}

	/**
	 * Confirmation OK button clicked
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.database.deleteTodoList(info.id);
		// The reload must follow the delete, or the old row stays on screen.
		activity.refreshLists();
		if (activity.analyticsEnabled) { com.a.a.e.a("MyLists - Delete - Success"); }
	}
}
