package com.ralrino.android.todomapr;

import android.content.DialogInterface;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Dialog listener to change the list's title based on user input
 *
 */
class RenameListDialogListener implements DialogInterface.OnClickListener {
	final TodoMaprMyListsActivity activity; // Reference to the parent activity
	final EditText text;
	final AdapterContextMenuInfo info;

	/**
	 * info.id is the row id of the list chosen from the context menu.
	 */
	RenameListDialogListener(TodoMaprMyListsActivity c, EditText titleField, AdapterContextMenuInfo menuInfo) {
		activity=c;
		text=titleField;
		info=menuInfo;
	}

	/**
	 * user clicks the Apply button
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Get the name from the rename field
		String newTitle = text.getText().toString();
		
		// Make sure they actually entered a name
		if (!newTitle.equals("")) {
			// If it doesn't already exist, change the name.  Otherwise, complain.
			if (!activity.database.hasRootTodoList(newTitle)) {
				// A false result from renameList shows no toast at all.
				if (activity.database.updateTodoListTitle(info.id, newTitle)) {
					Toast.makeText(activity, activity.getResources().getString(R.string.MyListsUpdateSuccess), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(activity, activity.getResources().getString(R.string.MyListsUpdateFailed), Toast.LENGTH_SHORT).show();
			}
			
			// The lists are refreshed after any non-empty entry, including a rejected duplicate
			// name.
			activity.refreshLists();
		}
	}
}
