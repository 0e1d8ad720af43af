/*
 * Handles the add-title button: outside map mode it refuses a title already used on the current
 * date and otherwise starts the lookup; in map mode it always starts the lookup.
 */
package com.ralrino.android.todomapr;

import android.view.View;
import android.widget.Toast;

class AddTitleClickListener implements android.view.View.OnClickListener {

	TodoMaprNewActivity activity;
	
	AddTitleClickListener(TodoMaprNewActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		if(!activity.inMapMode) {
			// The date key is the text before the first space of dateTime; a dateTime with no
			// space is used whole.
			if (activity.database.hasTaskTitleOnDate(activity.locationEdit.getText().toString(), activity.dateTime.split(" ")[0])) {
				Toast.makeText(activity, activity.getResources().getString(R.string.NewTitleExists), Toast.LENGTH_LONG).show();
			} else {
				activity.performLookup();
			}
		} else {
			activity.performLookup();
		}
		
	}
	
}
