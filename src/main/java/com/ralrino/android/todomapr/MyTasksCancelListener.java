/*
 * Dialog button listener whose onClick has an empty body; the activity it holds is never read.
 */
package com.ralrino.android.todomapr;

import android.content.DialogInterface;

class MyTasksCancelListener implements DialogInterface.OnClickListener
{
	final TodoMaprMyTasksActivity	activity;

	MyTasksCancelListener(TodoMaprMyTasksActivity myTasksActivity)
	{
		activity = myTasksActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int _w)
	{
	}
}
