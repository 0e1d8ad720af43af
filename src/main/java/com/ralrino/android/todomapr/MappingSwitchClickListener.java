/*
 * Toggles whether the current task appears on the map. It reads the map flag for details.rowId,
 * flips it in the database, and updates the checkbox icon, label and map marker icon to match.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class MappingSwitchClickListener implements android.view.View.OnClickListener {

	MappingSwitchClickListener(TodoMaprTaskDetails detailsAct) {
        // constructor
		details = detailsAct;
    }

	final TodoMaprTaskDetails details;
	
	public void onClick(View v) { // toggle mapping
    	boolean currentlyChecked;
        currentlyChecked = details.database.isMapTask(details.rowId);
        if (currentlyChecked) { // mapping is currently on
        	details.database.clearMapFlag(details.rowId);
        	details.mappingIcon.setImageResource(R.drawable.checkbox_unchecked);
        	details.mappingLabel.setText(details.getResources().getString(R.string.MappingDisabled));
        	// GONE rather than INVISIBLE, so the icon takes no layout space while mapping is off.
        	details.mappedIcon.setVisibility(View.GONE); 
        } else {// currently off
        	details.database.setMapFlag(details.rowId);
        	details.mappingIcon.setImageResource(R.drawable.checkbox_checked);
        	details.mappingLabel.setText(details.getResources().getString(R.string.MappingEnabled));
        	details.mappedIcon.setVisibility(View.VISIBLE); 
        }
    }

};
