package com.ralrino.android.todomapr;

import android.content.DialogInterface;

/**
 * Catches the user cancelling out of the lookup progress dialog
 *
 */
class CancelLookupListener implements DialogInterface.OnCancelListener
{
	final PlacesLookupTask task;

	CancelLookupListener(PlacesLookupTask task)
	{
		this.task = task;
	}
	
	/**
	 * Only sets the flag. runQuery checks it before geocoding, and code 3 checks it before showing
	 * the map.
	 */
	@Override
	public void onCancel(DialogInterface dialog)
	{
		this.task.dashboard.quickAddDismissed = true;
	}                 	
}
