/*
 * Resolves a typed destination off the UI thread and acts on the numeric result on the UI thread.
 * doInBackground calls queryPlaces, which wires a QueryCancelListener to the progress dialog and
 * asks the activity to resolve the destination; onPostExecute hands the code to showResult.
 * showResult saves the task, opens the choices map or reports a failure. It also keeps a failure
 * count in the default shared preferences and shows a help dialog once that count passes 2.
 */
package com.ralrino.android.todomapr;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

class PlacesQueryTask extends AsyncTask {
	
	PlacesQueryTask(TodoMaprNewProximityActivity act) {
        // constructor
		activity = act;
    }
	
	final TodoMaprNewProximityActivity activity;
	
	/**
	 * Runs on the worker thread; the arguments are passed through to queryPlaces, which does not
	 * read them.
	 */
	protected Object doInBackground(Object... args) {
		return queryPlaces((String[]) args);
    }
	
	/**
	 * Runs on the UI thread after doInBackground, so showResult can touch views and show toasts.
	 */
	protected void onPostExecute(Object result) {
		showResult((Integer) result);
    }
	
	/**
	 * Returns 998, the user-cancel code, without resolving if lookupCancelled is already set.
	 * Otherwise it returns whatever resolveDestination gives.
	 */
	protected Integer queryPlaces(String... args) {

        // Registered before resolving, so cancelling the progress dialog during the lookup sets
        // lookupCancelled. showResult checks that flag before opening the map for code 3.
        activity.progressDialog.setOnCancelListener(new QueryCancelListener(this));
        
        int code = !activity.lookupCancelled?activity.resolveDestination():998;

		return code;
     }

     protected void showResult(Integer result) {
    	 
    	 try {
    		 // dismiss can throw IllegalArgumentException when the dialog's window is already
    		 // detached. The exception is ignored so that the result is still processed.
    		 activity.progressDialog.dismiss();
    		 } 
    	 catch (IllegalArgumentException e) {}	 

    	 // This is the file name PreferenceManager.getDefaultSharedPreferences uses for the
    	 // package.
    	 SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName()+"_preferences", Context.MODE_PRIVATE);
    	 Editor order = sp.edit();
    	 // Compared with destLatitudeE6 and destLongitudeE6 below. Both default to 0 when nothing
    	 // is stored, so a new destination at exactly 0,0 counts as already saved.
    	 int lastDestCoordinatesLat = sp.getInt("finalDestLat", 0);
    	 int lastDestCoordinatesLng = sp.getInt("finalDestLng", 0);
    	 
    	 // The help dialog is built and wired for every result but is shown only by the check at
    	 // the end. All three of its listeners share this editor.
    	 final HelpDialog dialog = new HelpDialog(activity);
    	 TextView disable = (TextView) dialog.findViewById(R.id.txtDisableHelp);
    	 Button btnFAQ = (Button) dialog.findViewById(R.id.btnFAQ);
    	 Button btnVideo = (Button) dialog.findViewById(R.id.btnVideo);
    	 btnVideo.setOnClickListener(new PlacesQueryVideoHelpClickListener(this,order,dialog));
    	 btnFAQ.setOnClickListener(new PlacesQueryFaqClickListener(this,order,dialog));
    	 disable.setOnClickListener(new PlacesQueryDisableHelpClickListener(this,order,dialog));
    	 
