/*
 * Click listener bound to one ConfirmDialog and its proximity activity. A click only dismisses
 * that dialog and reports nothing back to the activity.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class NewProximityDismissDialogClickListener implements View.OnClickListener {
	
	final TodoMaprNewProximityActivity activity;
	final ConfirmDialog dialog;
	
	NewProximityDismissDialogClickListener(TodoMaprNewProximityActivity activity, ConfirmDialog dialog)
	{
		this.activity=activity;
		this.dialog=dialog;
	}
	
    /**
     * Closes the confirm dialog and takes no further action.
     */
    public void onClick(View v) {
    	dialog.dismiss();
    }
  }
