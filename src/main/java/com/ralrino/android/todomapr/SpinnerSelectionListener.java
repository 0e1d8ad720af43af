/*
 * Records the position of the chosen spinner entry in the activity's hintIndex; when nothing is
 * selected, the last value stays in place.
 */
package com.ralrino.android.todomapr;

import android.view.View;
import android.widget.AdapterView;

class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
	
	final TodoMaprNewProximityActivity activity;
	
	SpinnerSelectionListener(TodoMaprNewProximityActivity activity)
	{
		this.activity = activity;
	}
	
    public void onItemSelected(AdapterView<?> parent,
        View view, int pos, long id) {
    	// pos is zero-based, so the first entry gives 0.
    	activity.hintIndex = pos;
      }

    public void onNothingSelected(AdapterView<?> parent) {
      // Do nothing.
    }
}
