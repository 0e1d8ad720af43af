package com.ralrino.android.todomapr;

import android.content.DialogInterface;

/**
 * Sets the flag that makes findPlace return -1 instead of looking up.
 */
class LookupCancelListener implements DialogInterface.OnCancelListener {
	
	final PlacesLookupTask2 task;
	
	LookupCancelListener(PlacesLookupTask2 task) {
		this.task=task;
	}

    public void onCancel(DialogInterface dialog) {
    	
    	// handled in lookup method
    	task.activity.lookupPending = true;
    }
}
