/*
 * Once the user confirms, deletes the task behind a new-task list row, refreshes the activity's
 * cursor, and then recalculates the list view height through AppSettings.
 */
package com.ralrino.android.todomapr;

import android.content.DialogInterface;
import android.widget.AdapterView;

class RemoveTaskConfirmListener implements DialogInterface.OnClickListener {
    final TodoMaprNewActivity activity;
    final AdapterView.AdapterContextMenuInfo info;
    
    RemoveTaskConfirmListener(TodoMaprNewActivity activity, AdapterView.AdapterContextMenuInfo info) {
        this.activity = activity;
        this.info = info;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.database.deleteTask(info.id);
        activity.refreshCursor();
        AppSettings.setListViewHeightBasedOnChildren(activity.getListView());
    }
}
