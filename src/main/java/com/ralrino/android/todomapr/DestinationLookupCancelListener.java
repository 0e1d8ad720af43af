/*
 * Marks the destination lookup as cancelled by setting the widget's busy flag when the lookup's
 * progress dialog is cancelled.
 */
package com.ralrino.android.todomapr;

import android.content.DialogInterface;

class DestinationLookupCancelListener implements DialogInterface.OnCancelListener {
    final DestinationLookupTask task;

    DestinationLookupCancelListener(final DestinationLookupTask task){
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface arg0) {
        task.widget.busy = true;
    }
}
