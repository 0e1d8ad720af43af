/*
 * A dialog button on the new-task screen uses this listener to open the My Tasks list.
 */
package com.ralrino.android.todomapr;

import android.content.DialogInterface;
import android.content.Intent;

class NewTaskOpenMyTasksListener implements DialogInterface.OnClickListener {
    final TodoMaprNewActivity activity;
    
    NewTaskOpenMyTasksListener(TodoMaprNewActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // go to mytasks screen
        Intent intent = new Intent(activity, TodoMaprMyTasksActivity.class);
        activity.startActivity(intent);
        // finish() removes the new-task activity from the back stack, so Back does not return to
        // it.
        activity.finish();
    }

}
