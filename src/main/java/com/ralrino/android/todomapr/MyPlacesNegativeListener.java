/*
 * Negative-button listener for the naming dialog; its onClick has an empty body, so nothing is
 * stored when it is pressed.
 */
package com.ralrino.android.todomapr;

import android.content.DialogInterface;

class MyPlacesNegativeListener implements DialogInterface.OnClickListener
{
	final MyPlacesQueryTask	task;

	MyPlacesNegativeListener(MyPlacesQueryTask queryTask)
	{
		task = queryTask;
	}

	@Override
	public void onClick(DialogInterface dialog, int which3)
	{
	}
}
