/*
 * Toggles the completed state of the task being edited when its checkbox is tapped, updating the
 * database flags, the reminders and the look of the title. Unchecking reopens the task and
 * reschedules a future reminder. Checking completes it, lets a recurring task produce its next
 * occurrence and cancels any pending reminder. Both paths end by stamping the task as updated and
 * refreshing the widgets.
 */
package com.ralrino.android.todomapr;

import android.graphics.Paint;
import android.view.View;

class TaskCheckClickListener implements View.OnClickListener {

    private final TodoMaprEditActivity activity;
    
    TaskCheckClickListener(final TodoMaprEditActivity activity) {
        this.activity = activity;
    }

    public void onClick(final View view) {
        if (this.activity.database.isCompleted(this.activity.rowId)) {
            // Tasks with zero coordinates get all their flags reset; tasks with a location go back
            // to map-only.
            if (this.activity.database.hasZeroCoordinates(this.activity.rowId)) {
                this.activity.database.resetTaskFlags(this.activity.rowId);
            } else {
                this.activity.database.markMapOnly(this.activity.rowId);                
            }
            if (this.activity.hasFutureReminder(this.activity.rowId)) {
                // Reuses the stored id, or else takes one past the largest in use: with a maximum
                // of 7, an id of 0 becomes 8.
                int notificationId = activity.database.getNotificationId(activity.rowId);
                if (notificationId == 0) {
                    notificationId = activity.database.getMaxNotificationId() + 1;
                }
                activity.database.setNotificationId(notificationId, activity.rowId);
                activity.scheduleAlarm(activity.rowId);
                activity.alarmScheduled = false;
            }
            this.activity.completedIcon.setImageResource(R.drawable.checkbox_unchecked);
            // Replacing the flags with only anti-alias and kerning removes the strike-through.
            this.activity.titleView.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
            this.activity.titleView.setTextColor(this.activity.getResources().getColor(R.color.black));
        } else {
            // True only for tasks with a location; it is passed on to processRepeat.
            boolean taskCompleted = false;
            if (this.activity.database.hasZeroCoordinates(this.activity.rowId)) {
                this.activity.database.markCompletedOffMap(activity.rowId);
            } else {
            	this.activity.database.markCompleted(this.activity.rowId);    
            	// Mark as complete
            	taskCompleted = true;
            }
            // Read before the repeat and cancel steps, because both of them need the old id.
            int notificationId = this.activity.database.getNotificationId(this.activity.rowId);
            if (activity.database.isRecurring(activity.rowId)) {
            	long stored = AppSettings.processRepeat(activity.database, notificationId, activity.rowId, taskCompleted);
            	// scheduleAlarm runs only when processRepeat returns a non-zero value.
            	if(stored != 0) {
            		activity.scheduleAlarm(stored);
            	}
            }
            if (notificationId != 0) {
                AppSettings.cancelReminder(notificationId, this.activity.rowId, this.activity.database, this.activity);
                this.activity.database.setNotificationId(0, this.activity.rowId);
            }
            this.activity.completedIcon.setImageResource(R.drawable.checkbox_checked);
            this.activity.titleView.setPaintFlags(this.activity.locationView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            this.activity.titleView.setTextColor(this.activity.getResources().getColor(R.color.darkgray));
        }
        this.activity.database.markTaskUpdated(this.activity.rowId);
        AppSettings.updateWidgets(this.activity);
    }

}
