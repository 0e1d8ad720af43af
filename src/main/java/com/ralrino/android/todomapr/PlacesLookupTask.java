package com.ralrino.android.todomapr;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/**
 * runs the location lookup in the background, then stores the found destination
 * as a task and reports the result to the user
 *
 */
class PlacesLookupTask extends AsyncTask<String, Void, Integer>
{
	final Dashboard dashboard;

	PlacesLookupTask(Dashboard dashboard)
	{
		this.dashboard = dashboard;
	}
	
	/**
	 * Runs on a worker thread. The returned code selects the branch in handleQueryResult.
	 */
	@Override
	protected Integer doInBackground(String... params)
	{
		return runQuery(params);
	}
	
    //called inside the UI thread after the background work is finished
	@Override
    protected void onPostExecute(Integer result)
    {
		// Runs on the UI thread, so toasts, dialogs and view updates happen here.
		handleQueryResult(result);
    }
    
    /**
     * Returns 998 if the user already cancelled; otherwise it returns the code from
     * geocodeLocation. The cancel listener set here flips quickAddDismissed when the progress dialog
     * is cancelled.
     */
    protected Integer runQuery(String... params)
    {
    	dashboard.progressDialog.setOnCancelListener(new CancelLookupListener(this));

    	Integer queryResult;
    	
    	//runs the main query operation
    	if (this.dashboard.quickAddDismissed)
		{
			//this prevents the lookup query from actually running if the user cancelled the operation during 
			//the slight lag time in switching from the UI thread to the background thread
			queryResult = 998;
		}
		else
		{
    		//this is where the lenghty query operation occurs, so we exit here when it finishes
    		dashboard.initLocation();
    		// initLocation runs first. This geocode call blocks the worker until it finishes, and
    		// its code becomes the result.
    		queryResult = dashboard.geocodeLocation();
		}
    	
		return queryResult;
    }

