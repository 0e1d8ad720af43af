/*
 * Click handler for a NoNetworkDialog that dismisses it, then shows a long toast with the
 * NewDestExistsForDate string.
 */
package com.ralrino.android.todomapr;

import android.view.View;
import android.widget.Toast;

class CloseDialogWithToastClickListener implements View.OnClickListener {
	
	final TodoMaprNewProximityActivity activity;
	final NoNetworkDialog dialog;
	
	CloseDialogWithToastClickListener(TodoMaprNewProximityActivity activity, NoNetworkDialog dialog)
	{
		this.activity = activity;
		this.dialog = dialog;
	}
	
	public void onClick(View v) {
  	  	dialog.dismiss();
  	  	// The held activity is both the toast's context and the source of the string.
  	  	Toast.makeText(activity, activity.getResources().getString(R.string.NewDestExistsForDate), 
			  Toast.LENGTH_LONG).show();
  	  }
     }
