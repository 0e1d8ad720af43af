/*
 * Builds the long-press menu for a calendar day cell, titled with that day's formatted date.
 * Add-task items with ids 0 and 4 are always added. The move, purge and delete items with ids 1, 2
 * and 3 appear only for a non-blank cell whose date has the matching tasks. Each of those is found
 * by a separate database query, and its cursor is closed once counted.
 */
package com.ralrino.android.todomapr;

import android.database.Cursor;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

class DateContextMenuCreator implements View.OnCreateContextMenuListener {
  final TodoMaprCalendarActivity activity;
  
  DateContextMenuCreator(TodoMaprCalendarActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
    Cursor cursor = null;
    Cursor done = null;
    TextView date = (TextView) ((AdapterView.AdapterContextMenuInfo) info).targetView
        .findViewById(R.id.date);
    menu.setHeaderTitle(AppSettings.formatDueDate(activity.calendar.get(Calendar.YEAR) + "-"
        + AppSettings.padTwoDigits(activity.calendar.get(Calendar.MONTH) + 1) + "-"
        + date.getText().toString(), TodoMaprCalendarActivity.appContext));
    menu.add(0, 0, 1, activity.getResources().getString(R.string.AddTask));
    menu.add(0, 4, 1, activity.getResources().getString(R.string.AddDestTask));
    if (date instanceof TextView && !date.getText().equals("")) {
      String day = date.getText().toString();
      // A one-character day such as "7" becomes "07", so fullDate takes the yyyy-MM-dd form, e.g.
      // 2024-03-07.
      if (day.length() == 1) {
        day = "0" + day;
      }
      String fullDate = DateFormat.format("yyyy-MM", activity.calendar) + "-" + day;
      cursor = activity.database.getIncompleteTasksOnDate(fullDate);
      SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd");
      Date curTime = Calendar.getInstance().getTime();
      String calDate = date_format.format(curTime);
      // Moving tasks to the current day is offered only when the date has incomplete tasks and is
      // not today, compared as yyyy-MM-dd strings.
      if ((cursor.getCount() > 0) && (!fullDate.equals(calDate))) {
        menu.add(0, 1, 2, activity.getResources().getString(R.string.MoveToCurrent));
      }
      cursor.close();
      done = activity.database.getCompletedTasksOnDate(fullDate);
      if (done.getCount() > 0) {
        menu.add(0, 2, 3, activity.getResources().getString(R.string.PurgeCompletedForDate));
      }
      done.close();
      cursor = activity.database.getTasksOnDate(fullDate);
      if (cursor.getCount() > 0) {
        menu.add(0, 3, 4, activity.getResources().getString(R.string.DeleteAllTasksForDate));
      }
      cursor.close();
    }
  }
}
