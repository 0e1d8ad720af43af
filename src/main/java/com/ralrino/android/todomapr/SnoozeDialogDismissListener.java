/*
 * Closes the given snooze dialog when the view this listener is attached to is clicked.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class SnoozeDialogDismissListener implements View.OnClickListener {
    final TodoMaprTaskDetailsProximity proximity;
    final SnoozeProximityDialog dialog;

    SnoozeDialogDismissListener(final TodoMaprTaskDetailsProximity proximity, final SnoozeProximityDialog dialog){
        this.proximity = proximity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Only the dialog is touched; the task and its alerts stay as they are.
        dialog.dismiss();
    }
}
