package com.ralrino.android.todomapr;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.analytics.events.EventTracker;

/**
 * Runs widget.lookupLocation off the UI thread and acts on its code on the UI thread. The codes
 * are 0 no results, 1 single result, 3 show the list, 4 take the first match, 5 nothing, 998
 * cancelled and 999 timed out. Any other code counts as an invalid destination.
 */
class DestinationLookupTask extends AsyncTask<String, Integer, Integer> {
    final WidgetLocationEntryActivityDialog widget;

    DestinationLookupTask(final WidgetLocationEntryActivityDialog widget){
        this.widget = widget;
    }

    @Override
    protected Integer doInBackground(String ... params) {
        return lookupDestination(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        handleLookupResult(result);
    }

    protected Integer lookupDestination(String ... params) {

        // busy will be set to true if the progressDialog is cancelled by the user
        widget.progressDialog.setOnCancelListener(new DestinationLookupCancelListener(this));

        // 998 is produced here and handled below as a cancelled lookup.
        if(widget.busy == true) {
            //return a value indicating the operation was cancelled
            return 998;
        }
        else {
            // lookupLocation must return a non-null Integer, because the result checks below unbox
            // it.
            return widget.lookupLocation();
        }
    }

    protected void handleLookupResult(Integer result) {

        // dismiss throws IllegalArgumentException if the dialog's window is gone. Swallowing it
        // lets the result still be handled.
        try {
            widget.progressDialog.dismiss();
        }
        catch(IllegalArgumentException e) {
            // the dialog may already be gone
        }

        SharedPreferences userSettings = widget.getSharedPreferences(widget.getPackageName()+"_preferences",
                Context.MODE_PRIVATE);

        // Both default to 0 when no final destination has been saved.
        int finalDestLatInt = userSettings.getInt("finalDestLat", 0);
        int finalDestLngInt = userSettings.getInt("finalDestLng", 0);

        if(result == 0)
        // no results were found for this search
        // offer to add a task with this name
        {
            // a location cannot be geocoded so display a toast to the user
            // indicating that no matches were found
            Toast.makeText(widget, widget.getResources().getString(R.string.NoResults),
                    Toast.LENGTH_SHORT).show();
            if (widget.trackingEnabled) {
                EventTracker.logEvent(
                        "Widget - Query - NoResults");
            }

            //show the pop-up to confirm adding the task for the searched location
            widget.showConfirmDialog(widget.locationInput.getText().toString(), true);
        }

        else if(result == 1)
        // a single result was found, add this as a new task
        {
            //check if the destination coordinates already exist for this date
            Boolean matchingDestExists = widget.taskDb.hasTaskAtCoordsOnDate(WidgetLocationEntryActivityDialog.destLat, WidgetLocationEntryActivityDialog.destLng, AppSettings.getTodayDate());
            // A task with the same coordinates today is not saved again.
            if(matchingDestExists) {
                Toast.makeText(widget, widget.locationInput.getText().toString()+widget.getResources().getString(R.string.AlreadyExistsForDate)+AppSettings.getTodayDate()+widget.getResources().getString(R.string.TaskNotSaved),
                        Toast.LENGTH_LONG).show();
                if (widget.trackingEnabled) {
                    EventTracker.logEvent(
                            "Widget - Query - DestExists");
                }
            }
            else {
                //check to make sure that the destination being added is not the same as the final destination
                if (WidgetLocationEntryActivityDialog.destLat == finalDestLatInt && WidgetLocationEntryActivityDialog.destLng == finalDestLngInt) {
                    //the final destination cannot be added as a task
                    Toast.makeText(widget, widget.locationInput.getText().toString() + widget.getResources().getString(R.string.FinalDestExists),
                            Toast.LENGTH_LONG).show();
                    if (widget.trackingEnabled) {
                        EventTracker.logEvent(
                                "Widget - Query - FinalDestExists");
                    }
                } else {
                    //the destination doesn't seem to exist, so add the task as usual
                    widget.placeName = widget.locationInput.getText().toString();
                    // With a single result the typed text serves as both place name and address;
                    // result 4 uses the geocoded name and address instead.
                    widget.address = widget.placeName;

                    // let the user know the destination was stored
                    Toast.makeText(widget, widget.getResources().getString(R.string.DestinationStoredSuccessfully),
                            Toast.LENGTH_SHORT).show();

                    int proximityAlertId = 0;
                    widget.taskDb.insertTask(AppSettings.getNowDateTime(), widget.placeName, "", widget.phone,widget.address, 15, widget.notificationType, "", proximityAlertId, 1, WidgetLocationEntryActivityDialog.destLat, WidgetLocationEntryActivityDialog.destLng);

                    if (widget.trackingEnabled) {
                        EventTracker.logEvent(
                                "Widget - Query - Success");
                    }

                    // The rating prompt is only recorded after a successful single-result save.
                    AppRater.recordLaunchAndPrompt(widget);
                }
            }
        }

        else if(result == 3)
        {
            // display the list of locations to the user unless the lookup was cancelled
            if(!widget.busy)
            {
                // busy is checked again because the user may have cancelled the dialog while the
                // lookup ran.
                widget.showLocationsMap();
            }
        }

        else if (result == 4)
        // returning the first map match automatically
        {
            //check to make sure that the destination being added doesn't already exist for this date
            Boolean matchingDestExists = widget.taskDb.hasTaskAtCoordsOnDate(WidgetLocationEntryActivityDialog.destLat, WidgetLocationEntryActivityDialog.destLng, AppSettings.getTodayDate());
            // Same duplicate rule as result 1, checked by coordinates for today.
            if(matchingDestExists) {
                if (widget.trackingEnabled) {
                    EventTracker.logEvent(
                            "Widget - Query - DestExists");
                }
                Toast.makeText(widget, widget.locationInput.getText().toString()+widget.getResources().getString(R.string.AlreadyExistsForDate)+AppSettings.getTodayDate()+widget.getResources().getString(R.string.TaskNotSaved),
                        Toast.LENGTH_LONG).show();
            }

            else {
                //check to make sure that the destination being added is not the same as the final destination
                if (WidgetLocationEntryActivityDialog.destLat == finalDestLatInt && WidgetLocationEntryActivityDialog.destLng == finalDestLngInt) {
                    //the final destination cannot be added as a task
                    if (widget.trackingEnabled) {
                        EventTracker.logEvent(
                                "Widget - Query - FinalDestExists");
                    }
                    Toast.makeText(widget, widget.locationInput.getText().toString() + widget.getResources().getString(R.string.FinalDestExists),
                            Toast.LENGTH_LONG).show();
                    // For this case both FinalDestExists and DestExists are logged when tracking
                    // is on.
                    if (widget.trackingEnabled) {
                        EventTracker.logEvent(
                                "Widget - Query - DestExists");
                    }
                }
                else {
                    //toast a message letting the user know
                    //that a result was chosen automatically for them
                    Toast.makeText(
                            widget,
                            widget.getResources().getString(R.string.AutoChoosingOnlyResult)+
                            		((GeocodedCoordinates) WidgetLocationEntryActivityDialog.geocodedResults.get(0)).getName() +
                                    " "
                                    + ((GeocodedCoordinates) WidgetLocationEntryActivityDialog.geocodedResults.get(0)).getAddress(),
                            Toast.LENGTH_LONG).show();

                    // Result 4 requires geocodedResults to hold at least one entry.
                    widget.placeName = ((GeocodedCoordinates) WidgetLocationEntryActivityDialog.geocodedResults.get(0)).getName();
                    widget.address = ((GeocodedCoordinates) WidgetLocationEntryActivityDialog.geocodedResults.get(0)).getAddress();

                    int proximityAlertId = 0;
                    // Unlike result 1, no rating prompt follows this save.
                    widget.taskDb.insertTask(AppSettings.getNowDateTime(), widget.placeName, "", widget.phone,widget.address, 15, widget.notificationType, "", proximityAlertId, 1, WidgetLocationEntryActivityDialog.destLat, WidgetLocationEntryActivityDialog.destLng);
                    if (widget.trackingEnabled) {
                        EventTracker.logEvent(
                                "Widget - Query - Success");
                    }
                }
            }
        }

        else if (result == 5)
        {
            // nothing is shown for this result
        }

        else if (result == 999)
        // timed out search
        {
            // let the user know the lookup timed out
            Toast.makeText(widget, widget.getResources().getString(R.string.OperationTimedOut),
                    Toast.LENGTH_SHORT).show();
            if (widget.trackingEnabled) {
                EventTracker.logEvent(
                        "Widget - Query - TimeOut");
            }

            //show the pop-up to confirm adding the task for the searched location
            widget.showConfirmDialog(widget.locationInput.getText().toString(), true);
        }

        else if (result == 998)
        // cancelled operation
        {
            // let the user know the lookup was cancelled
            Toast.makeText(widget, widget.getResources().getString(R.string.OperationCancelled),
                    Toast.LENGTH_SHORT).show();
            if (widget.trackingEnabled) {
                EventTracker.logEvent(
                        "Widget - Query - Cancelled");
            }
        }

        else // invalid destination
        {
            // a location cannot be geocoded so display a toast to the user
            // indicating that the destination is invalid
            Toast.makeText(widget, widget.getResources().getString(R.string.InvalidDest),
                    Toast.LENGTH_SHORT).show();
            if (widget.trackingEnabled) {
                EventTracker.logEvent(
                        "Widget - Query - Invalid");
            }

            //show the pop-up to confirm adding the task for the searched location
            widget.showConfirmDialog(widget.locationInput.getText().toString(), true);
        }
        // The input is cleared for every result. The branches that call showConfirmDialog have
        // already read the text by this point.
        widget.locationInput.setText("");
        // Widgets are refreshed on every outcome, even when nothing was saved.
        AppSettings.updateWidgets(widget);
        if (widget.trackingEnabled) {
            EventTracker.logEvent(
                    "PlacesAPI - Query - PlacesLookup");
        }
    }
}
