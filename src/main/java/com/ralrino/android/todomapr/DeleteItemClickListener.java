/*
 * Dialog button handler that deletes the task picked from a list context menu, then refreshes the
 * activity's task list.
 */
package com.ralrino.android.todomapr;

import android.content.DialogInterface;
import android.widget.AdapterView;

class DeleteItemClickListener implements DialogInterface.OnClickListener {
    
	final TodoMaprNewProximityActivity activity;
	final AdapterView.AdapterContextMenuInfo menuInfo; 
	
	DeleteItemClickListener(TodoMaprNewProximityActivity activity,
	AdapterView.AdapterContextMenuInfo menuInfo)
	{
		this.activity = activity;
		this.menuInfo = menuInfo;
	}
    
	public void onClick(DialogInterface dialog, int which) {
		// menuInfo.id is the adapter row id of the long-pressed item, captured when the dialog was
		// built.
		activity.database.deleteTask(menuInfo.id);
		activity.refreshTaskCursor();
		// Height is recomputed after the refresh so the list resizes to the new row count.
		AppSettings.setListViewHeightBasedOnChildren(activity.getListView());
    }
  }
