/*
 * Stores the position chosen in the first spinner as the activity's reminderIndex, zero-based in
 * spinner order; a cleared selection leaves the last index in place.
 */
package com.ralrino.android.todomapr;

import android.view.View;
import android.widget.AdapterView;

class FirstSpinnerSelectionListener implements android.widget.AdapterView.OnItemSelectedListener {

	TodoMaprNewActivity activity;
	
	FirstSpinnerSelectionListener(TodoMaprNewActivity activity) {
		this.activity = activity;
	}
	
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
    	activity.reminderIndex = pos;	
      }

    public void onNothingSelected(AdapterView<?> parent) {
    	
    }
}
