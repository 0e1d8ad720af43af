package com.ralrino.android.todomapr;

import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

/**
 * OnSeekBarChangeListener for selecting the radius of the proximity alert
 *
 */
class ProximitySeekBarListener implements OnSeekBarChangeListener {
	final TodoMaprEditProximityActivity activity; // Reference to the parent activity
	
	ProximitySeekBarListener(TodoMaprEditProximityActivity c) {
		activity=c;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Not used
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Not used
	}

	/*
	 * The seek bar starts at 0, so the radius is the progress plus one
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The radius runs from 1 to the bar's maximum plus one, so it is never zero. For example,
		// progress 4 gives a radius of 5.
		activity.radius=progress+1;
		// The unit label is chosen from the radius value, so radius must be set first.
		activity.proximityRadiusView.setText(activity.radius+AppSettings.getDistanceUnitLabel(activity, activity.radius, true));
	}
}
