/*
 * Moves the activity's calendar back by one month and redraws it through refreshCalendar.
 */
package com.ralrino.android.todomapr;

import android.view.View;

import java.util.Calendar;

class PrevMonthClickListener implements View.OnClickListener {
  final TodoMaprCalendarActivity activity;
  
  PrevMonthClickListener(TodoMaprCalendarActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v) {
    if (activity.calendar.get(Calendar.MONTH) == activity.calendar.getActualMinimum(Calendar.MONTH)) {
      // From the first month the year drops by one and the month wraps to the last, with day 1, so
      // January 2024 becomes December 2023.
      activity.calendar.set((activity.calendar.get(Calendar.YEAR) - 1), activity.calendar
          .getActualMaximum(Calendar.MONTH), 1);
    } else {
      activity.calendar.set(Calendar.MONTH, activity.calendar.get(Calendar.MONTH) - 1);
    }
    activity.refreshCalendar();
  }
}
