/*
 * Recomputes which days of the calendar's current month have tasks, passes the activity's dateList
 * to the calendar adapter and redraws the grid.
 */
package com.ralrino.android.todomapr;

import java.util.Calendar;

class CalendarDaysRefresher implements Runnable {
  final TodoMaprCalendarActivity activity;
  
  CalendarDaysRefresher(TodoMaprCalendarActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void run() {
    activity.dateList.clear();
    int tempIntMonth = activity.calendar.get(Calendar.MONTH) + 1;
    String tempMonth = (tempIntMonth < 10) ? AppSettings
        .padTwoDigits(tempIntMonth) : Integer.toString(tempIntMonth);
    String tempYear = Integer.toString(activity.calendar.get(Calendar.YEAR));
    // Each day number from 1 to 31 is tested, whatever the month's length. Matching days are kept
    // as the same padded strings used in the query key, which joins year, month and day with
    // hyphens.
    for (int i = 1; i <= 31; i++) {
      String dayStr = (i < 10) ? AppSettings.padTwoDigits(i) : Integer.toString(i);
      if (activity.database.hasTasksOnDate(tempYear + "-" + tempMonth + "-" + dayStr)) {
        activity.dateList.add(dayStr);
      }
    }
    activity.calendarAdapter.setTaskDays(activity.dateList);
    activity.calendarAdapter.notifyDataSetChanged();
  }
}
