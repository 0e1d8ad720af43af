/*
 * Opens the calendar screen from the dashboard, first logging an analytics event if the dashboard
 * has analytics turned on.
 */
package com.ralrino.android.todomapr;

import android.content.Intent;
import android.view.View;

import com.analytics.events.EventTracker;

class CalendarClickListener implements View.OnClickListener {
    final Dashboard dashboard;

    CalendarClickListener(final Dashboard dashboard){
        this.dashboard = dashboard;
    }

    @Override
    public void onClick(View v) {
        // Perform action on click
        if (dashboard.analyticsEnabled) {
            EventTracker.logEvent("Dashboard - View - Calendar");
        }

        Intent calendarIntent = new Intent(v.getContext(), TodoMaprCalendarActivity.class);
        // The calendar is started for a result, so when it closes the dashboard's result callback
        // receives request code 7.
        dashboard.startActivityForResult(calendarIntent, 7);
    }
}
