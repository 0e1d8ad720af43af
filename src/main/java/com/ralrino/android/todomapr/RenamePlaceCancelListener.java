/*
 * Dialog button listener whose onClick has an empty body and never reads the places screen it
 * holds.
 */
package com.ralrino.android.todomapr;

import android.content.DialogInterface;

class RenamePlaceCancelListener implements DialogInterface.OnClickListener
{
	final TodoMaprMyPlaces	places;

	RenamePlaceCancelListener(TodoMaprMyPlaces myPlaces)
	{
		places = myPlaces;
	}

	@Override
	public void onClick(DialogInterface dialog, int i)
	{
	}
}
