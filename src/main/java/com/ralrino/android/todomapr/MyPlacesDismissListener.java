/*
 * Dialog button listener whose onClick has an empty body; it holds the places screen but never
 * reads it.
 */
package com.ralrino.android.todomapr;

import android.content.DialogInterface;

class MyPlacesDismissListener implements DialogInterface.OnClickListener
{
	final TodoMaprMyPlaces	places;

	MyPlacesDismissListener(TodoMaprMyPlaces myPlaces)
	{
		places = myPlaces;
	}

	@Override
	public void onClick(DialogInterface dialog, int i)
	{
	}
}
