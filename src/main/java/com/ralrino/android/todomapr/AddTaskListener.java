/*
 * Click handler for a ConfirmDialog button. It dismisses the dialog, then checks hasTaskTitleDate
 * for the captured title at the current date-time. If the title is new, it inserts the title as a
 * basic task, clears the location input and refreshes the dashboard's task count. If the title
 * already exists, it only shows a long toast.
 */
package com.ralrino.android.todomapr;

import android.view.View;
import android.widget.Toast;

/**
 * adds the title as a basic task unless a task with the same title
 * already exists for the current date
 *
 */
class AddTaskListener  implements View.OnClickListener
{
	final Dashboard dashboard;
	final ConfirmDialog dialog;
	final String title;

	AddTaskListener(Dashboard dashboard, ConfirmDialog dialog, String title)
	{
		this.dashboard = dashboard;
		this.dialog = dialog;
		this.title = title;
	}
	@Override
	public void onClick(View v)
	{
		dialog.dismiss();
		
		if (!(this.dashboard.taskDatabase.hasTaskTitleDate(this.title, AppSettings.getNowDateTime())))
		{								
			long taskId = dashboard.taskDatabase.insertTaskBasic(AppSettings.getNowDateTime(), this.title, "", "", "", 15, this.dashboard.notificationType, "", 0, 0, 0, 0);

			if (taskId > 0)
			{
				Toast addSuccessInfo = Toast.makeText(this.dashboard, this.dashboard.getResources().getString(
						R.string.TaskAddedSuccessfully), Toast.LENGTH_SHORT);
				addSuccessInfo.show();

				this.dashboard.locationInput.setText("");
			}
			
			// Runs whether or not the insert returned a positive id, but only on the
			// not-a-duplicate path.
			this.dashboard.refreshAllTasksCount();
		}
		else
		{
			Toast alreadyExistsInfo = Toast.makeText(this.dashboard, this.dashboard.getResources().getString(R.string.DestTitleExists), Toast.LENGTH_LONG);
			alreadyExistsInfo.show();
		}
	}
}
