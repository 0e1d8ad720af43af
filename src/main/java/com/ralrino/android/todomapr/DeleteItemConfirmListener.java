/*
 * On confirmation, deletes the task row named by the long-pressed item's context menu id,
 * re-queries the proximity screen's cursor and resizes its list.
 */
package com.ralrino.android.todomapr;

import android.content.DialogInterface;
import android.widget.AdapterView;

class DeleteItemConfirmListener implements android.content.DialogInterface.OnClickListener {
	private final TodoMaprEditProximityActivity activity;
	private final AdapterView.AdapterContextMenuInfo info;
	
	DeleteItemConfirmListener(TodoMaprEditProximityActivity activity, AdapterView.AdapterContextMenuInfo info) {
		this.activity = activity;		
		this.info = info;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.database.deleteTask(info.id);
		activity.refreshCursor();
		// Resizing has to follow refreshCursor, otherwise the measured height would still include
		// the deleted row.
		AppSettings.setListViewHeightBasedOnChildren(activity.getListView());
	}
}
