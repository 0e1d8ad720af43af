/*
 * Receives the time picked in a time dialog and stores it on the new-task activity as 24-hour
 * values. It shows a 12-hour form on the time button and rebuilds dateTime.
 */
package com.ralrino.android.todomapr;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
	final TodoMaprNewActivity activity;
	
	TimeSetListener(TodoMaprNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		activity.timeHour = hourOfDay;
        activity.timeMinute = minute;
        String ampm = "AM"; //$NON-NLS-1$
        // Converts to 12-hour form: 13 to 23 become 1 to 11 PM, 0 becomes 12 AM, 12 stays 12 PM,
        // and 1 to 11 stay AM.
        if (hourOfDay > 12) {
            hourOfDay = hourOfDay % 12;
            ampm = "PM"; //$NON-NLS-1$
        } else if (hourOfDay == 0) {
            ampm = "AM"; //$NON-NLS-1$
            hourOfDay = 12;
        } else if (hourOfDay == 12) {
            ampm = "PM"; //$NON-NLS-1$
        }
        // The hour is not padded but the minute is, so 9:05 shows as "9:05 AM".
        activity.timeButton.setText(hourOfDay + ":" + AppSettings.padTwoDigits(minute) + " " + ampm); //$NON-NLS-1$ //$NON-NLS-2$
        // dateTime uses the stored 24-hour fields, not the converted hourOfDay, so 13:05 stays
        // "13:05".
        activity.dateTime = activity.dateYear + "-" //$NON-NLS-1$
                + AppSettings.padTwoDigits(activity.dateMonth + 1)
                + "-" + AppSettings.padTwoDigits(activity.dateDay) + " " //$NON-NLS-1$ //$NON-NLS-2$
                + AppSettings.padTwoDigits(activity.timeHour) + ":" + AppSettings.padTwoDigits(activity.timeMinute); //$NON-NLS-1$
	}

}
