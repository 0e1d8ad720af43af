/*
 * Dialog-button handler that deletes the task under a long-pressed list row, refreshes the details
 * list, and then passes the list view to AppSettings.setListViewHeightBasedOnChildren.
 */
package com.ralrino.android.todomapr;

import android.content.DialogInterface;
import android.widget.AdapterView;

class DeleteItemDialogListener implements DialogInterface.OnClickListener {

	DeleteItemDialogListener(TodoMaprTaskDetails detailsAct, AdapterView.AdapterContextMenuInfo context) {
		// constructor

		details = detailsAct;
		info = context;
	}

	final TodoMaprTaskDetails details;
	final AdapterView.AdapterContextMenuInfo info;

	public void onClick(DialogInterface dialog, int which) {

		details.database.deleteTask(info.id);
		// The refresh runs before the height call so that the call sees the list after the delete.
		details.refreshList();
		AppSettings.setListViewHeightBasedOnChildren(details.getListView());
	}
};
