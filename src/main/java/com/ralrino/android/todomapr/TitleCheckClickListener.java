/*
 * Click handler that runs the activity's lookup, but outside map mode it first refuses, with a
 * long toast, a destination title that already exists.
 */
package com.ralrino.android.todomapr;

import android.view.View;
import android.widget.Toast;

class TitleCheckClickListener implements View.OnClickListener {
	
	final TodoMaprNewProximityActivity activity;
	
	TitleCheckClickListener(TodoMaprNewProximityActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View v) {
		// The title check runs only when mapMode is false; in map mode performLookup is called
		// directly.
		if (!activity.mapMode) {
          // The typed destination text is checked with an empty string as the second argument.
          if (activity.database.hasTaskTitleOnDate(activity.destinationInput.getText().toString(), 
        		  "")) {
   	  	     Toast.makeText(activity, activity.getResources().getString(R.string.NewTitleExists), 
    		    			  Toast.LENGTH_LONG).show();
      	  	   }
      	  else {
      		activity.performLookup();
      	  	}
		  }
		 else
			    	activity.performLookup();
   	  	}      	  
 }
