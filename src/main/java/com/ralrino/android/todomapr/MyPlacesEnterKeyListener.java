package com.ralrino.android.todomapr;

import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;

/**
 * OnKeyListener for the enter key in the Add field
 *
 */
class MyPlacesEnterKeyListener implements OnKeyListener {
	final TodoMaprMyPlaces places; // Reference to the parent activity

	MyPlacesEnterKeyListener(TodoMaprMyPlaces c) {
		places=c;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean eventHandled=false;
		// Only key down counts, so one Enter press starts one lookup. Returning true keeps Enter
		// out of the field.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
			places.startAddressLookup();
			eventHandled=true;
		}
		return eventHandled;
	}
}
