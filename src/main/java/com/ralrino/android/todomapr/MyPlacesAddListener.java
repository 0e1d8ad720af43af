package com.ralrino.android.todomapr;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * OnClickListener for the Add button
 *
 */
class MyPlacesAddListener implements OnClickListener {
	final TodoMaprMyPlaces places; // Reference to the parent activity
	
	MyPlacesAddListener(TodoMaprMyPlaces c) {
		places=c;
	}

	@Override
	public void onClick(View v) {
		// This starts the same lookup as pressing Enter in the Add field.
		places.startAddressLookup();
	}
}