		if (result==0) { // no results
			Toast.makeText(activity, activity.getResources().getString(R.string.NoResults), Toast.LENGTH_SHORT).show();
			if (activity.analyticsEnabled) {
				com.analytics.tracking.EventTracker.logEvent("New - Query - NoResults");
			}
			if (!sp.getBoolean("dontshowagainHavingTrouble", false)) {
        		// Each failure adds one unless the user opted out. For example, a stored 2 becomes
        		// 3, which passes the final check and shows the help dialog.
        		order.putInt("userFailsHavingTrouble", sp.getInt("userFailsHavingTrouble", 0)+1);
        		order.commit();
			}
			activity.showLocationConfirm(activity.destinationInput.getText().toString(), true);
		} else if (result==1) { // destination found, save coordinates with task
			activity.destinationName = activity.destinationInput.getText().toString();
			activity.destinationInput.setText(activity.destinationName); 
			// Saves unless both stored coordinates equal the new ones.
			if (!((TodoMaprNewProximityActivity.destLatitudeE6 == lastDestCoordinatesLat)&&(TodoMaprNewProximityActivity.destLongitudeE6 == lastDestCoordinatesLng)))  {			
				// A false return from saveTask is reported with NewFinalDestExists and counted as
				// a failure.
				boolean success = activity.saveTask();
				if (success) {
					if (activity.analyticsEnabled) {
						com.analytics.tracking.EventTracker.logEvent("New - Query - Success");
					}
					if (order!=null) {
        			// Success clears the failure count, so the help dialog needs three new
        			// failures before it appears.
        			order.putInt("userFailsHavingTrouble", 0);
        			order.commit();
					}
					Toast.makeText(activity, activity.getResources().getString(R.string.NewTaskSavedEditDetails), Toast.LENGTH_SHORT).show();
					// Reveals the tag, notes, spinner and list-entry inputs and hides the lookup
					// button, so the saved task can be edited further.
					activity.spinnerLayout1.setVisibility(View.VISIBLE);
					activity.spinnerLayout2.setVisibility(View.VISIBLE);
					activity.tagLabel.setVisibility(View.VISIBLE);				
					activity.tagsInput.setVisibility(View.VISIBLE);
					activity.notesLabel.setVisibility(View.VISIBLE);				
					activity.notesInput.setVisibility(View.VISIBLE);
					activity.taskListLabel.setVisibility(View.VISIBLE);				
					activity.addToListButton.setVisibility(View.VISIBLE);
					activity.taskEntry.setVisibility(View.VISIBLE);
					activity.lookupButton.setVisibility(View.GONE);
					activity.taskLayout.setVisibility(View.VISIBLE);
				} else {
					activity.destinationInput.setText(activity.destinationName);
					Toast.makeText(activity, activity.getResources().getString(R.string.NewFinalDestExists), Toast.LENGTH_LONG).show();
					if (activity.analyticsEnabled) {
						com.analytics.tracking.EventTracker.logEvent("New - Query - DestExists");
					}
					if (!sp.getBoolean("dontshowagainHavingTrouble", false)) {
		        			order.putInt("userFailsHavingTrouble", sp.getInt("userFailsHavingTrouble", 0)+1);
		        			order.commit();
					}
				}
			} else {
				// Nothing is saved here, and the repeat counts toward the help dialog like any
				// other failure.
				if (activity.analyticsEnabled) {
					com.analytics.tracking.EventTracker.logEvent("New - Query - DestExists");
				}
				Toast.makeText(activity, activity.destinationInput.getText().toString()+activity.getResources().getString(R.string.FinalDestExists), Toast.LENGTH_LONG).show();
				if (!sp.getBoolean("dontshowagainHavingTrouble", false)) {
	        			order.putInt("userFailsHavingTrouble", sp.getInt("userFailsHavingTrouble", 0)+1);
	        			order.commit();
				}
			}
		} else if (result==3) { // multiple results, need to choose           
			// QueryCancelListener sets lookupCancelled when the progress dialog is cancelled. The
			// map of choices opens only if that did not happen.
			if (!activity.lookupCancelled) {            
				activity.openLocationsMap();
			}
		} else if (result==4) { // one result only, auto select
			// With a single match, the stored name comes from the match while the input shows its
			// address. A failed save puts the name back in the input instead.
			activity.destinationName = TodoMaprNewProximityActivity.coordinates.get(0).getName();
			activity.destinationInput.setText(TodoMaprNewProximityActivity.coordinates.get(0).getAddress()); 
			if (!((TodoMaprNewProximityActivity.destLatitudeE6 == lastDestCoordinatesLat)&&(TodoMaprNewProximityActivity.destLongitudeE6 == lastDestCoordinatesLng)))  {			
				boolean success = activity.saveTask();
				if (success) {
					// Two toasts are queued here: first the chosen match, then the saved-task
					// hint.
					Toast.makeText(activity, activity.getResources().getString(R.string.AutoChoosingOnlyResult)+TodoMaprNewProximityActivity.coordinates.get(0).getName()+" "+TodoMaprNewProximityActivity.coordinates.get(0).getAddress(), Toast.LENGTH_LONG).show();
					if (order!=null) {
						order.putInt("userFailsHavingTrouble", 0);
						order.commit();
					}
					Toast.makeText(activity, activity.getResources().getString(R.string.NewTaskSavedEditDetails), Toast.LENGTH_SHORT).show();
					activity.spinnerLayout1.setVisibility(View.VISIBLE);
					activity.spinnerLayout2.setVisibility(View.VISIBLE);
					activity.tagLabel.setVisibility(View.VISIBLE);				
					activity.tagsInput.setVisibility(View.VISIBLE);
					activity.notesLabel.setVisibility(View.VISIBLE);				
					activity.notesInput.setVisibility(View.VISIBLE);
					activity.taskListLabel.setVisibility(View.VISIBLE);				
					activity.addToListButton.setVisibility(View.VISIBLE);
					activity.taskEntry.setVisibility(View.VISIBLE);
					activity.lookupButton.setVisibility(View.GONE);
					activity.taskLayout.setVisibility(View.VISIBLE);
					if (activity.analyticsEnabled) {
						com.analytics.tracking.EventTracker.logEvent("New - Query - Success");
					}
				} else {
					activity.destinationInput.setText(activity.destinationName);
					Toast.makeText(activity, activity.getResources().getString(R.string.NewFinalDestExists), Toast.LENGTH_LONG).show();
					if (activity.analyticsEnabled) {
						com.analytics.tracking.EventTracker.logEvent("New - Query - DestExists");
					}
					if (!sp.getBoolean("dontshowagainHavingTrouble", false)) {
		        			order.putInt("userFailsHavingTrouble", sp.getInt("userFailsHavingTrouble", 0)+1);
		        			order.commit();
					}
				}
			} else {
				Toast.makeText(activity, activity.destinationInput.getText().toString()+activity.getResources().getString(R.string.FinalDestExists), Toast.LENGTH_LONG).show();
				if (activity.analyticsEnabled) {
					com.analytics.tracking.EventTracker.logEvent("New - Query - FinalDestExists");
				}
				if (!sp.getBoolean("dontshowagainHavingTrouble", false)) {
	        			order.putInt("userFailsHavingTrouble", sp.getInt("userFailsHavingTrouble", 0)+1);
	        			order.commit();
				}
			}
		} else if (result==5) {
		} else if (result==999) { // operation timed out
			Toast.makeText(activity, activity.getResources().getString(R.string.OperationTimedOut), Toast.LENGTH_SHORT).show();	
			if (activity.analyticsEnabled) {
				com.analytics.tracking.EventTracker.logEvent("New - Query - TimeOut");
			}
			if (!sp.getBoolean("dontshowagainHavingTrouble", false)) {
        			order.putInt("userFailsHavingTrouble", sp.getInt("userFailsHavingTrouble", 0)+1);
        			order.commit();
			}
			activity.showLocationConfirm(activity.destinationInput.getText().toString(), true);
		} else if (result==998) { // operation cancelled by user
			// A user cancel is not counted as a failure, unlike a timeout.
			Toast.makeText(activity, activity.getResources().getString(R.string.OperationCancelled), Toast.LENGTH_SHORT).show();
			if (activity.analyticsEnabled) {
				com.analytics.tracking.EventTracker.logEvent("New - Query - Cancelled");
			}
		} else {
			// Any other code is reported as an invalid destination and counted as a failure.
			Toast.makeText(activity, activity.getResources().getString(R.string.InvalidDest), Toast.LENGTH_SHORT).show();
			if (activity.analyticsEnabled) {
				com.analytics.tracking.EventTracker.logEvent("New - Query - Invalid");
			}
			if (!sp.getBoolean("dontshowagainHavingTrouble", false)) {
        			order.putInt("userFailsHavingTrouble", sp.getInt("userFailsHavingTrouble", 0)+1);
        			order.commit();
			}
			activity.showLocationConfirm(activity.destinationInput.getText().toString(), true);
		}
		// Logged once per result, whatever its code.
		if (activity.analyticsEnabled) {
			com.analytics.tracking.EventTracker.logEvent("PlacesAPI - Query - PlacesLookup");
		}
		// Reads the count after this run's commit, so the failure that brings it to 3 shows the
		// dialog straight away. Opting out suppresses it.
		if (sp.getInt("userFailsHavingTrouble", 0)>2) {if (!sp.getBoolean("dontshowagainHavingTrouble", false)) dialog.show();}	
		 
    }
}
