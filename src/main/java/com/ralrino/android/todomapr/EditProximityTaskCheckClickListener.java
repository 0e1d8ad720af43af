package com.ralrino.android.todomapr;

import android.graphics.Paint;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Listener to determine what to do when a check box representing a task completion status has been clicked.
 *
 */
class EditProximityTaskCheckClickListener implements OnClickListener {
	final TodoMaprEditProximityActivity activity;
	
	EditProximityTaskCheckClickListener(TodoMaprEditProximityActivity c) {
		activity=c;
	}

	@Override
	public void onClick(View v) {
		// The current state is read from the database, so a click always flips the stored value,
		// whatever the image shows.
		if (activity.database.isCompleted(activity.rowId)) {
			// Completed, so mark as uncompleted
			activity.database.resetTaskFlags(activity.rowId);
			activity.proximity=1;
			// Register any existing proximity alert
			AppSettings.registerProximityAlert(activity, activity.database, activity.rowId);

			activity.completedImage.setImageResource(R.drawable.checkbox_unchecked);
			// The flags are replaced rather than combined, so any strikethrough from the completed
			// state is dropped.
			activity.titleView.setPaintFlags(Paint.ANTI_ALIAS_FLAG|Paint.DEV_KERN_TEXT_FLAG);
			activity.titleView.setTextColor(activity.getResources().getColor(R.color.black));
		} else {
			// Not completed, so mark as completed
			activity.database.markCompleted(activity.rowId);
			activity.proximity=0;
			// Remove any proximity alert
			AppSettings.unregisterProximityAlert(activity, activity.database, activity.rowId);
			activity.completedImage.setImageResource(R.drawable.checkbox_checked);
			// Strikethrough is added on top of the location view's current flags, not the title's
			// own.
			activity.titleView.setPaintFlags(activity.locationView.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
			activity.titleView.setTextColor(activity.getResources().getColor(R.color.darkgray));
		}
		
		// Update widgets
		AppSettings.updateWidgets(activity);
	}
}
