/*
 * Marks a tapped date-map task as completed through owner.markCompleted and reports the outcome in
 * a toast; only on success does it ask AppSettings to update widgets. Whatever the outcome, it
 * then starts MapViewActivityByDate for the stored selected date and finishes the current
 * activity.
 */
package com.ralrino.android.todomapr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.google.android.maps.OverlayItem;

class DateCompleteClickListener implements View.OnClickListener {
	final DateMapOverlay owner;
	final OverlayItem overlayItem;
	final boolean loggingEnabled;
    
	DateCompleteClickListener(DateMapOverlay parent, OverlayItem overlay, boolean loggingFlag) {
		this.owner = parent;
		this.overlayItem = overlay;
		this.loggingEnabled = loggingFlag;
	}
	
	@Override
	public void onClick(View v) {
		// This splits the item's own title, not the dialog's trimmed copy, so taskFields[0] keeps
		// any " - ..." suffix. The title needs at least three '|' parts, or index 2 throws.
		String[] taskFields = overlayItem.getTitle().split("\\|");
        Boolean success = owner.markCompleted(taskFields[0], taskFields[2]); 
        if (success) {
        	if (loggingEnabled) {
        	    com.a.a.e.a("MapDateTime - Completed - Success");
        	}
        	Toast.makeText(owner.context, owner.context.getResources().getString(R.string.MarkedCompleted, taskFields[0]), Toast.LENGTH_SHORT).show();  
            AppSettings.updateWidgets(owner.context);
        } else {
        	if (loggingEnabled) {
        	    com.a.a.e.a("MapDateTime - Completed - Failed");
        	}
	    	Toast.makeText(owner.context, owner.context.getResources().getString(R.string.UnableToMarkTask) + taskFields[0] + owner.context.getResources().getString(R.string.AsCompleted), Toast.LENGTH_SHORT).show();  
        }
    	Intent intent = new Intent(owner.context, MapViewActivityByDate.class);
        // This is the same preferences file markCompleted reads, so the reopened screen shows the
        // date that was just updated.
        SharedPreferences prefs = owner.context.getSharedPreferences(owner.context.getPackageName()+"_preferences", Context.MODE_PRIVATE);
		intent.putExtra("selectedDate", prefs.getString("selectedDate", AppSettings.getTodayDate()));
        // owner.context must be an Activity, because it is cast for finish() on the next line.
        owner.context.startActivity(intent);
        ((Activity) owner.context).finish();
	}
	
}
