package com.ralrino.android.todomapr;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.AnalyticsAgent;

class AddressQueryTask extends AsyncTask<String, Integer, Integer> {
    /**
     * The activity supplies the query's inputs and progress dialog. The three help listeners also
     * reach it through this task.
     */
    final TodoMaprMyTasksActivity activity;
    
    AddressQueryTask(TodoMaprMyTasksActivity activity) {
        this.activity = activity;
    }
    
    @Override
    protected Integer doInBackground(String... params) {
        return queryPlaces(params);
    }
    
    @Override
    protected void onPostExecute(Integer result) {
        showResult(result);
    }

    protected Integer queryPlaces(String... params) {
        
        // From this point on, cancelling the progress dialog sets activity.dialogShown, which
        // showResult checks before opening the map for code 3.
        activity.progressDialog.setOnCancelListener(new AddressQueryCancelListener(this));
        
        int resultCode = 0;
        
        // If a cancel happened before geocoding starts, geocoding is skipped and the result is
        // 998.
        if (activity.dialogShown) {
            resultCode = 998; // user cancelled operation
            return resultCode;
        }
        
        // geocodeLocation's code is passed through unchanged, and showResult interprets it.
        resultCode = activity.geocodeLocation();
        return resultCode;
    }
    
    protected void showResult(Integer result) {

        // An IllegalArgumentException from dismiss is swallowed so the result handling below still
        // runs.
        try { // close progress dialog
            activity.progressDialog.dismiss();
        } catch (IllegalArgumentException e) {
        }

        // check if final destination

        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName() + 
                "_preferences", 0); //$NON-NLS-1$
        // One editor is shared by this method and the three help listeners, and each of them
        // commits its own changes.
        SharedPreferences.Editor editor = prefs.edit();
        // These are the coordinates saved as the final destination, and missing keys read as 0. A
        // result that matches both values is not saved to the task.
        int savedLat = prefs.getInt("finalDestLat", 0); //$NON-NLS-1$
        int savedLng = prefs.getInt("finalDestLng", 0); //$NON-NLS-1$
        // The help dialog is built and wired for every result but shown only at the end, when the
        // failure count passes the threshold.
        HelpDialog helpDialog = new HelpDialog(activity);
        TextView txtDisableHelp = (TextView) helpDialog.findViewById(R.id.txtDisableHelp);
        Button btnFAQ = (Button) helpDialog.findViewById(R.id.btnFAQ);
        Button btnVideo = (Button) helpDialog.findViewById(R.id.btnVideo);
        
