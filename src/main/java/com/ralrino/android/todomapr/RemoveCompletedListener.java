/*
 * Dialog button handler that deletes completed tasks through the dashboard's TaskDatabase,
 * creating and opening one first if it is null or closed, then cancels all of the app's
 * notifications. When at least one row was deleted, it refreshes the task and place counts,
 * updates widgets and toasts the removal; otherwise it toasts that there was nothing completed.
 */
package com.ralrino.android.todomapr;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

//remove completed tasks
class RemoveCompletedListener implements DialogInterface.OnClickListener 
{
	final Dashboard dashboard;
	final int removedCount;
	
	RemoveCompletedListener(Dashboard dashboard, int removedCount)
	{
		this.dashboard = dashboard;
		this.removedCount = removedCount;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{ 			
		//event tracker to count removed tasks
		if(AppSettings.isStatsEnabled(dashboard))
		{
			// Guarded by AppSettings.isStatsEnabled rather than the dashboard.analyticsEnabled
			// flag the other dashboard listeners check.
			com.a.a.e.a("Dashboard - View - RemoveCompleted");
		}
    	
    	if (dashboard.taskDatabase == null || !(dashboard.taskDatabase.isDatabaseOpen())) 
    	{
    		dashboard.taskDatabase = new TaskDatabase(dashboard);
    		dashboard.taskDatabase.openDatabase();
    	}
	
    	int deleted = dashboard.taskDatabase.deleteCompletedTasks(dashboard, dashboard.taskDatabase);
    	
    	//get the notification manager
		NotificationManager mNM = (NotificationManager) dashboard.getSystemService(Context.NOTIFICATION_SERVICE);
		//cancel any remaining notifications to ensure we don't hit phantom notifications
		mNM.cancelAll();
		
		// The cancelAll above runs in both branches, even when deleted is 0.
		if (deleted > 0)
		{
			dashboard.refreshAllTasksCount();
			dashboard.refreshMyPlacesCount();
			//send the custom broadcast to update widgets
			AppSettings.updateWidgets(dashboard);

			// The toast shows removedCount, fixed at construction, not deleted; deleted only picks
			// the branch.
			Toast tasksremovedInfo = Toast.makeText(dashboard, dashboard.getResources().getString(R.string.Removed) + " " + this.removedCount + " " + dashboard.getResources().getString(R.string.Tasks), Toast.LENGTH_SHORT);
			tasksremovedInfo.show();
		}
		else
		{
			Toast noTasksremovedInfo = Toast.makeText(dashboard, dashboard.getResources().getString(R.string.NoCompletedTaskToRemove), Toast.LENGTH_SHORT);
			noTasksremovedInfo.show();
		}
	}
}
