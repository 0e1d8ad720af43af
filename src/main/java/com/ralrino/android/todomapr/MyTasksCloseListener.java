/*
 * Click handler that closes the tip dialog held in the My Tasks activity's tipDialog field.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class MyTasksCloseListener implements View.OnClickListener
{
	final TodoMaprMyTasksActivity	activity;

	MyTasksCloseListener(TodoMaprMyTasksActivity myTasksActivity)
	{
		activity = myTasksActivity;
	}

	@Override
	public void onClick(View _v)
	{
		activity.tipDialog.dismiss();
	}
}
