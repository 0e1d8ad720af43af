/*
 * Click handler that adds whatever is typed to the activity's item list through addTypedItem, the
 * same call the Enter key listener makes.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class SaveClickListener implements View.OnClickListener {
    
	final TodoMaprNewProximityActivity activity;
	
	SaveClickListener(TodoMaprNewProximityActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		activity.addTypedItem();
    }
  }
