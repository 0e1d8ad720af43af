/*
 * Click handler for a NoNetworkDialog button. It dismisses the dialog and stores the captured
 * title as a basic task stamped with the current date-time, unless hasTaskTitleDate already finds
 * that title for now, in which case it shows a long toast. It matches AddTaskListener except that
 * it holds a NoNetworkDialog instead of a ConfirmDialog.
 */
package com.ralrino.android.todomapr;

import android.view.View;
import android.widget.Toast;

/**
 * adds the title as a basic task unless a task with the same title
 * already exists for the current date
 *
 */
class AddTaskFromPromptListener  implements View.OnClickListener
{
	final Dashboard dashboard;
	final NoNetworkDialog dialog;
	final String title;

	AddTaskFromPromptListener(Dashboard dashboard, NoNetworkDialog dialog, String title)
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

			// Only a positive id counts as a stored row; otherwise no toast shows and the location
			// input keeps its text, though the count below still refreshes.
			if (taskId > 0)
			{
				Toast addSuccessInfo = Toast.makeText(this.dashboard, this.dashboard.getResources().getString(
						R.string.TaskAddedSuccessfully), Toast.LENGTH_SHORT);
				addSuccessInfo.show();

				this.dashboard.locationInput.setText("");
			}
			
			this.dashboard.refreshAllTasksCount();
		}
		else
		{
			Toast alreadyExistsInfo = Toast.makeText(this.dashboard, this.dashboard.getResources().getString(R.string.DestTitleExists), Toast.LENGTH_LONG);
			alreadyExistsInfo.show();
		}
	}
}
