/*
 * Advances the activity's calendar by one month and redraws it through refreshCalendar.
 */
package com.ralrino.android.todomapr;

import android.view.View;

import java.util.Calendar;

class NextMonthClickListener implements View.OnClickListener {
  final TodoMaprCalendarActivity activity;
  
  NextMonthClickListener(TodoMaprCalendarActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v) {
    if (activity.calendar.get(Calendar.MONTH) == activity.calendar.getActualMaximum(Calendar.MONTH)) {
      // From the last month the year rises by one and the month wraps to the first, with day 1, so
      // December 2024 becomes January 2025.
      activity.calendar.set((activity.calendar.get(Calendar.YEAR) + 1), activity.calendar
          .getActualMinimum(Calendar.MONTH), 1);
    } else {
      activity.calendar.set(Calendar.MONTH, activity.calendar.get(Calendar.MONTH) + 1);
    }
    activity.refreshCalendar();
  }
}
