/*
 * Applies a new title from an edit dialog to a list row's task. An empty title does nothing. A
 * title already used by a task on the same date shows a toast instead of saving. Otherwise the
 * title is updated, and tasks that have a task id are also marked updated. The list is reloaded
 * after every non-empty attempt.
 */
package com.ralrino.android.todomapr;

import android.content.DialogInterface;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

class TaskTitleUpdateListener implements DialogInterface.OnClickListener {
    final TodoMaprMyTasksActivity activity;
    final EditText text;
    final String title;
    final AdapterView.AdapterContextMenuInfo info;

    TaskTitleUpdateListener(TodoMaprMyTasksActivity activity, EditText text, 
            String title, AdapterView.AdapterContextMenuInfo info) {
        this.activity = activity;
        this.text = text;
        this.title = title;
        this.info = info;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String newTitle = text.getText().toString();
        if (!newTitle.equals("")) { //$NON-NLS-1$
            // The date is taken as the first space-separated word of the row's old title text, so
            // "D rest" gives "D".
            String[] lines = title.split(" "); //$NON-NLS-1$
            String dateStr = lines[0]; // date is at start of string
            if (activity.taskDatabase.hasTaskTitleOnDate(newTitle, dateStr)) { // check for duplicate
                Toast.makeText(activity, activity.getResources().getString(R.string.TaskExistsForDate), Toast.LENGTH_LONG).show();
            } else { // general case, this is a new unique entry
                // The success toast and the updated mark happen only when updateTaskTitle returns
                // true.
                if (activity.taskDatabase.updateTaskTitle(info.id, newTitle)) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.TaskTitleUpdateSuccessful), Toast.LENGTH_SHORT).show();
                    // As in the delete listeners, only tasks with a task id get the updated flag.
                    if (activity.taskDatabase.hasTaskIdNotNull(info.id)) {
                        activity.taskDatabase.markTaskUpdated(info.id);
                    }
                }
            }
            // refresh mytasks listview
            activity.loadAllTasks();
        }
    }
    
}
