/*
 * Cancelling the progress dialog sets the activity's lookupCancelled flag, which the lookup task
 * reads before geocoding and before opening the map.
 */
package com.ralrino.android.todomapr;

import android.content.DialogInterface;

class LocationLookupCancelListener implements DialogInterface.OnCancelListener {
	
	private LocationLookupTask task;

	LocationLookupCancelListener(LocationLookupTask task) {
		this.task = task;
	}
	
	@Override
	public void onCancel(DialogInterface arg0) {
		task.activity.lookupCancelled = true;
	}
	
}
