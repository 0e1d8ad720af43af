package com.ralrino.android.todomapr;

import android.content.DialogInterface;
import android.content.Intent;

class ReturnToMyTasksClickListener implements DialogInterface.OnClickListener {

	final TodoMaprNewProximityActivity activity;

	ReturnToMyTasksClickListener(TodoMaprNewProximityActivity activity)
	{
		this.activity = activity;
	}

	public void onClick (DialogInterface v, int which) {
		Intent myIntent = new Intent(activity, TodoMaprMyTasksActivity.class);

		activity.startActivity(myIntent);
	    // Finishing after the start takes this screen off the back stack, so Back from the task
	    // list does not return here.
	    activity. finish();
	}

}
