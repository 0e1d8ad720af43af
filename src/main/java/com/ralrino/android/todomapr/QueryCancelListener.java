/*
 * Sets the activity's lookupCancelled flag when the progress dialog is cancelled. PlacesQueryTask
 * reads this flag before resolving and before opening the choices map.
 */
package com.ralrino.android.todomapr;

import android.content.DialogInterface;

class QueryCancelListener implements DialogInterface.OnCancelListener {

    final PlacesQueryTask task;

    QueryCancelListener(PlacesQueryTask task) {
        this.task = task;
    }    

	@Override
	public void onCancel(DialogInterface dialog) {
		task.activity.lookupCancelled = true;	
	}

};
