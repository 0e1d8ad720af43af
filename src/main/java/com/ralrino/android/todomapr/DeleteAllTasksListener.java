/*
 * Confirm handler that deletes every task on one stored date string. It shows a success or failure
 * toast made of the resource text followed by the date and a period.
 */
package com.ralrino.android.todomapr;

import android.content.DialogInterface;
import android.widget.Toast;

class DeleteAllTasksListener implements DialogInterface.OnClickListener {
  final TodoMaprCalendarActivity activity;
  final String date;
  
  DeleteAllTasksListener(TodoMaprCalendarActivity activity, String date) {
    this.activity = activity;
    this.date = date;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    if (activity.database.deleteTasksOnDate(date)) {
      Toast.makeText(
          TodoMaprCalendarActivity.appContext,
          TodoMaprCalendarActivity.appContext.getResources().getString(
              R.string.DeletedAllTasksForDate)
              + date + ".", Toast.LENGTH_SHORT).show();
    } else {
      Toast.makeText(
          TodoMaprCalendarActivity.appContext,
          TodoMaprCalendarActivity.appContext.getResources().getString(
              R.string.UnableDeleteAllTasksForDate)
              + date + ".", Toast.LENGTH_SHORT).show();
    }
    // Runs whether or not the delete succeeded, so the grid is redrawn either way.
    activity.refreshCalendar();
  }
}
