/*
 * When the progress dialog is cancelled, this marks the new-point activity's lookup as pending;
 * NewPointPlacesLookupTask.findPlace reads that flag.
 */
package com.ralrino.android.todomapr;

import android.content.DialogInterface;

class LookupCancelListener implements DialogInterface.OnCancelListener {
	
	final NewPointPlacesLookupTask task;
	
	LookupCancelListener(NewPointPlacesLookupTask task) {
		this.task=task;
	}

    public void onCancel(DialogInterface dialog) {
    	
    	// handled in lookup method
    	task.activity.lookupPending = true;
    }
}
