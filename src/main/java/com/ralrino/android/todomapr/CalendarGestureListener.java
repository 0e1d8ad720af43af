/*
 * Turns recognized gestures on the calendar into month navigation. Only the top prediction from
 * the activity's gesture library counts, and only when its score exceeds 1.0. A prediction named
 * "today" moves back one month and "all" moves forward one. Either move is followed by
 * refreshCalendar, then by a call to com.a.a.e.a when stats are enabled.
 */
package com.ralrino.android.todomapr;

import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;

import java.util.ArrayList;
import java.util.Calendar;

class CalendarGestureListener implements GestureOverlayView.OnGesturePerformedListener {
  final TodoMaprCalendarActivity activity;
  
  CalendarGestureListener(TodoMaprCalendarActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
    ArrayList<Prediction> predictions = activity.gestureLibrary.recognize(gesture);
    if (predictions.size() > 0) {
      Prediction prediction = predictions.get(0);
      if (prediction.score > 1.0) {
        if (prediction.name.equalsIgnoreCase("today")) {
          // process gesture to go to previous month
          if(activity.calendar.get(Calendar.MONTH) == activity.calendar.getActualMinimum(Calendar.MONTH)) {
      			// At the first month the year drops by one and the month becomes the last, with
      			// the day reset to 1, so January 2024 goes to December 2023.
      			activity.calendar.set((activity.calendar.get(Calendar.YEAR) - 1),activity.calendar.getActualMaximum(Calendar.MONTH),1);
      		} else {
      			activity.calendar.set(Calendar.MONTH,activity.calendar.get(Calendar.MONTH) - 1);
      		}
      		activity.refreshCalendar();
      		if (AppSettings.isStatsEnabled(activity))
      		   com.a.a.e.a("Calendar - Swipe - PrevMonth");
        } else if (prediction.name.equalsIgnoreCase("all")) {
          // process gesture to go to next month
          if(activity.calendar.get(Calendar.MONTH) == activity.calendar.getActualMaximum(Calendar.MONTH)) {
  				  // At the last month the year rises by one and the month wraps to the first, with
  				  // day 1, so December 2024 goes to January 2025.
  				  activity.calendar.set((activity.calendar.get(Calendar.YEAR) + 1),activity.calendar.getActualMinimum(Calendar.MONTH),1);
        	} else {
        		activity.calendar.set(Calendar.MONTH,activity.calendar.get(Calendar.MONTH) + 1);
        	}
        	activity.refreshCalendar();
        	if (AppSettings.isStatsEnabled(activity))
        	   com.a.a.e.a("Calendar - Swipe - NextMonth");
        }
      }
    }
  }
}
