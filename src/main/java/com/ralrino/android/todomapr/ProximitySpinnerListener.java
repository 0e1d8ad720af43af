package com.ralrino.android.todomapr;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;

/**
 * OnItemSelectedListener for the spinner to select the proximity alert notification
 *
 */
class ProximitySpinnerListener implements OnItemSelectedListener {
	final TodoMaprEditProximityActivity activity; // Reference to the parent activity

	ProximitySpinnerListener(TodoMaprEditProximityActivity c) {
		activity=c;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// This stores the list position itself, so reordering the spinner's entries changes what a
		// saved value means.
		activity.notification = position;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Not used
	}
}
