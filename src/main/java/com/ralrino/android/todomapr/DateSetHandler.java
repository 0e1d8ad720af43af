/*
 * Copies the date picked in a DatePickerDialog into the edit activity's year, month and day fields
 * and shows it on the date button.
 */
package com.ralrino.android.todomapr;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

class DateSetHandler implements DatePickerDialog.OnDateSetListener {
	private final TodoMaprEditActivity activity;
	
	DateSetHandler(TodoMaprEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDateSet(DatePicker date, int year, int month, int day) {
		activity.year = year;
		activity.month = month;
		activity.day = day;
		
		Calendar c = Calendar.getInstance();
		// Calendar.set with three values keeps the current time of day; only the date parts feed
		// the label, which follows the default locale.
		c.set(activity.year, activity.month, activity.day);
		activity.dateButton.setText(String.format("%ta, %tb %td, %tY", c, c, c, c));
		
		// DatePicker reports months zero-based, so one is added; the hour and minute already held
		// by the activity keep whatever time was picked earlier.
		activity.dateTime = String.valueOf(activity.year) + "-"
			+ AppSettings.padTwoDigits(activity.month + 1) + "-"
			+ AppSettings.padTwoDigits(activity.day) + " "
			+ AppSettings.padTwoDigits(activity.hour) + ":"
			+ AppSettings.padTwoDigits(activity.minute);
	}
}
