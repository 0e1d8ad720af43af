package com.ralrino.android.todomapr;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Listener that turns on or off the option to add places as the final destination
 *
 */
class ShowHideToggleListener implements OnClickListener {
	final TodoMaprMyPlaces places;
	
	ShowHideToggleListener(TodoMaprMyPlaces c) {
		places=c;
	}
	
	@Override
	public void onClick(View v) {
		if (TodoMaprMyPlaces.addAsFinalDest==true) {
			TodoMaprMyPlaces.addAsFinalDest=false;
			places.addToFinalButton.setImageResource(R.drawable.checkbox_unchecked);
		} else {
			TodoMaprMyPlaces.addAsFinalDest=true;
			places.addToFinalButton.setImageResource(R.drawable.checkbox_checked);
		}
	}
}
