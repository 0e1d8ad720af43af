package com.ralrino.android.todomapr;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.AdapterView;

import com.analytics.agent.AnalyticsAgent;

/**
 * Confirms deletion of a task from My Tasks. A recurring task gets a second Yes/No dialog. Any
 * other task is deleted right here.
 */
class TaskDeleteClickListener implements DialogInterface.OnClickListener {
    final TodoMaprMyTasksActivity activity;
    final long taskId;
    final AdapterView.AdapterContextMenuInfo info;

    TaskDeleteClickListener(TodoMaprMyTasksActivity activity, long taskId, AdapterView.AdapterContextMenuInfo info) {
        this.activity = activity;
        this.taskId = taskId;
        this.info = info;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Recurrence is checked on taskId. Every deletion step after this keys on info.id from the
        // context menu.
        if (activity.taskDatabase.isRecurring(taskId)) { // if this is a recurring task

            // this is a series task; respond accordingly
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // Yes goes to DeleteSeriesListener, which deletes without processing the repeat. No
            // goes to RecurringTaskDeleteListener, which processes the repeat first.
            builder.setMessage(activity.getResources().getString(R.string.DeleteTaskQuestionRecurring))
            .setCancelable(true)
            .setPositiveButton(activity.getResources().getString(R.string.Yes),
                    new DeleteSeriesListener(this))
                    .setNegativeButton(activity.getResources().getString(R.string.No),
                            new RecurringTaskDeleteListener(this));
            builder.show();

        } else { // otherwise this is a non-recurring task
            // Logs the same event name that DeleteSeriesListener logs.
            if (activity.analyticsEnabled) {
                AnalyticsAgent.logEvent("MyTasks - Delete - Success"); //$NON-NLS-1$
            }

            // A reminder id of 0 means no reminder is set.
            int rid = activity.taskDatabase.getNotificationId(info.id);
            if (rid != 0) { // check if it has a reminder set, if so cancel that
                AppSettings.cancelReminder(rid, info.id, activity.taskDatabase, activity);
            }

            // Synced tasks are flagged deleted for the next sync. Other tasks are deleted and lose their
            // proximity alert, notification and sub-items.
            if (activity.taskDatabase.hasTaskIdNotNull(info.id)) { 
                // If this is a widget task
                activity.taskDatabase.markTaskDeleted(info.id);
                // Update to show that changes to the ToDo were made
                activity.taskDatabase.markTaskUpdated(info.id);
            } else {
                AppSettings.unregisterProximityAlert(activity, activity.taskDatabase, info.id);
                activity.taskDatabase.deleteTask(info.id);
                ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                        .cancel(rid); // removes any notification for this task
                activity.taskDatabase.deleteSubtasks(info.id); // removes the task's sub-items
            }
            // reload the task list
            activity.loadAllTasks();
            // update widgets
            AppSettings.updateWidgets(activity);
        }
    }
}
