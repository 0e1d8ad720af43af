/*
 * Click handler that only dismisses the given NoNetworkDialog; the activity passed in is just held
 * alongside it.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class CloseDialogClickListener implements View.OnClickListener {
	
	final TodoMaprNewProximityActivity activity;
	final NoNetworkDialog dialog;
	
	CloseDialogClickListener(TodoMaprNewProximityActivity activity, NoNetworkDialog dialog)
	{
		this.activity = activity;
		this.dialog = dialog;
	}
	
    public void onClick(View v) {
  	  	dialog.dismiss();
  	  }
     }
