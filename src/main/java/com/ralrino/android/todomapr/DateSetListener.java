/*
 * Receives the date picked in a date dialog and stores it on the new-task activity. It shows the
 * date on the date button and rebuilds dateTime from it plus the stored hour and minute.
 */
package com.ralrino.android.todomapr;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

class DateSetListener implements DatePickerDialog.OnDateSetListener {
	final TodoMaprNewActivity activity;
	
	DateSetListener(TodoMaprNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		activity.dateYear = year;
        activity.dateMonth = month;
        activity.dateDay = day;
        Calendar c = Calendar.getInstance();
        // The calendar is set from the stored fields so the button text can show the weekday for
        // the chosen day.
        c.set(activity.dateYear, activity.dateMonth, activity.dateDay);
        // Shows the abbreviated weekday, abbreviated month, day of the month and four-digit year,
        // in the default locale.
        activity.dateButton.setText(String.format("%ta, %tb %td, %tY", c, c, c, c)); //$NON-NLS-1$
        // DatePicker months start at 0, hence the +1. For example, month 4, day 7 at 9:05 gives
        // "Y-05-07 09:05", where Y is the year.
        activity.dateTime = activity.dateYear + "-" //$NON-NLS-1$
                + AppSettings.padTwoDigits(activity.dateMonth + 1)
                + "-" + AppSettings.padTwoDigits(activity.dateDay) + " " //$NON-NLS-1$ //$NON-NLS-2$
                + AppSettings.padTwoDigits(activity.timeHour) + ":" + AppSettings.padTwoDigits(activity.timeMinute); //$NON-NLS-1$
	}

}
