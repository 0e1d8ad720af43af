/*
 * Closes a NoNetworkDialog and then saves the given title as a new task, unless the database
 * already holds that title on the date before the first space of dateTime, in which case only a
 * toast appears.
 */
package com.ralrino.android.todomapr;

import android.view.View;
import android.widget.Toast;

class ConfirmNewItemClickListener implements android.view.View.OnClickListener {
	
	TodoMaprNewActivity activity;
	NoNetworkDialog dialog;
	String title;
	
	ConfirmNewItemClickListener(TodoMaprNewActivity activity, NoNetworkDialog dialog, String title) {
		this.activity = activity;
		this.dialog = dialog;
		this.title = title;
	}
	public void onClick(View v) {
		dialog.dismiss();
					
		if (!activity.database.hasTaskTitleOnDate(title, activity.dateTime.split(" ")[0]))	{
			activity.saveNewTask(title);
		} else {
			Toast.makeText(activity, activity.getResources().getString(R.string.NewDestExistsForDate), Toast.LENGTH_LONG).show();
		}
	}
}
