/*
 * Runs a place lookup for the new-task screen and turns its integer result code into UI changes.
 * The background step calls geocodeLocation unless the progress dialog was already cancelled; the
 * UI-thread step closes that dialog, acts on the code and keeps a failure counter in the
 * preferences file named after the package. Failures raise userFailsHavingTrouble, successes reset
 * it to 0, and once it passes 2 a help dialog appears unless the user disabled it. Codes 3 and 4
 * read the static coordinatesList, and codes 1 and 4 compare the static destLat and destLng with
 * the stored final destination.
 */
package com.ralrino.android.todomapr;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

class LocationLookupTask extends AsyncTask {
	
	TodoMaprNewActivity activity;
	
	LocationLookupTask(TodoMaprNewActivity activity) {
		this.activity = activity;
	}
	
    @Override
	protected Object doInBackground(Object[] params) {
    	return queryPlaces((String[]) params);
    }

    @Override
	protected void onPostExecute(Object result) {  
		showQueryResult((Integer) result);
    }

	protected Integer queryPlaces(String... params) {
		// The listener is set before the flag is read, so a cancel during geocodeLocation still
		// sets lookupCancelled for the code 3 check later.
		activity.progressDialog.setOnCancelListener(new LocationLookupCancelListener(this));
    	
    	Integer placesLookupResult;
    
    	// lookupCancelled is set by cancelling the progress dialog. Geocoding is then skipped and
    	// 998 reports the lookup as cancelled.
    	if (activity.lookupCancelled) {
    		
    		placesLookupResult = 998;
    		
    	} else {
    		
    		placesLookupResult = activity.geocodeLocation();
    		
    	} 

		return placesLookupResult;

	}
	
