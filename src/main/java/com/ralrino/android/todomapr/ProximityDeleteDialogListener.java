/*
 * Dialog-button handler that deletes the task for the long-pressed row on the proximity details
 * screen. It then rebuilds the checklist with fillChecklist and passes the refreshed list view to
 * AppSettings.setListViewHeightBasedOnChildren.
 */
package com.ralrino.android.todomapr;

import android.content.DialogInterface;
import android.widget.AdapterView;

class ProximityDeleteDialogListener implements DialogInterface.OnClickListener {

	ProximityDeleteDialogListener(TodoMaprTaskDetailsProximity proximityAct, AdapterView.AdapterContextMenuInfo context) {
		// constructor

		proximity = proximityAct;
		info = context;
	}

	final TodoMaprTaskDetailsProximity proximity;
	final AdapterView.AdapterContextMenuInfo info;

	public void onClick(DialogInterface dialog, int which) {
		proximity.database.deleteTask(info.id);
		proximity.fillChecklist();
		AppSettings.setListViewHeightBasedOnChildren(proximity.getListView());
	}
}
