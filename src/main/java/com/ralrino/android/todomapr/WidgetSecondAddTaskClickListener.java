/*
 * From the no-network dialog, adds the typed title as a task with no location. It first closes the
 * dialog and rejects a title already used on the current date.
 */
package com.ralrino.android.todomapr;

import android.view.View;
import android.widget.Toast;

class WidgetSecondAddTaskClickListener implements View.OnClickListener {
    final WidgetLocationEntryActivityDialog widget;
    final NoNetworkDialog dialog;
    final String title;

    WidgetSecondAddTaskClickListener(final WidgetLocationEntryActivityDialog widget,final NoNetworkDialog dialog, final String title){
        this.widget = widget;
        this.dialog = dialog;
        this.title = title;
    }

    @Override
    public void onClick(View view) {
        // The dialog closes before the duplicate check, so it is gone whether or not a task is
        // added.
        dialog.dismiss();

        //check if the title already exists for this date
        Boolean matchingTitleExists = widget.taskDb.hasTaskTitleOnDate(title, AppSettings.getNowDateTime());
        if (!matchingTitleExists) {
            int proximityAlertId = 0;
            // Empty phone and address and zero latitude and longitude store the task without a
            // place.
            long rowId = widget.taskDb.insertTask(AppSettings.getNowDateTime(), title, "", "", "", 15,widget.notificationType, "", proximityAlertId, 0, 0, 0);
            // Only a positive row id counts as saved; otherwise no toast is shown and the typed
            // text stays.
            if(rowId > 0) {
                Toast.makeText(widget, widget.getResources().getString(R.string.TaskAddedSuccessfully),
                        Toast.LENGTH_SHORT).show();
                //clear out the location input
                widget.locationInput.setText("");
            }
        }
        else {
            Toast.makeText(widget, widget.getResources().getString(R.string.DestTitleExists),
                    Toast.LENGTH_LONG).show();
        }
    }
}
