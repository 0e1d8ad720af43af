/*
 * Stores the position chosen in the second spinner as the activity's notificationIndex,
 * zero-based; a cleared selection leaves the last index unchanged.
 */
package com.ralrino.android.todomapr;

import android.view.View;
import android.widget.AdapterView;

class SecondSpinnerSelectionListener implements android.widget.AdapterView.OnItemSelectedListener {

	TodoMaprNewActivity activity;
	
	SecondSpinnerSelectionListener(TodoMaprNewActivity activity) {
		this.activity = activity;
	}
	
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
    	activity.notificationIndex = pos;
    }

    public void onNothingSelected(AdapterView<?> parent) {
    	
    }
}
