/*
 * Cancel listener for the lookup progress dialog; cancelling sets the places screen's
 * lookupPending flag, which queryPlaces and showResult then read.
 */
package com.ralrino.android.todomapr;

import android.content.DialogInterface;

class MyPlacesCancelHandler implements DialogInterface.OnCancelListener
{
	final MyPlacesQueryTask	task;

	MyPlacesCancelHandler(MyPlacesQueryTask queryTask)
	{
		task = queryTask;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		task.places.lookupPending = true;
	}
}
