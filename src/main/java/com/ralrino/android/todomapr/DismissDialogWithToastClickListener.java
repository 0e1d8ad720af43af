/*
 * Click handler for a ConfirmDialog that dismisses it, then shows a long toast with the
 * NewDestExistsForDate string from the held activity's resources.
 */
package com.ralrino.android.todomapr;

import android.view.View;
import android.widget.Toast;

class DismissDialogWithToastClickListener implements View.OnClickListener {
	
	final TodoMaprNewProximityActivity activity;
	final ConfirmDialog dialog;
	
	DismissDialogWithToastClickListener(TodoMaprNewProximityActivity activity, ConfirmDialog dialog)
	{
		this.activity=activity;
		this.dialog=dialog;
	}
	
	public void onClick(View v) {
  	  	dialog.dismiss();
  	  	Toast.makeText(activity, activity.getResources().getString(R.string.NewDestExistsForDate), 
			  Toast.LENGTH_LONG).show();
  	  }
     }