    protected void showQueryResult(Integer placesLookupResult) {
    	
    	// Dismiss can throw IllegalArgumentException when the dialog's window is already gone; the
    	// result is still handled after that.
    	try {
    		activity.progressDialog.dismiss();
    	} catch (IllegalArgumentException e) {
    		// The dialog may no longer be attached; ignore
    	}
       	        	
    	SharedPreferences appPrefs = activity.getSharedPreferences(activity.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = appPrefs.edit();
    	// lat and lng are the stored final destination as ints, defaulting to 0, and codes 1 and 4
    	// compare them with destLat and destLng.
    	int lat = appPrefs.getInt("finalDestLat", 0);
    	int lng = appPrefs.getInt("finalDestLng", 0);

    	// The help dialog and its three buttons are wired on every result, all sharing this
    	// editor, but the dialog is shown only by the check at the end.
    	final HelpDialog help = new HelpDialog(activity);
    	TextView disable = (TextView) help.findViewById(R.id.txtDisableHelp);
    	Button faqHelp = (Button) help.findViewById(R.id.btnFAQ);
    	Button videoHelp = (Button) help.findViewById(R.id.btnVideo);
    	videoHelp.setOnClickListener(new VideoHelpClickListener(this, editor, help));
    	faqHelp.setOnClickListener(new FaqClickListener(this, editor, help));
    	disable.setOnClickListener(new DismissHelpClickListener(this, editor, help));
    	
		// Code 0: a no-results toast, a counted failure unless help is disabled, then the confirm
		// dialog with the typed text.
		if (placesLookupResult == 0) {
			Toast.makeText(activity,  activity.getResources().getString(R.string.NoResults), Toast.LENGTH_SHORT).show();
			if (activity.analyticsEnabled) {com.a.a.e.a("New - Query - NoResults");}
			if (!appPrefs.getBoolean("dontshowagainHavingTrouble", false)) {
				// Read then write: a stored count of 1 commits 2, and commit is synchronous, so
				// the final check already sees the new value.
				editor.putInt("userFailsHavingTrouble", appPrefs.getInt("userFailsHavingTrouble", 0) + 1);
				editor.commit();
			}
			activity.showConfirmDialog(activity.locationEdit.getText().toString(), true);
		} else if (placesLookupResult == 1) {
			
			// Code 1: the typed text itself becomes the title.
			activity.title = activity.locationEdit.getText().toString();
			activity.locationEdit.setText(activity.title);
							
			// Saves unless both latitude and longitude equal the stored final destination.
			if (TodoMaprNewActivity.destLat != lat || TodoMaprNewActivity.destLng != lng)	{
				
				// A false return from saveTask is reported as the destination already existing and
				// counted as a failure.
				boolean savedItem = activity.saveTask();
				
				if (savedItem)	{	
					if (activity.analyticsEnabled) {com.a.a.e.a("New - Query - Success");}
					if (editor != null) {
						editor.putInt("userFailsHavingTrouble", 0);
						editor.commit();
					}
					
					Toast.makeText(activity, activity.getResources().getString(R.string.NewTaskSavedEditDetails), Toast.LENGTH_SHORT).show();
					// After a save the date, alarm, spinner, tag, note and list controls appear
					// and the lookup button is removed with GONE, taking no space.
					activity.dateTimeView.setVisibility(View.VISIBLE);
					activity.dateButton.setVisibility(View.VISIBLE);
					activity.alarmView.setVisibility(View.VISIBLE);
					activity.spinnerLayoutFirst.setVisibility(View.VISIBLE);
					activity.spinnerLayoutSecond.setVisibility(View.VISIBLE);
					activity.tagView.setVisibility(View.VISIBLE);
					activity.tagsEdit.setVisibility(View.VISIBLE);
					activity.notesView.setVisibility(View.VISIBLE);
					activity.notesEdit.setVisibility(View.VISIBLE);
					activity.toDoListView.setVisibility(View.VISIBLE);
					activity.addToListButton.setVisibility(View.VISIBLE);
					activity.listEntryEdit.setVisibility(View.VISIBLE);
					activity.lookupButton.setVisibility(View.GONE);
					activity.newTaskLayout.setVisibility(View.VISIBLE);
					
				} else {
					activity.locationEdit.setText(activity.title);
					Toast.makeText(activity, activity.getResources().getString(R.string.NewFinalDestExists), Toast.LENGTH_LONG).show();
					if (activity.analyticsEnabled) {com.a.a.e.a("New - Query - DestExists");}
					if (!appPrefs.getBoolean("dontshowagainHavingTrouble", false)) {
						editor.putInt("userFailsHavingTrouble", appPrefs.getInt("userFailsHavingTrouble", 0) + 1);
						editor.commit();
					}
				}
			} else {
				if (activity.analyticsEnabled) {com.a.a.e.a("New - Query - DestExists");}
				
				// Same coordinates as the stored final destination: nothing is saved and a failure
				// is counted.
				Toast.makeText(activity, activity.locationEdit.getText().toString() + activity.getResources().getString(R.string.FinalDestExists),
						Toast.LENGTH_LONG).show();
				if (!appPrefs.getBoolean("dontshowagainHavingTrouble", false)) {
					editor.putInt("userFailsHavingTrouble", appPrefs.getInt("userFailsHavingTrouble", 0) + 1);
					editor.commit();
				}
			}
		} else if (placesLookupResult == 3) {
			// Code 3: the map of choices opens only if the dialog was not cancelled while
			// geocoding ran.
			if (!activity.lookupCancelled) {
				activity.showLocationsMap();
			}
		} else if (placesLookupResult == 4) {	// Only one result: choose it automatically
			
			// Code 4: coordinatesList must hold at least one entry; its first name becomes the
			// title and its address fills the edit field.
			activity.title = TodoMaprNewActivity.coordinatesList.get(0).getName();
			activity.locationEdit.setText(TodoMaprNewActivity.coordinatesList.get(0).getAddress());
							
			if (TodoMaprNewActivity.destLat != lat || TodoMaprNewActivity.destLng != lng)	{
				
				boolean savedItem = activity.saveTask();
				
				if (savedItem)	{	
					
					Toast.makeText(activity, activity.getResources().getString(R.string.AutoChoosingOnlyResult) + TodoMaprNewActivity.coordinatesList.get(0).getName() + " " +
							TodoMaprNewActivity.coordinatesList.get(0).getAddress() , Toast.LENGTH_LONG).show();
											
					if (editor != null) {
						editor.putInt("userFailsHavingTrouble", 0);
						editor.commit();
					}
					
					Toast.makeText(activity, activity.getResources().getString(R.string.NewTaskSavedEditDetails), Toast.LENGTH_SHORT).show();
					activity.dateTimeView.setVisibility(View.VISIBLE);
					activity.dateButton.setVisibility(View.VISIBLE);
					activity.alarmView.setVisibility(View.VISIBLE);
					activity.spinnerLayoutFirst.setVisibility(View.VISIBLE);
					activity.spinnerLayoutSecond.setVisibility(View.VISIBLE);
					activity.tagView.setVisibility(View.VISIBLE);
					activity.tagsEdit.setVisibility(View.VISIBLE);
					activity.notesView.setVisibility(View.VISIBLE);
					activity.notesEdit.setVisibility(View.VISIBLE);
					activity.toDoListView.setVisibility(View.VISIBLE);
					activity.addToListButton.setVisibility(View.VISIBLE);
					activity.listEntryEdit.setVisibility(View.VISIBLE);
					activity.lookupButton.setVisibility(View.GONE);
					activity.newTaskLayout.setVisibility(View.VISIBLE);
					if (activity.analyticsEnabled) {com.a.a.e.a("New - Query - Success");}
				} else {
					// On a failed save the edit field is switched from the address back to the
					// chosen name.
					activity.locationEdit.setText(activity.title);
					Toast.makeText(activity, activity.getResources().getString(R.string.NewFinalDestExists), Toast.LENGTH_LONG).show();
					if (activity.analyticsEnabled) {com.a.a.e.a("New - Query - DestExists");}
					if (!appPrefs.getBoolean("dontshowagainHavingTrouble", false)) {
						editor.putInt("userFailsHavingTrouble", appPrefs.getInt("userFailsHavingTrouble", 0) + 1);
						editor.commit();
					}
				}
			} else {
				Toast.makeText(activity, activity.locationEdit.getText().toString() + activity.getResources().getString(R.string.FinalDestExists),
						Toast.LENGTH_LONG).show();
				if (activity.analyticsEnabled) {com.a.a.e.a("New - Query - FinalDestExists");}
				if (!appPrefs.getBoolean("dontshowagainHavingTrouble", false)) {
					editor.putInt("userFailsHavingTrouble", appPrefs.getInt("userFailsHavingTrouble", 0) + 1);
					editor.commit();
				}
			}
			
		} else if (placesLookupResult == 5) {
			// Nothing to do for this result
		} else if (placesLookupResult == 999) {
			// Code 999 is handled like code 0: a timeout toast, a counted failure and the confirm
			// dialog.
			Toast.makeText(activity,  activity.getResources().getString(R.string.OperationTimedOut), Toast.LENGTH_SHORT).show();
			if (activity.analyticsEnabled) {com.a.a.e.a("New - Query - TimeOut");}
			if (!appPrefs.getBoolean("dontshowagainHavingTrouble", false)) {
				editor.putInt("userFailsHavingTrouble", appPrefs.getInt("userFailsHavingTrouble", 0) + 1);
				editor.commit();
			}
			activity.showConfirmDialog(activity.locationEdit.getText().toString(), true);
		} else if (placesLookupResult == 998) {
			// Code 998, returned by queryPlaces when cancelled, counts no failure and opens no
			// dialog.
			Toast.makeText(activity,  activity.getResources().getString(R.string.OperationCancelled), Toast.LENGTH_SHORT).show();
			if (activity.analyticsEnabled) {com.a.a.e.a("New - Query - Cancelled");}
		} else {
			// Any code not matched above, 2 among them, is reported as an invalid destination,
			// counted as a failure and sent to the confirm dialog.
			Toast.makeText(activity,  activity.getResources().getString(R.string.InvalidDest), Toast.LENGTH_SHORT).show();
			if (activity.analyticsEnabled) {com.a.a.e.a("New - Query - Invalid");}
			if (!appPrefs.getBoolean("dontshowagainHavingTrouble", false)) {
				editor.putInt("userFailsHavingTrouble", appPrefs.getInt("userFailsHavingTrouble", 0) + 1);
				editor.commit();
			}
			activity.showConfirmDialog(activity.locationEdit.getText().toString(), true);
		}
		
		if (activity.analyticsEnabled) {com.a.a.e.a("PlacesAPI - Query - PlacesLookup");}
				
		// Three counted failures in a row leave the count at 3, which passes the > 2 test and
		// shows help; a success in between resets it to 0.
		if (appPrefs.getInt("userFailsHavingTrouble", 0) > 2 && !appPrefs.getBoolean("dontshowagainHavingTrouble", false)) {
			help.show();
		}
		
    }
}
