/*
 * Toggles the current task between completed and open. Completing clears the proximity flag,
 * unregisters the alert, zeroes the notification id and strikes through the title. Reopening
 * resets the task flags, turns proximity back on with a fresh notification id and registers the
 * alert again. In both cases the task is marked updated with the current time, and the screen then
 * refreshes its state.
 */
package com.ralrino.android.todomapr;

import android.graphics.Paint;
import android.view.View;

class ProximityToggleClickListener implements View.OnClickListener {
	final TodoMaprTaskDetailsProximity proximity;

	ProximityToggleClickListener(final TodoMaprTaskDetailsProximity proximity){
		this.proximity = proximity;
	}

    @Override
    public void onClick(View view) {

        // The stored completion state decides which way the toggle goes, not the checkbox.
        if (proximity.database.isCompleted(proximity.rowId)) {
            //task was completed, so set it as uncompleted and re-enable proximity-based notifications
            proximity.database.resetTaskFlags(proximity.rowId);
            proximity.database.setProximityFlag(proximity.rowId);

            // The new id is one above the largest id in use, or 1 when none exists or the largest
            // is 0. For example, a maximum of 4 gives 5.
            Integer proximityAlertId = proximity.database.getMaxNotificationId();
            if (proximityAlertId == null || proximityAlertId == 0) {
                proximityAlertId = 1;
            }
            else {
                //increment unique id
                proximityAlertId = proximityAlertId + 1;
            }
            // The id is stored before the alert is registered, and registration is given only the
            // database and row id, not the id itself.
            proximity.database.setNotificationId(proximityAlertId, proximity.rowId);

            //add proximity alert
            AppSettings.registerProximityAlert(proximity, proximity.database, proximity.rowId);
            proximity.completedCheckbox.setImageResource(R.drawable.checkbox_unchecked);
            // Setting the flags outright, without the old ones, removes the strike-through that
            // was added on completion.
            proximity.locationText.setPaintFlags(Paint.ANTI_ALIAS_FLAG|Paint.DEV_KERN_TEXT_FLAG);
            proximity.locationText.setTextColor(proximity.getResources().getColor(R.color.black));
            proximity.proximityStatus.setText(proximity.getResources().getString(R.string.ProximityEnabled));
            proximity.proximityCheckbox.setImageResource(R.drawable.checkbox_checked);
            proximity.enabledIcon.setVisibility(View.VISIBLE);
            // The proximity checkbox can only be used while the task is open.
            proximity.proximityCheckbox.setEnabled(true);
        }

        else {
            //task wasn't completed, so set it as completed and prevent proximity-based notifications
            proximity.database.markCompleted(proximity.rowId);
            proximity.database.clearProximityFlag(proximity.rowId);
            AppSettings.unregisterProximityAlert(proximity, proximity.database, proximity.rowId);
            proximity.database.setNotificationId(0, proximity.rowId);
            proximity.completedCheckbox.setImageResource(R.drawable.checkbox_checked);
            // OR-ing with the existing flags keeps them and adds the strike-through.
            proximity.locationText.setPaintFlags(proximity.locationText.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
            proximity.locationText.setTextColor(proximity.getResources().getColor(R.color.darkgray));
            proximity.proximityStatus.setText(proximity.getResources().getString(R.string.ProximityDisabled));
            proximity.proximityCheckbox.setImageResource(R.drawable.checkbox_unchecked);
            proximity.enabledIcon.setVisibility(View.GONE);
            proximity.proximityCheckbox.setEnabled(false);
        }
        proximity.database.markTaskUpdated(proximity.rowId);
        proximity.database.markTaskUpdatedAt(proximity.rowId, AppSettings.currentTimeMillis());
        proximity.refreshTaskState();
    }
}
