/*
 * Copies the time picked in a TimePickerDialog into the edit activity, shows it on the time button
 * in 12-hour form, and rebuilds dateTime from the activity's stored date and time.
 */
package com.ralrino.android.todomapr;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class TimeSetHandler implements TimePickerDialog.OnTimeSetListener {
	private final TodoMaprEditActivity activity;
	
	TimeSetHandler(TodoMaprEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTimeSet(TimePicker time, int hour, int minute) {
		// Stored in 24-hour form before the local hour is rewritten below for display.
		activity.hour = hour;
		activity.minute = minute;
		
		String amOrPm = "AM";
		
		// For example, 15 shows as 3 PM, 0 as 12 AM and 12 as 12 PM, while 1 to 11 stay as they
		// are with AM.
		if (hour > 12) {
			amOrPm = "PM";
			hour = hour % 12;
		} else if (hour == 0) { // Format 12 hour with midnight as 12:00 AM			
			amOrPm = "AM";
			hour = 12;
		} else if (hour == 12) {
			amOrPm = "PM";
		}
		
		activity.timeButton.setText(String.valueOf(hour) + ":" + AppSettings.padTwoDigits(minute)
				+ " " + amOrPm);
		
		// Built from the activity's 24-hour fields, not the display hour, and with the stored
		// date, so a date picked earlier is kept.
		activity.dateTime = String.valueOf(activity.year) + "-"
			+ AppSettings.padTwoDigits(activity.month + 1) + "-"
			+ AppSettings.padTwoDigits(activity.day) + " "
			+ AppSettings.padTwoDigits(activity.hour) + ":"
			+ AppSettings.padTwoDigits(activity.minute);
	}
}
