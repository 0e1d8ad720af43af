/*
 * Keeps the proximity radius in step with the seek bar. Each progress change writes
 * activity.radius and relabels radiusLabel with the new value and its unit. Starting or stopping a
 * touch needs no action.
 */
package com.ralrino.android.todomapr;

import android.widget.SeekBar;

class NewProximitySeekBarListener implements SeekBar.OnSeekBarChangeListener {
	
	final TodoMaprNewProximityActivity activity;
	
	NewProximitySeekBarListener(TodoMaprNewProximityActivity activity)
	{
		this.activity = activity;
	}
 	   public void onProgressChanged (SeekBar seekBar, int progresValue,
          boolean fromUser )
    {
 	   	// Progress 0 gives radius 1, so the radius is never zero. For example, progress 9 shows
 	   	// 10.
 	   	activity.radius = progresValue+1;
 	    // The label is the number followed by the unit text that AppSettings returns for that
 	    // radius.
 	    activity.radiusLabel.setText(""+activity.radius+AppSettings.getDistanceUnitLabel(activity, (activity.radius), true));
    }
    public void onStartTrackingTouch (SeekBar seekBar) {}
    public void onStopTrackingTouch (SeekBar seekBar) {}
 }
