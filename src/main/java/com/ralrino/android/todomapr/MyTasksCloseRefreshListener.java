/*
 * Closes the current tip dialog and then calls the activity's showTip, so a tip is shown again
 * afterwards.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class MyTasksCloseRefreshListener implements View.OnClickListener
{
	final TodoMaprMyTasksActivity	activity;

	MyTasksCloseRefreshListener(TodoMaprMyTasksActivity myTasksActivity)
	{
		activity = myTasksActivity;
	}

	@Override
	public void onClick(View _v)
	{
		activity.tipDialog.dismiss();
		activity.showTip();
	}
}
