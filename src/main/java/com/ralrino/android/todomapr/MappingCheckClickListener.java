package com.ralrino.android.todomapr;

import android.graphics.Paint;
import android.view.View;

/**
 * Toggles a task's completed state, keeping the database, reminders, timestamp and the checkbox
 * and mapping views in step.
 */
class MappingCheckClickListener implements android.view.View.OnClickListener {

	MappingCheckClickListener(TodoMaprTaskDetails detailsAct) {
        // constructor
		details = detailsAct;
    }

	final TodoMaprTaskDetails details;
	
	public void onClick(View v) { // toggle completed state
    	boolean currentlyChecked;
        currentlyChecked = details.db.isCompleted(details.taskId);
        // Reopening a task turns the mapping views back on and re-enables the mapping checkbox.
        if (currentlyChecked) { // task is currently completed
        	if (details.db.isProximityTask(details.taskId)) {
        		details.db.uncompleteProximityTask(details.taskId);
        	} else {
        		details.db.uncompleteTask(details.taskId);
        	}
        	if (details.hasReminder(details.taskId)) {
        		int reminderId = details.db.getReminderId(details.taskId);
        		// no stored reminder id yet, take the next free one
        		int newReminderId = reminderId == 0 ? details.db.getLastReminderId() + 1 : reminderId;
        		// Example: a task with no id, when getLastReminderId returns 7, gets 8. An
        		// existing id is kept.
        		details.db.setReminderId(newReminderId, details.taskId);
        		details.scheduleReminder(details.taskId);
        	}
        	details.completedCheckbox.setImageResource(R.drawable.checkbox_unchecked);
        	details.titleText.setPaintFlags(Paint.ANTI_ALIAS_FLAG|Paint.DEV_KERN_TEXT_FLAG);
        	details.titleText.setTextColor(details.getResources().getColor(R.color.black));
        	details.mappingText.setText(details.getResources().getString(R.string.MappingEnabled));
        	details.mappingCheckbox.setImageResource(R.drawable.checkbox_checked);
        	details.mappingOptions.setVisibility(View.VISIBLE); 
        	details.mappingCheckbox.setEnabled(true);
        } else { // task is currently not completed
        	// Only this branch reopens a closed database. The reopen branch above uses db as it
        	// is.
        	if (!(details.db.isOpen())) {
        		details.db.open();
        	}
        	
        	boolean mappingMode;
        	// Proximity tasks pass mappingMode false to processRepeat, and all other tasks pass
        	// true.
        	if (details.db.isProximityTask(details.taskId)) {
        		details.db.completeProximityTask(details.taskId);
        		mappingMode = false;
        	} else {
        		details.db.completeTask(details.taskId);
        		mappingMode = true;
        	}
        	// Read before cancelling, because the cancel step below resets the stored id to 0.
        	int reminderId = details.db.getReminderId(details.taskId);
			if (details.db.isRepeating(details.taskId)) {
				long reminderResult = TodoMaprUtils.processRepeat(details.db,reminderId,details.taskId, mappingMode);
				// A return of 0 from processRepeat means nothing is scheduled. Any other value
				// goes to scheduleReminder.
				if (reminderResult!=0) {
					details.scheduleReminder(reminderResult);
				}
			}
			// The old reminder is cancelled and its id cleared even when a repeat was just
			// scheduled.
			if (reminderId!=0) { // if there's a reminder set
        		TodoMaprUtils.cancelReminder(reminderId, details.taskId, details.db, details);
    			details.db.setReminderId(0, details.taskId);
			}
        	details.completedCheckbox.setImageResource(R.drawable.checkbox_checked);
            details.titleText.setPaintFlags(details.titleText.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
            details.titleText.setTextColor(details.getResources().getColor(R.color.darkgray));
        	details.mappingText.setText(details.getResources().getString(R.string.MappingDisabled));
        	details.mappingCheckbox.setImageResource(R.drawable.checkbox_unchecked);
        	details.mappingOptions.setVisibility(View.GONE); 
        	// Disabled so mapping cannot be toggled while the task is completed.
        	details.mappingCheckbox.setEnabled(false);
        }

       	// store the current time with the task
		details.db.markModified(details.taskId);
		long taskTimestamp = TodoMaprUtils.currentTimeMillis();
		details.db.setTimestamp(details.taskId, taskTimestamp);
	
		// Runs last, so the screen reflects every write made above.
		details.refreshDetails();
	}
};
