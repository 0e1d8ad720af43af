/*
 * Handles the OK button of a naming dialog: the typed text becomes the name of a stored location
 * at the static currentLat and currentLng, and the place list is then refreshed.
 */
package com.ralrino.android.todomapr;

import android.content.DialogInterface;
import android.widget.EditText;

class MyPlacesCurrentLocationAddListener implements DialogInterface.OnClickListener
{
	final TodoMaprMyPlaces	places;
	final EditText			input;

	MyPlacesCurrentLocationAddListener(TodoMaprMyPlaces myPlaces, EditText editText)
	{
		places = myPlaces;
		input = editText;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		String name = input.getText().toString();
		// Empty text stores nothing; text of only spaces is not empty and is stored.
		if (!name.equals(""))
		{
			places.db.insertStoredLocation(name, "", "", TodoMaprMyPlaces.currentLat, TodoMaprMyPlaces.currentLng);
			places.refreshCursor();
		}
	}
}