        btnVideo.setOnClickListener(new HelpVideoClickListener(this, editor,
                helpDialog));
        btnFAQ.setOnClickListener(new HelpFaqClickListener(this, editor,
                helpDialog));
        txtDisableHelp.setOnClickListener(new DisableHelpClickListener(this, editor, helpDialog));
        // Code 0 means no place matched. It counts as a failure unless dontshowagainMyTasks is
        // set.
        if (result == 0) {
            Toast.makeText(activity, activity.getResources().getString(R.string.NoResults), Toast.LENGTH_SHORT).show();               
            if (activity.analyticsEnabled) {
                AnalyticsAgent.logEvent("MyTasks - Query - NoResults"); //$NON-NLS-1$
            }
            if (!prefs.getBoolean("dontshowagainMyTasks", false)) {
                // The count is read, incremented and committed, so a stored 2 becomes 3 and
                // triggers the help dialog at the end of this method.
                editor.putInt("userFailsMyTasks", prefs.getInt("userFailsMyTasks", 0) + 1); //$NON-NLS-1$ //$NON-NLS-2$
                editor.commit();
            }
            
        } else if (result == 1) {
            
            // Check if this task is a duplicate
            if (activity.taskDatabase.hasTaskAtCoordsOnDate(TodoMaprMyTasksActivity.destLat, TodoMaprMyTasksActivity.destLng,
                    AppSettings.getTodayDate())) {
                // Code 1, duplicate case: a task already stored at the same coordinates for
                // today's date blocks the save. The toast names the typed location and today's
                // date.
                Toast.makeText(
                        activity,
                        activity.locationInput.getText().toString()
                                + activity.getResources().getString(
                                        R.string.AlreadyExistsForDate)
                                + AppSettings.getTodayDate()
                                + activity.getResources().getString(
                                        R.string.TaskNotSaved),
                        Toast.LENGTH_LONG).show();
                if (activity.analyticsEnabled) {
                    AnalyticsAgent.logEvent("MyTasks - Query - DestExists"); //$NON-NLS-1$
                }
                if (!prefs.getBoolean("dontshowagainMyTasks", false)) {
                    editor.putInt("userFailsMyTasks", prefs.getInt("userFailsMyTasks", 0) + 1); //$NON-NLS-1$ //$NON-NLS-2$
                    editor.commit();
                }
                
            } else if ((TodoMaprMyTasksActivity.destLat != savedLat) || (TodoMaprMyTasksActivity.destLng != savedLng)) {
                if (activity.analyticsEnabled) {
                    AnalyticsAgent.logEvent("MyTasks - Query - Success"); //$NON-NLS-1$
                }
                activity.taskDatabase.updateTaskLocationMap(activity.taskId,
                            activity.taskDatabase.getTimeDate(activity.taskId),
                            activity.locationInput.getText().toString(), activity.locationInput.getText().toString(),
                            "", TodoMaprMyTasksActivity.destLat, TodoMaprMyTasksActivity.destLng); //$NON-NLS-1$
                // A successful save resets the failure count to 0.
                if (editor != null) { // clear count of failed queries
                    editor.putInt("userFailsMyTasks", 0); //$NON-NLS-1$
                    editor.commit();
                }
                
            } else {
                // The coordinates equal the saved final destination, so nothing is saved and the
                // attempt counts as a failure.
                Toast.makeText(
                        activity,
                        activity.locationInput.getText().toString()
                                + activity.getResources().getString(
                                        R.string.FinalDestExists),
                        Toast.LENGTH_LONG).show();
                if (activity.analyticsEnabled) {
                    AnalyticsAgent.logEvent("MyTasks - Query - FinalDestExists"); //$NON-NLS-1$
                }
                if (!prefs.getBoolean("dontshowagainMyTasks", false)) {
                    editor.putInt("userFailsMyTasks", prefs.getInt("userFailsMyTasks", 0) + 1); //$NON-NLS-1$ //$NON-NLS-2$
                    editor.commit();
                }
                
            }
            
        } else if (result == 3) { // launch choose destination map

            // Code 3 opens the choose-destination map, but only if the user has not cancelled the
            // query.
            if (!activity.dialogShown) {
                activity.openLocationsMap();
            }

        } else if (result == 4) {

            // Check if this task is a duplicate
            if (activity.taskDatabase.hasTaskAtCoordsOnDate(TodoMaprMyTasksActivity.destLat, TodoMaprMyTasksActivity.destLng,
                    AppSettings.getTodayDate())) {
                // Code 4 applies the same duplicate and final-destination checks as code 1, in the
                // same order.
                if (activity.analyticsEnabled) {
                    AnalyticsAgent.logEvent("MyTasks - Query - DestExists"); //$NON-NLS-1$
                }
                Toast.makeText(
                        activity,
                        activity.locationInput.getText().toString()
                                + activity.getResources().getString(
                                        R.string.AlreadyExistsForDate)
                                + AppSettings.getTodayDate()
                                + activity.getResources().getString(
                                        R.string.TaskNotSaved),
                        Toast.LENGTH_LONG).show();
                if (!prefs.getBoolean("dontshowagainMyTasks", false)) {
                    editor.putInt("userFailsMyTasks", prefs.getInt("userFailsMyTasks", 0) + 1); //$NON-NLS-1$ //$NON-NLS-2$
                    editor.commit();
                }
            } else if (TodoMaprMyTasksActivity.destLat != savedLat || TodoMaprMyTasksActivity.destLng != savedLng) {
                if (activity.analyticsEnabled) {
                    AnalyticsAgent.logEvent("MyTasks - Query - Success"); //$NON-NLS-1$
                }
                // The name and address of the first entry in geocodedLocations are shown in the
                // toast and then stored on the task, instead of the typed text.
                Toast.makeText(
                        activity,
                        activity.getResources().getString(
                                R.string.AutoChoosingOnlyResult)
                                + ((GeocodedCoordinates) TodoMaprMyTasksActivity.geocodedLocations
                                        .get(0)).getName() + " " //$NON-NLS-1$
                                + ((GeocodedCoordinates) TodoMaprMyTasksActivity.geocodedLocations
                                        .get(0)).getAddress(),
                        Toast.LENGTH_LONG).show();
                activity.taskDatabase.updateTaskLocationMap(activity.taskId,
                        activity.taskDatabase.getTimeDate(activity.taskId),
                            ((GeocodedCoordinates)TodoMaprMyTasksActivity.geocodedLocations.get(0)).getName(), 
                            ((GeocodedCoordinates)TodoMaprMyTasksActivity.geocodedLocations.get(0)).getAddress(), 
                            "", TodoMaprMyTasksActivity.destLat, TodoMaprMyTasksActivity.destLng); //$NON-NLS-1$
                
                // Reset failed query count
                if (editor != null) { // clear count of failed queries
                    editor.putInt("userFailsMyTasks", 0); //$NON-NLS-1$
                    editor.commit();
                }
            } else {
                // This branch logs both the FinalDestExists and the DestExists events.
                if (activity.analyticsEnabled) {
                    AnalyticsAgent.logEvent("MyTasks - Query - FinalDestExists"); //$NON-NLS-1$
                }
                Toast.makeText(
                        activity,
                        activity.locationInput.getText().toString()
                                + activity.getResources().getString(
                                        R.string.FinalDestExists),
                        Toast.LENGTH_LONG).show();
                
                if (activity.analyticsEnabled) {
                    AnalyticsAgent.logEvent("MyTasks - Query - DestExists"); //$NON-NLS-1$
                }
                if (!prefs.getBoolean("dontshowagainMyTasks", false)) {
                    editor.putInt("userFailsMyTasks", prefs.getInt("userFailsMyTasks", 0) + 1); //$NON-NLS-1$ //$NON-NLS-2$
                    editor.commit();
                }
            }
            
        // result 5: nothing to show
        } else if (result == 5) {

        } else if (result == 999) {
            // Code 999 means the lookup timed out, and it counts as a failure.
            Toast.makeText(activity, activity.getResources().getString(R.string.OperationTimedOut), Toast.LENGTH_SHORT)
                    .show();
            if (activity.analyticsEnabled) {
                AnalyticsAgent.logEvent("MyTasks - Query - TimeOut"); //$NON-NLS-1$
            }
            if (!prefs.getBoolean("dontshowagainMyTasks", false)) {
                editor.putInt("userFailsMyTasks", prefs.getInt("userFailsMyTasks", 0) + 1); //$NON-NLS-1$ //$NON-NLS-2$
                editor.commit();
            }
        } else if (result == 998) { // user cancelled address query
            // A cancel shows a toast and logs an event, but it does not change the failure count.
            Toast.makeText(activity, activity.getResources().getString(R.string.OperationCancelled), Toast.LENGTH_SHORT).show();
            if (activity.analyticsEnabled) {
                AnalyticsAgent.logEvent("MyTasks - Query - Cancelled"); //$NON-NLS-1$
            }
        } else {
            // Any code not handled above, such as 2, is reported as an invalid destination and
            // counts as a failure.
            Toast.makeText(activity, activity.getResources().getString(R.string.InvalidDest), Toast.LENGTH_SHORT)
                    .show();
            if (activity.analyticsEnabled) {
                AnalyticsAgent.logEvent("MyTasks - Query - Invalide"); //$NON-NLS-1$
            }
            if (!prefs.getBoolean("dontshowagainMyTasks", false)) {
                editor.putInt("userFailsMyTasks", prefs.getInt("userFailsMyTasks", 0) + 1); //$NON-NLS-1$ //$NON-NLS-2$
                editor.commit();
            }
        }

        // refresh mytasks listview
        activity.loadAllTasks();

        // Logged once per query, whatever the result code.
        if (activity.analyticsEnabled) {
            AnalyticsAgent.logEvent("PlacesAPI - Query - PlacesLookup"); //$NON-NLS-1$
        }

        // The help dialog shows when the committed count is 3 or more and its opt-out flag is
        // unset. Codes 3, 5 and 998 leave the count unchanged.
        if ((prefs.getInt("userFailsMyTasks", 0) > 2) //$NON-NLS-1$
                && !prefs.getBoolean("dontshowagainHavingTrouble", false)) { //$NON-NLS-1$
            helpDialog.show();
        }
    }
    
}
