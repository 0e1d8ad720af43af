/*
 * Handles the OK button of the naming dialog that showResult opens for a single new geocoded
 * place. A non-empty name is stored with the selected address at the static destLat and destLng,
 * the list refreshes and the failure counter goes back to 0. When addAsFinalDest is set, it also
 * tries to make that place the final destination. This is allowed only if no task sits at those
 * coordinates today; a refusal counts as one more failure.
 */
package com.ralrino.android.todomapr;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Toast;

class MyPlacesNameDestinationListener implements DialogInterface.OnClickListener
{
	final MyPlacesQueryTask							task;
	final android.content.SharedPreferences.Editor	editor;
	final EditText									input;
	final SharedPreferences							prefs;

	MyPlacesNameDestinationListener(MyPlacesQueryTask queryTask, EditText editText,
			android.content.SharedPreferences.Editor editor1, SharedPreferences sharedpreferences)
	{
		task = queryTask;
		input = editText;
		editor = editor1;
		prefs = sharedpreferences;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		String name = input.getText().toString();
		// An empty name aborts everything, including the final-destination step.
		if (!name.equals(""))
		{
			task.places.db.insertStoredLocation(name, task.places.selectedAddress, "", TodoMaprMyPlaces.destLat,
					TodoMaprMyPlaces.destLng);
			Toast.makeText(task.places,
					task.places.getResources().getString(R.string.DestinationStoredSuccessfully), 0).show();
			task.places.refreshCursor();
			if (task.places.trackingEnabled)
			{
				com.a.a.e.a("MyPlaces - Query - Success");
			}
			if (editor != null)
			{
				editor.putInt("userFailsMyPlaces", 0);
				editor.commit();
			}
			// The final destination is recorded twice: as name and coordinates in preferences,
			// which MyPlacesRowAdapter reads to pick the flag icon, and as a database mark that is
			// cleared everywhere before it is set at these coordinates.
			if (TodoMaprMyPlaces.addAsFinalDest)
			{
				// Today's date comes from AppSettings.getTodayDate, so a task at the same spot on
				// another day does not block the choice.
				if (!task.places.db.hasTaskAtCoordsOnDate(TodoMaprMyPlaces.destLat, TodoMaprMyPlaces.destLng,
						AppSettings.getTodayDate()))
				{
					editor.putString("finalDestination", name);
					editor.putInt("finalDestLat", TodoMaprMyPlaces.destLat);
					editor.putInt("finalDestLng", TodoMaprMyPlaces.destLng);
					editor.commit();
					task.places.db.clearFinalDestination();
					task.places.db.setFinalDestinationAtCoords(TodoMaprMyPlaces.destLat, TodoMaprMyPlaces.destLng);
					Toast.makeText(task.places,
							task.places.getResources().getString(R.string.MyPlacesFinalDestAdded), 0).show();
					task.places.refreshCursor();
					if (editor != null)
					{
						editor.putInt("userFailsMyPlaces", 0);
						editor.commit();
					}
				}
				else
				{
					Toast.makeText(task.places,
							task.places.getResources().getString(R.string.MyPlacesFinalDestNotAdded), 1).show();
					// The counter is raised only while the having-trouble help is still enabled;
					// showResult offers help once the counter exceeds 2.
					if (!prefs.getBoolean("dontshowagainHavingTrouble", false))
					{
						editor.putInt("userFailsMyPlaces", prefs.getInt("userFailsMyPlaces", 0) + 1);
						editor.commit();
					}
				}
			}
		}
	}
}
