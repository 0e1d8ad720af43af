package com.ralrino.android.todomapr;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

class DestinationSaveClickListener implements View.OnClickListener {

	final TodoMaprNewPointActivity activity;

	DestinationSaveClickListener(TodoMaprNewPointActivity activity)
	{
		this.activity = activity;
	}

    public void onClick (View v) {
      // Reopens the database if the handle was never made or was closed, since every branch below
      // queries it.
      if (activity.database == null || !activity.database.isDatabaseOpen()) {
  		activity.database = new TaskDatabase(activity);
  		activity.database.openDatabase();
  		}

      SharedPreferences settings = activity.getSharedPreferences(activity.getPackageName()+"_preferences", 0);
      SharedPreferences.Editor editor  = settings.edit();
      // Both default to 0 when no final destination has been stored.
      int oldLatitude = settings.getInt("finalDestLat", 0);
      int oldLongitude = settings.getInt("finalDestLng", 0);
      // For example, latitude 37.4220 becomes 37422000; the cast truncates toward zero, so
      // anything finer than a millionth of a degree is dropped.
      int newLatitude = (int) (1000000 * activity.latitude);
      int newLongitude = (int) (1000000 * activity.longitude);

      if (activity.database.hasTaskAtCoordsOnDate(newLatitude, newLongitude, AppSettings.getTodayDate()))
	      {
	    	  Toast.makeText(activity, activity.getResources().getString(R.string.AlreadyExistsForDate)+AppSettings.getTodayDate()+activity.getResources().getString(R.string.TaskNotSaved), 
	    			  Toast.LENGTH_LONG).show();
		      if (activity.analyticsEnabled){
	 			com.a.a.e.a("Dashboard - Query - DestExists");
	 			}
	          // The counter only grows while the user has not opted out of the help prompt.
	          if (!settings.getBoolean("dontshowagainHavingTrouble", false)) {
	         	 int counter = settings.getInt("userFailsHavingTrouble", 0) ;
	          	 counter++;
	          	 editor.putInt("userFailsHavingTrouble", counter);
		  		 editor.commit();}
	      }
      // ensure database doesn't have same lat/lng from old final destination
      else if (newLatitude!=oldLatitude || newLongitude!=oldLongitude)
      {
      Toast.makeText(activity, activity.getResources().getString(R.string.DestinationStoredSuccessfully), 
    			  Toast.LENGTH_SHORT).show();
      activity.database.insertTaskBasic(AppSettings.getNowDateTime(), activity.placeName, "", 
    	  		"", activity.addressText, 15, AppSettings.getNotificationType(activity),
    	  		"", 0, 1, newLatitude, newLongitude);

      if (activity.analyticsEnabled){
			com.a.a.e.a("Dashboard - Query - Success");
			}
      // On success the failure counter goes back to 0, so the help prompt count restarts.
      if (editor!=null) {
			editor.putInt("userFailsHavingTrouble", 0);
            editor.commit();
	        }

      AppRater.recordLaunchAndPrompt(activity);
  		    	  }
	      // destination matches the stored final destination
	      else {
	    	  Toast.makeText(activity, activity.getResources().getString(R.string.FinalDestExists), 
	    			  Toast.LENGTH_LONG).show();
      	   if (activity.analyticsEnabled){
	 			com.a.a.e.a("Dashboard - Query - FinalDestExists");
	 			}
	          // Same counting rule as the first rejection branch.
	          if (!settings.getBoolean("dontshowagainHavingTrouble", false)) {
	         	 int counter = settings.getInt("userFailsHavingTrouble", 0) ;
	          	 counter++;
	          	 editor.putInt("userFailsHavingTrouble", counter);
		  		 editor.commit();}
	      }
      
        // Runs after all three branches, so the screen closes even when nothing was saved.
        activity.infoDialog.cancel();
        activity.finish();
    }
  }
