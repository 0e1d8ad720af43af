/*
 * Maps drawn gestures on the My Tasks screen to task filters. The activity's gesture library ranks
 * its predictions; only the top one is used, and only when its score exceeds 1.0. Its name,
 * compared without regard to case, selects all tasks, current tasks, a range from today to two or
 * seven days ahead, or the current month. Date strings are built from a Calendar as year-month-day
 * joined by dashes.
 */
package com.ralrino.android.todomapr;

import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;

import java.util.ArrayList;
import java.util.Calendar;

class MyTasksGestureListener implements GestureOverlayView.OnGesturePerformedListener
{
	final TodoMaprMyTasksActivity	activity;

	MyTasksGestureListener(TodoMaprMyTasksActivity myTasksActivity)
	{
		activity = myTasksActivity;
	}

	@Override
	public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture)
	{
		ArrayList predictions = activity.gestureLibrary.recognize(gesture);
		if (predictions.size() > 0)
		{
			Prediction prediction = (Prediction) predictions.get(0);
			// Weaker or missing predictions leave the task list unchanged.
			if (prediction.score > 1.0D)
			{
				if (prediction.name.equalsIgnoreCase("all"))
				{
					activity.loadAllTasks();
				}
				else if (prediction.name.equalsIgnoreCase("today"))
				{
					activity.loadCurrentTasks();
				}
				else if (prediction.name.equalsIgnoreCase("twoday"))
				{
					Calendar cal = Calendar.getInstance();
					// Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH; MONTH counts
					// from 0, hence the +1, so 11 becomes 12.
					cal.setLenient(true);
					String day = (new StringBuilder(String.valueOf(cal.get(1)))).append("-")
							.append(AppSettings.padTwoDigits(cal.get(2) + 1)).append("-")
							.append(AppSettings.padTwoDigits(cal.get(5))).toString();
					// add(5, 2) moves two days ahead and rolls over month and year ends, e.g. day
					// 30 of a 31-day month becomes day 1 of the next month.
					cal.add(5, 2);
					String twoDay = (new StringBuilder(String.valueOf(cal.get(1)))).append("-")
							.append(AppSettings.padTwoDigits(cal.get(2) + 1)).append("-")
							.append(AppSettings.padTwoDigits(cal.get(5))).toString();
					activity.loadTasksBetween(day, twoDay, activity.getResources().getString(R.string.TodayAndTomorrow));
				}
				else if (prediction.name.equalsIgnoreCase("sevenday"))
				{
					Calendar cal = Calendar.getInstance();
					cal.setLenient(true);
					String today = (new StringBuilder(String.valueOf(cal.get(1)))).append("-")
							.append(AppSettings.padTwoDigits(cal.get(2) + 1)).append("-")
							.append(AppSettings.padTwoDigits(cal.get(5))).toString();
					// The seven-day range ends on the same weekday one week later, seven days
					// after its start.
					cal.add(5, 7);
					String aWeek = (new StringBuilder(String.valueOf(cal.get(1)))).append("-")
							.append(AppSettings.padTwoDigits(cal.get(2) + 1)).append("-")
							.append(AppSettings.padTwoDigits(cal.get(5))).toString();
					activity.loadTasksBetween(today, aWeek, activity.getResources().getString(R.string.Next7Days));
				}
				else if (prediction.name.equalsIgnoreCase("month"))
				{
					Calendar cal = Calendar.getInstance();
					cal.setLenient(true);
					// Only year and month are formatted, giving a year-month string with no day
					// part for loadTasksForDate.
					String month = (new StringBuilder(String.valueOf(cal.get(1)))).append("-")
							.append(AppSettings.padTwoDigits(cal.get(2) + 1)).toString();
					activity.loadTasksForDate(month, activity.getResources().getString(R.string.ThisMonth));
				}
			}
		}
	}
}
