package com.ralrino.android.todomapr;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Handles No on the recurring-delete question: it processes the task's repeat, then deletes only
 * this task.
 */
class RecurringTaskDeleteListener implements DialogInterface.OnClickListener {
    final TaskDeleteClickListener parent;
    
    RecurringTaskDeleteListener (TaskDeleteClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        int rid = parent.activity.taskDatabase.getNotificationId(parent.info.id);
        // Passed to processRepeat negated, so a task with coordinates puts its next occurrence on
        // the map.
        boolean isSingle = parent.activity.taskDatabase.hasZeroCoordinates(parent.info.id);
        
        // Runs while the task row and its reminder still exist. The reminder cancel and the delete
        // come after it.
        long nextOccur = AppSettings.processRepeat(parent.activity.taskDatabase, rid, parent.info.id, !isSingle);
        // A return of 0 means there is no next occurrence, so no alarm is scheduled.
        if (nextOccur != 0)
            parent.activity.scheduleAlarm(nextOccur);
                        
        // A reminder id of 0 means no reminder is set.
        if (rid != 0) { // check if it has a reminder set, if so cancel that
            AppSettings.cancelReminder(rid, parent.info.id, parent.activity.taskDatabase, parent.activity);
        }

        if (parent.activity.taskDatabase.hasTaskIdNotNull(parent.info.id)) {
            // If this is a widget task
            parent.activity.taskDatabase.markTaskDeleted(parent.info.id);
            // Update to show that changes to the ToDo were made
            parent.activity.taskDatabase.markTaskUpdated(parent.info.id);
        } else {
            parent.activity.taskDatabase.deleteTask(parent.info.id);
            ((NotificationManager) parent.activity.getSystemService(Context.NOTIFICATION_SERVICE))
                    .cancel(rid); // removes any notification for this task
            parent.activity.taskDatabase.deleteSubtasks(parent.info.id); // removes the task's sub-items
        }
        // reload the task list
        parent.activity.loadAllTasks();
        // update widgets
        AppSettings.updateWidgets(parent.activity);

        // This path shows a different toast from DeleteSeriesListener, which never calls
        // processRepeat.
        Toast.makeText(parent.activity, parent.activity.getResources().getString(R.string.CurrentRemovedRecurringCreated), Toast.LENGTH_LONG).show();
    }
    
}
