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
        int rid = parent.activity.taskDatabase.getReminderId(parent.info.id);
        if (rid != 0) { // check if it has a reminder set, if so cancel that
            TodoMaprUtils.cancelReminder(rid, parent.info.id, parent.activity.taskDatabase, parent.activity);
        }

        // Widget tasks are only flagged as changed. Other tasks also lose their notification and
        // progressive alerts.
        if (parent.activity.taskDatabase.isWidgetTask(parent.info.id)) {
            // If this is a widget task
            parent.activity.taskDatabase.deleteTask(parent.info.id);
            // Update to show that changes to the ToDo were made
            parent.activity.taskDatabase.markWidgetChanged(parent.info.id);
        } else {
            parent.activity.taskDatabase.deleteTask(parent.info.id);
            ((NotificationManager) parent.activity.getSystemService(Context.NOTIFICATION_SERVICE))
                    .cancel(parent.activity.taskDatabase.getNotificationId(parent.info.id)); // removes any notification for this task
            parent.activity.taskDatabase.deleteAlerts(parent.info.id); // removes any progressive alerts
        }
        // reload the task list
        parent.activity.loadAllTasks();
        // update widgets
        TodoMaprUtils.updateWidgets(parent.activity);

        Toast.makeText(parent.activity, parent.activity.getResources().getString(R.string.CurrentRecurringRemoved), Toast.LENGTH_LONG).show();
    }
    
}
