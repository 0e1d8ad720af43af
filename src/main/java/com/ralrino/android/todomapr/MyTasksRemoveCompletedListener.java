/*
 * Confirm handler that deletes completed tasks. It reopens the activity's task database if that is
 * missing or closed, deletes, then cancels every notification the app has posted. When something
 * was removed, it reloads all tasks, updates widgets and shows a count; otherwise it shows that
 * nothing was left to remove.
 */
package com.ralrino.android.todomapr;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.widget.Toast;

class MyTasksRemoveCompletedListener implements DialogInterface.OnClickListener
{
	final TodoMaprMyTasksActivity	activity;
	final int						count;

	MyTasksRemoveCompletedListener(TodoMaprMyTasksActivity activity, int count)
	{
		this.activity = activity;
		this.count = count;
	}

	@Override
	public void onClick(DialogInterface dialog, int _w)
	{
		// A new TaskDatabase is created and opened here so the delete can run even after the
		// activity has released or closed its own.
		if (activity.taskDatabase == null || !activity.taskDatabase.isDatabaseOpen())
		{
			activity.taskDatabase = new TaskDatabase(activity);
			activity.taskDatabase.openDatabase();
		}
		int completedTasks = activity.taskDatabase.deleteCompletedTasks(activity, activity.taskDatabase);
		NotificationManager manager = (NotificationManager) activity.getSystemService("notification");
		// All notifications are cancelled whether or not any task was deleted.
		manager.cancelAll();
		if (completedTasks > 0)
		{
			// The list and the widgets are reloaded only when the delete reported at least one
			// row.
			activity.loadAllTasks();
			AppSettings.updateWidgets(activity);
			Toast.makeText(
					activity,
					(new StringBuilder(String.valueOf(activity.getResources().getString(R.string.Removed)))).append(
							" ").append(count).append(" ").append(
							activity.getResources().getString(R.string.Tasks)).toString(), 0).show();
		}
		else
		{
			Toast.makeText(activity, activity.getResources().getString(R.string.NoCompletedTaskToRemove), 0).show();
		}
	}
}
