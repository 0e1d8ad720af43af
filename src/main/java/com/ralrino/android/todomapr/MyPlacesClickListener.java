/*
 * Opens the My Places screen from the dashboard, first logging an analytics event if the dashboard
 * has analytics turned on.
 */
package com.ralrino.android.todomapr;

import android.content.Intent;
import android.view.View;

import com.analytics.events.EventTracker;

class MyPlacesClickListener implements View.OnClickListener {
    final Dashboard dashboard;

    MyPlacesClickListener(final Dashboard dashboard){
        this.dashboard = dashboard;
    }

    @Override
    public void onClick(View view) {
        if (dashboard.analyticsEnabled) {
            EventTracker.logEvent("Dashboard - View - MyPlaces");
        }
        Intent myPlacesIntent = new Intent(view.getContext(), TodoMaprMyPlaces.class);
        // Unlike the calendar screen, this one is started without a result, so the dashboard gets
        // no callback when it closes.
        dashboard.startActivity(myPlacesIntent);
    }
}
