package com.ralrino.android.todomapr;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.analytics.agent.AnalyticsAgent;

/**
 * Handles Yes on the recurring-delete question. It deletes the task without calling processRepeat,
 * so no further alarm is scheduled here.
 */
class DeleteSeriesListener implements DialogInterface.OnClickListener {
    final TaskDeleteClickListener parent;
    
    DeleteSeriesListener (TaskDeleteClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Logs the same event name as the non-recurring delete.
        if (parent.activity.analyticsEnabled) {
            AnalyticsAgent.logEvent("MyTasks - Delete - Success"); //$NON-NLS-1$
        }

        // A reminder id of 0 means no reminder is set.
        int rid = parent.activity.taskDatabase.getNotificationId(parent.info.id);
        if (rid != 0) { // check if it has a reminder set, if so cancel that
            AppSettings.cancelReminder(rid, parent.info.id, parent.activity.taskDatabase, parent.activity);
        }

        // Synced tasks are flagged deleted for the next sync. Other tasks are deleted and lose their
        // notification and sub-items.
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

        Toast.makeText(parent.activity, parent.activity.getResources().getString(R.string.CurrentRecurringRemoved), Toast.LENGTH_LONG).show();
    }
    
}
