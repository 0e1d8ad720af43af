package com.ralrino.android.todomapr;

import android.view.View;
import android.widget.Toast;

class MapButtonClickListener implements View.OnClickListener {
    final Dashboard dashboard;

    MapButtonClickListener(final Dashboard dashboard){
        this.dashboard = dashboard;
    }

    /**
     * Opens the map menu only when there is something to map: a map task today or an open proximity task.
     */
    @Override
    public void onClick(final View mapIcon) {
        // first check if the user has enough tasks to bother mapping - displaying an empty map would be annoying
        // Get today's date

        String date = AppSettings.getTodayDate();

        // Fetch today's tasks
        int taskCount = dashboard.taskDatabase.countMapTasksOnDate(date);

        // If there are no tasks to show on the map for this day then don't bother
        // loading up the map display - just toast and say there's nothing to do
        if (taskCount > 0 || dashboard.taskDatabase.hasIncompleteProximityTasks()) {
            // The menu belongs to the clicked icon, so it must have been registered for a context
            // menu on that view.
            mapIcon.showContextMenu();
        } else {

            Toast.makeText(dashboard, dashboard.getResources().getString(R.string.NoTasksToMap),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
