package com.ralrino.android.todomapr;

import android.graphics.Paint;
import android.view.View;

class MappingCheckClickListener implements android.view.View.OnClickListener {

	MappingCheckClickListener(TodoMaprTaskDetails detailsAct) {
        // constructor
		details = detailsAct;
    }

	final TodoMaprTaskDetails details;
	
	public void onClick(View v) { // toggle completed state
    	boolean currentlyChecked;
        currentlyChecked = details.database.isCompleted(details.rowId);
        if (currentlyChecked) { // task is currently completed
        	// Un-completing resets a proximity task's flags, while any other task is marked
        	// map-only. Either branch leaves the views below showing mapping as enabled.
        	if (details.database.isProximityTask(details.rowId)) {
        		details.database.resetTaskFlags(details.rowId);
        	} else {
        		details.database.markMapOnly(details.rowId);
        	}
        	if (details.isReminderInFuture(details.rowId)) {
        		// A future reminder is re-armed. For example, a stored id of 0 with a highest id
        		// of 7 gives id 8, while a stored id of 5 is kept.
        		int reminderId = details.database.getNotificationId(details.rowId);
        		// no stored reminder id yet, take the next free one
        		int newReminderId = reminderId == 0 ? details.database.getMaxNotificationId() + 1 : reminderId;
        		details.database.setNotificationId(newReminderId, details.rowId);
        		details.scheduleReminder(details.rowId);
        	}
        	details.completedIcon.setImageResource(R.drawable.checkbox_unchecked);
        	// Replacing all paint flags drops the strike-through that was set while the task was
        	// completed.
        	details.locationView.setPaintFlags(Paint.ANTI_ALIAS_FLAG|Paint.DEV_KERN_TEXT_FLAG);
        	details.locationView.setTextColor(details.getResources().getColor(R.color.black));
        	details.mappingLabel.setText(details.getResources().getString(R.string.MappingEnabled));
        	details.mappingIcon.setImageResource(R.drawable.checkbox_checked);
        	details.mappedIcon.setVisibility(View.VISIBLE); 
        	details.mappingIcon.setEnabled(true);
        } else { // task is currently not completed
        	// Only this branch reopens the database before writing.
        	if (!(details.database.isDatabaseOpen())) {
        		details.database.openDatabase();
        	}
        	
        	boolean mappingMode;
        	if (details.database.isProximityTask(details.rowId)) {
        		details.database.markCompletedOffMap(details.rowId);
        		mappingMode = false;
        	} else {
        		details.database.markCompleted(details.rowId);
        		mappingMode = true;
        	}
        	// This is read before the cancel below zeroes it, so processRepeat still gets the
        	// task's existing reminder id. mappingMode tells it whether the task was marked on or
        	// off the map.
        	int reminderId = details.database.getNotificationId(details.rowId);
			if (details.database.isRecurring(details.rowId)) {
				long reminderResult = AppSettings.processRepeat(details.database,reminderId,details.rowId, mappingMode);
				// A zero result schedules nothing; any other value is passed on to
				// scheduleReminder.
				if (reminderResult!=0) {
					details.scheduleReminder(reminderResult);
				}
			}
			if (reminderId!=0) { // if there's a reminder set
        		AppSettings.cancelReminder(reminderId, details.rowId, details.database, details);
    			details.database.setNotificationId(0, details.rowId);
			}
        	details.completedIcon.setImageResource(R.drawable.checkbox_checked);
            // OR-ing keeps the existing paint flags and adds strike-through.
            details.locationView.setPaintFlags(details.locationView.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
            details.locationView.setTextColor(details.getResources().getColor(R.color.darkgray));
        	details.mappingLabel.setText(details.getResources().getString(R.string.MappingDisabled));
        	details.mappingIcon.setImageResource(R.drawable.checkbox_unchecked);
        	details.mappedIcon.setVisibility(View.GONE); 
        	details.mappingIcon.setEnabled(false);
        }

       	// store the current time with the task
		details.database.markTaskUpdated(details.rowId);
		// markTaskUpdated runs first, then the explicit timestamp is stored. loadDetails
		// afterwards redraws the screen from the saved state.
		long taskTimestamp = AppSettings.currentTimeMillis();
		details.database.markTaskUpdatedAt(details.rowId, taskTimestamp);
	
		details.loadDetails();
	}
};
