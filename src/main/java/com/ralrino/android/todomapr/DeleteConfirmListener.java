/*
 * Confirms a delete chosen from a list context menu by removing the task whose row id the menu
 * info carries, then reloading the list.
 */
package com.ralrino.android.todomapr;

import android.content.DialogInterface;
import android.widget.AdapterView;

class DeleteConfirmListener implements android.content.DialogInterface.OnClickListener {
	private final TodoMaprEditActivity activity;
	private final AdapterView.AdapterContextMenuInfo info;
	
	DeleteConfirmListener(TodoMaprEditActivity activity, AdapterView.AdapterContextMenuInfo info) {
		this.activity = activity;		
		this.info = info;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.database.deleteTask(info.id);
		activity.refreshList();
		// Runs after refreshList so the height is measured from the rows left after the delete.
		AppSettings.setListViewHeightBasedOnChildren(activity.getListView());
	}
}
