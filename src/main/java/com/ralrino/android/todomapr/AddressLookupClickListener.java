/*
 * Handles the confirm button of a dialog opened for a task list row. When the location field is
 * not empty, it stores the task's date prefix and id on the activity, shows a cancelable progress
 * dialog and starts an AddressQueryTask, which reads that shared activity state.
 */
package com.ralrino.android.todomapr;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.AdapterView;

class AddressLookupClickListener implements DialogInterface.OnClickListener {
    final TodoMaprMyTasksActivity activity;
    final AdapterView.AdapterContextMenuInfo info;

    AddressLookupClickListener(TodoMaprMyTasksActivity activity, AdapterView.AdapterContextMenuInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // If the location field is empty, the click does nothing and no query starts.
        if (!activity.locationInput.getText().toString().equals("")) { //$NON-NLS-1$

            String whole = activity.taskDatabase.getTimeDate(info.id);
            // split to get first word
            String[] splitted = whole.split(" "); //$NON-NLS-1$

            // Only the text before the first space of the stored time and date is kept. If there
            // is no space, the whole string is kept.
            activity.lastDestination = splitted[0];
            // proceed with address lookup
            activity.taskId = info.id;
            // The progress dialog is set before the task starts, because queryPlaces attaches its
            // cancel listener to it. The last two arguments make the dialog indeterminate and
            // cancelable.
            activity.progressDialog = ProgressDialog.show(activity, activity.getResources().getString(R.string.AddressLookup),
                    activity.getResources().getString(R.string.LookingUpAddresses), true, true);
            new AddressQueryTask(activity).execute();
        }
    }
}