    /**
     * Handles every result code on the UI thread. Dismissing the progress dialog can throw
     * IllegalArgumentException once the activity is gone, so that exception is swallowed. Codes 1
     * and 4 reset the trouble counter when a task is stored. Codes 0 and 999, duplicates and
     * unknown codes add one fail unless the user opted out. Every path then clears the input and
     * refreshes widgets.
     */
    protected void handleQueryResult(Integer queryResult)
    {
		// hide the progress Dialog
    	try
    	{
    		//but not if the calling activity has been destroyed
    		this.dashboard.progressDialog.dismiss();
		}
    	catch (IllegalArgumentException ex)
    	{
		}
		
		//checks for a open db and opens it if closed
    	if (this.dashboard.taskDatabase == null || !(this.dashboard.taskDatabase.isDatabaseOpen())) 
    		{
    			// Later branches read and write tasks, so a null or closed database handle is
    			// replaced first.
    			this.dashboard.taskDatabase = new TaskDatabase(this.dashboard);
    			this.dashboard.taskDatabase.openDatabase();
    		}
    		
			//create the shared preferences objects
			String sharedPrefsFilename = this.dashboard.getPackageName() + "_preferences";
			
			// This is the default preferences file name, the package name plus _preferences,
			// opened with mode 0 (private).
			SharedPreferences prefs = this.dashboard.getSharedPreferences(sharedPrefsFilename, 0);
			SharedPreferences.Editor editor = prefs.edit();
			
			// These hold the stored final destination; each reads 0 when nothing was saved.
			int prevLat = prefs.getInt("finalDestLat", 0);
			int prevLng = prefs.getInt("finalDestLng", 0);
			
			//help dialog for users having trouble
			HelpDialog helpDialog = new HelpDialog(this.dashboard);
			
			//help dismiss labels, these tell ToDoMapr to stop watching for user trouble
			//and removes them from FailsHavingTrouble count, they can also perma-disable
			//and clear this feature
			TextView disableHelpText = (TextView)helpDialog.findViewById(R.id.txtDisableHelp);
			// The help dialog is built and its three links are wired on every call, whatever the
			// result code. Each link resets or removes the trouble counter.
			Button btnFAQ = (Button) helpDialog.findViewById(R.id.btnFAQ);
			Button btnVideo = (Button) helpDialog.findViewById(R.id.btnVideo);
				
			//go to the videos directly
			btnVideo.setOnClickListener(new PlacesHelpVideoListener(this, editor, helpDialog));

			//go to the website for more info
			btnFAQ.setOnClickListener(new PlacesHelpFaqListener(this, editor, helpDialog));
			
			//permanently disable the Having Trouble help mechanism
			disableHelpText.setOnClickListener(new PlacesDontShowListener(this, editor, helpDialog));
			
			// Code 0 means no match: count a fail and reopen the destination dialog with the typed
			// text so it can be corrected.
			if (queryResult == 0)
			{
				Toast noResultInfo = Toast.makeText(this.dashboard, this.dashboard.getResources().getString(R.string.NoResults),
						Toast.LENGTH_SHORT);
				noResultInfo.show();
				
				//stats to track no results from Places API query
				if (this.dashboard.analyticsEnabled)
				{
					com.a.a.e.a("Dashboard - Query - NoResults");	    		
				}
				
				//increase the count of no results
				if (prefs.getBoolean("dontshowagainHavingTrouble", false) != true)
				{
					//add the fail
					editor.putInt("userFailsHavingTrouble", ((prefs.getInt("userFailsHavingTrouble", 0)) + 1));
					// Fails are counted only while the opt-out flag is unset. The stored value is
					// read, incremented by one and committed right away.
					editor.commit();
				}
				
				// show the destination input dialog again in case the user spelled it wrong
				this.dashboard.showDestinationDialog(dashboard.locationInput.getText().toString(), true);															
			}
			else if (queryResult == 1)
			{
				// Proximity mode uses the typed text as both name and address. It inserts a typed
				// task with the next notification id and skips the duplicate checks below.
				if (this.dashboard.proximityMode)
				{	
					this.dashboard.destName = this.dashboard.locationInput.getText().toString();
					this.dashboard.address = this.dashboard.destName;
					
					Toast proximityStartInfo = Toast.makeText(this.dashboard, 
							this.dashboard.getResources().getString(R.string.TaskAddedSuccessfully) + " " + this.dashboard.getResources().getString(R.string.DefaultProximity) 
							+ AppSettings.getDistanceUnitLabel(this.dashboard, 1, false) + ".", Toast.LENGTH_LONG);
					proximityStartInfo.show();
					
					// The next notification id is the current maximum plus one; for example, 7
					// gives 8.
					int proposedNotificationId = this.dashboard.taskDatabase.getMaxNotificationId() + 1;
					
					//add the task to the database
					AppSettings.registerProximityAlert(this.dashboard, this.dashboard.taskDatabase, this.dashboard.taskDatabase.insertProximityTask("1971-01-01 00:00", this.dashboard.destName, "", this.dashboard.phoneNumber, this.dashboard.address, 1, 1, this.dashboard.notificationType, proposedNotificationId, "", 0, 0, this.dashboard.destLat, this.dashboard.destLng));
					
					//update the activity display of stored destinations
					this.dashboard.refreshAllTasksCount();
					
					//event tracker to count successful queries
		    		if (this.dashboard.analyticsEnabled)
		    		{
		    			com.a.a.e.a("Dashboard - Query - Success");
		    		}
		    		
		    		//if we had a successful query this time, zero the userFails counter
					if (editor != null)
					{
						editor.putInt("userFailsHavingTrouble", 0);
						editor.commit();
					}	
					
					//checks to see if we should prompt a rating of the app
					AppRater.recordLaunchAndPrompt(this.dashboard);
		    	}
				else if (this.dashboard.taskDatabase.hasTaskAtCoordsOnDate(this.dashboard.destLat, this.dashboard.destLng, AppSettings.getTodayDate()))
				{
					//if the task already exists, don't create a dupe
					Toast taskExistsInfo = Toast.makeText(this.dashboard, this.dashboard.locationInput.getText().toString() 
							+ this.dashboard.getResources().getString(R.string.AlreadyExistsForDate) 
							+ AppSettings.getTodayDate() + this.dashboard.getResources().getString(R.string.TaskNotSaved), Toast.LENGTH_LONG);
					taskExistsInfo.show();
		    		
					//event tracker to count destinations that are already set
	    			if (this.dashboard.analyticsEnabled)
	    			{
	    				com.a.a.e.a("Dashboard - Query - DestExists");
	    			}
	    			
		    		//note that we got an invalid result
					if (prefs.getBoolean("dontshowagainHavingTrouble", false) != true)
					{
						//add the fail
						editor.putInt("userFailsHavingTrouble", ((prefs.getInt("userFailsHavingTrouble", 0)) + 1));
						editor.commit();
					}
				}
		    	else if (this.dashboard.destLat == prevLat && this.dashboard.destLng == prevLng)
		    	{
		    		//when we find that we have duplicates based on prevLat and prevLang, 
		    		//identify which type of destination to be set as using the toast message
		    		Toast addFailInfo = Toast.makeText(this.dashboard, this.dashboard.locationInput.getText().toString() 
		    				+ this.dashboard.getResources().getString(R.string.FinalDestExists), Toast.LENGTH_LONG);
		    		addFailInfo.show();
		    		
		    		//event tracker to count duplicate task queries
		    		if (this.dashboard.analyticsEnabled)
		    		{
		    			com.a.a.e.a("Dashboard - Query - FinalDestExists");
		    		}
		    		
		    		//note that we got an invalid result
					if (prefs.getBoolean("dontshowagainHavingTrouble", false) != true)
					{
						//add the fail
						editor.putInt("userFailsHavingTrouble", ((prefs.getInt("userFailsHavingTrouble", 0)) + 1));
						editor.commit();
					}
					
		    	}
				else 
				{
					// Plain mode with no duplicate: the typed text becomes name and address, and a
					// basic task is stored with the looked-up coordinates.
					this.dashboard.destName = this.dashboard.locationInput.getText().toString();
					this.dashboard.address = this.dashboard.destName;
					
					//notify the user that we added the task
					Toast addSuccessInfo = Toast.makeText(this.dashboard, 
							this.dashboard.getResources().getString(R.string.DestinationStoredSuccessfully), Toast.LENGTH_SHORT);
					addSuccessInfo.show();
					
					//add the task to the database
		    		this.dashboard.taskDatabase.insertTaskBasic(AppSettings.getNowDateTime(), this.dashboard.destName, "", this.dashboard.phoneNumber, this.dashboard.address, 15, this.dashboard.notificationType, "", 0, 1, this.dashboard.destLat, this.dashboard.destLng);
		    		
		    		//update the activity display of stored destinations
					this.dashboard.refreshAllTasksCount();
					
		    		//event tracker to count successful queries
					if (this.dashboard.analyticsEnabled)
					{
						com.a.a.e.a("Dashboard - Query - Success");
					}
					
					//if we had a successful query this time, zero the userFails counter
					if (editor != null)
					{
						editor.putInt("userFailsHavingTrouble", 0);
						editor.commit();
					}				
					
					//checks to see if we should prompt a rating of the app
					AppRater.recordLaunchAndPrompt(this.dashboard);
		    	}
			}
			else if (queryResult == 3)
			{
				//more than 1 result found
				if (!(this.dashboard.quickAddDismissed))
				{
					// Code 3 means several matches, so the map lets the user pick. The map is
					// skipped if the lookup was cancelled in the meantime.
					this.dashboard.showLocationsMap();
				}
			}
			else if (queryResult == 4)
			{
		    	// Code 4 follows the same branches as code 1, but the saving branches take name and
		    	// address from the first geocoded result.
		    	if (this.dashboard.proximityMode)
		    	{
		    		this.dashboard.destName = Dashboard.geocodedResults.get(0).getName();
		    		this.dashboard.address = Dashboard.geocodedResults.get(0).getAddress();
		    		Toast proximityStartInfo = Toast.makeText(this.dashboard, 
							this.dashboard.getResources().getString(R.string.TaskAddedSuccessfully) + " " + this.dashboard.getResources().getString(R.string.DefaultProximity) 
							+ AppSettings.getDistanceUnitLabel(this.dashboard, 1, false) + ".", Toast.LENGTH_LONG);
					proximityStartInfo.show();
		    		
					int proposedNotificationId = this.dashboard.taskDatabase.getMaxNotificationId() + 1;
					
					//add the task to the database
					AppSettings.registerProximityAlert(this.dashboard, this.dashboard.taskDatabase, this.dashboard.taskDatabase.insertProximityTask("1971-01-01 00:00", this.dashboard.destName, "", this.dashboard.phoneNumber, this.dashboard.address, 1, 1, this.dashboard.notificationType, proposedNotificationId, "", 0, 0, this.dashboard.destLat, this.dashboard.destLng));
		    		
		    		//update the activity display of stored destinations
					this.dashboard.refreshAllTasksCount();
					
					//event tracker to count successful queries
		    		if (this.dashboard.analyticsEnabled)
		    		{
		    			com.a.a.e.a("Dashboard - Query - Success");
		    		}
		    		
		    		//if we had a successful query this time, zero the userFails counter
					if (editor != null)
					{
						editor.putInt("userFailsHavingTrouble", 0);
						editor.commit();
					}	
					
					//checks to see if we should prompt a rating of the app
					AppRater.recordLaunchAndPrompt(this.dashboard);
		    	}
				else if (this.dashboard.taskDatabase.hasTaskAtCoordsOnDate(this.dashboard.destLat, this.dashboard.destLng, AppSettings.getTodayDate()))
		    	{
		    		//event tracker to count duplicate task queries
		    		if (this.dashboard.analyticsEnabled)
		    		{
		    			com.a.a.e.a("Dashboard - Query - DestExists");
		    		}
		    		
		    		Toast taskExistsInfo = Toast.makeText(this.dashboard, this.dashboard.locationInput.getText().toString() 
							+ this.dashboard.getResources().getString(R.string.AlreadyExistsForDate) 
							+ AppSettings.getTodayDate() + this.dashboard.getResources().getString(R.string.TaskNotSaved), Toast.LENGTH_LONG);
					taskExistsInfo.show();
		    		
		    		//note that we got an invalid result
					if (prefs.getBoolean("dontshowagainHavingTrouble", false) != true)
					{
						//add the fail
						editor.putInt("userFailsHavingTrouble", ((prefs.getInt("userFailsHavingTrouble", 0)) + 1));
						editor.commit();
					}
		    	}
		    	else if (this.dashboard.destLat == prevLat && this.dashboard.destLng == prevLng)
		    	{
		    		//when we find that we have duplicates based on prevLat and prevLang, 
		    		//identify which type of destination to be set as using the toast message
		    		if (this.dashboard.analyticsEnabled)
		    		{
		    			com.a.a.e.a("Dashboard - Query - FinalDestExists");
		    		}
		    		
	    			Toast addFailInfo = Toast.makeText(this.dashboard, this.dashboard.locationInput.getText().toString() 
		    				+ this.dashboard.getResources().getString(R.string.FinalDestExists), Toast.LENGTH_LONG);
		    		addFailInfo.show();
		    		
		    		if (this.dashboard.analyticsEnabled)
		    		{
		    			com.a.a.e.a("Dashboard - Query - DestExists");
		    		}
		    		
		    		//note that we got an invalid result
					if (prefs.getBoolean("dontshowagainHavingTrouble", false) != true)
					{
						//add the fail
						editor.putInt("userFailsHavingTrouble", ((prefs.getInt("userFailsHavingTrouble", 0)) + 1));
						editor.commit();
					}
		    	}
				else
				{
					//auto-add the task when there is only 1 result found
					this.dashboard.destName =  Dashboard.geocodedResults.get(0).getName();
					this.dashboard.address = Dashboard.geocodedResults.get(0).getAddress();
					
					//convert the aggregated destination name and address into a toast string
					Toast autoAddInfo = Toast.makeText(this.dashboard, this.dashboard.getResources().getString(R.string.AutoChoosingOnlyResult) + Dashboard.geocodedResults.get(0).getName() + " " + Dashboard.geocodedResults.get(0).getAddress(), Toast.LENGTH_LONG);
					autoAddInfo.show();
					
					if (this.dashboard.proximityMode)
		    		{
						int proposedNotificationId = this.dashboard.taskDatabase.getMaxNotificationId() + 1;
						
						//add the task to the database and then register it for proximity alerts using its new rowId
			    		long taskId = this.dashboard.taskDatabase.insertProximityTask("1971-01-01 00:00", this.dashboard.destName, "", this.dashboard.phoneNumber, this.dashboard.address, 1, 1, this.dashboard.notificationType, proposedNotificationId, "", 0, 0, this.dashboard.destLat, this.dashboard.destLng);
						// The alert is registered under the row id returned by the insert, so the
						// insert must come first.
						AppSettings.registerProximityAlert(this.dashboard, this.dashboard.taskDatabase, taskId);
						
						Toast addSuccessInfo = Toast.makeText(this.dashboard, this.dashboard.getResources().getString(R.string.TaskAddedSuccessfully) + " " + this.dashboard.getResources().getString(R.string.DefaultProximity) + AppSettings.getDistanceUnitLabel(this.dashboard, 1, false) + ".", Toast.LENGTH_LONG);
						addSuccessInfo.show();					    		
		    		}
					else
					{
			    		this.dashboard.taskDatabase.insertTaskBasic(AppSettings.getNowDateTime(), this.dashboard.destName, "", this.dashboard.phoneNumber, this.dashboard.address, 15, this.dashboard.notificationType, "", 0, 1, this.dashboard.destLat, this.dashboard.destLng);
					}
					
		    		//update the activity display of stored destinations
					this.dashboard.refreshAllTasksCount();					
							
		    		//event tracker to count successful queries
		    		if (this.dashboard.analyticsEnabled)
		    		{
		    			com.a.a.e.a("Dashboard - Query - Success");
		    		}
		    		
					//if we had a successful query this time, zero the userFails counter
					if (editor != null)
					{
						editor.putInt("userFailsHavingTrouble", 0);
						editor.commit();
					}	
		    	}
			}
			else if (queryResult == 5)
			{
				//nothing to report for this result
			}
			else if (queryResult == 999)
			{
				// Code 999 shows the timeout message, counts a fail and reopens the destination
				// dialog.
				Toast timeOutInfo = Toast.makeText(this.dashboard, this.dashboard.getResources().getString(R.string.OperationTimedOut), Toast.LENGTH_SHORT);
				timeOutInfo.show();
				
		    	if (this.dashboard.analyticsEnabled)
		    	{
		    		com.a.a.e.a("Dashboard - Query - TimeOut");
		    	}
				
				this.dashboard.showDestinationDialog(this.dashboard.locationInput.getText().toString(), true);
				
				//note that we got an invalid result
				if (prefs.getBoolean("dontshowagainHavingTrouble", false) != true)
				{
					//add the fail
					editor.putInt("userFailsHavingTrouble", ((prefs.getInt("userFailsHavingTrouble", 0)) + 1));
					editor.commit();
				}					
			}
			else if(queryResult == 998)
			{
				//notify the user that the lookup was cancelled
	    		Toast cancelInfo = Toast.makeText(this.dashboard, this.dashboard.getResources().getString(R.string.OperationCancelled), Toast.LENGTH_SHORT);
				// Code 998 reports the cancellation only; no fail is counted and no dialog
				// reopens.
				cancelInfo.show();
				
		    	if (this.dashboard.analyticsEnabled)
		    	{
		    		com.a.a.e.a("Dashboard - Query - Cancelled");
		    	}					
			}
			else
			{
				// Any code not handled above is treated as an invalid destination: count a fail
				// and reopen the input dialog.
				Toast failInfo = Toast.makeText(this.dashboard, this.dashboard.getResources().getString(R.string.InvalidDest), Toast.LENGTH_SHORT);
				failInfo.show();
				
				if (this.dashboard.analyticsEnabled)
				{
		    		com.a.a.e.a("Dashboard - Query - Invalid");
				}
				
				//note that we got an invalid result
				if (prefs.getBoolean("dontshowagainHavingTrouble", false) != true)
				{
					//add the fail
					editor.putInt("userFailsHavingTrouble", ((prefs.getInt("userFailsHavingTrouble", 0)) + 1));
					editor.commit();
				}				
				
				// show the destination input dialog again in case the user spelled it wrong
				this.dashboard.showDestinationDialog(dashboard.locationInput.getText().toString(), true);				
			}
			
    		//clear the old lookup query
    		this.dashboard.locationInput.setText("");
    		
    		//send the custom broadcast to update widgets
    		AppSettings.updateWidgets(this.dashboard);			

    		//PlacesAPI event tracking
        	if (this.dashboard.analyticsEnabled)
        	{
        		com.a.a.e.a("PlacesAPI - Query - PlacesLookup");
        	}

    		//checks whether the user keeps failing and has not disabled the help
    		if(prefs.getInt("userFailsHavingTrouble", 0) > 2) 
    		{
    			if (prefs.getBoolean("dontshowagainHavingTrouble", false) != true) 
    			{
    				helpDialog.show();
    			}
    		}
    }
}
