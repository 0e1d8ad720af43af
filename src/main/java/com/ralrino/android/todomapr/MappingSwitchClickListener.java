package com.ralrino.android.todomapr;

import android.view.View;

/**
 * The state comes from the database rather than the checkbox image, so each click flips the stored
 * value. The views are then set to match.
 */
class MappingSwitchClickListener implements android.view.View.OnClickListener {

	MappingSwitchClickListener(TodoMaprTaskDetails detailsAct) {
        // constructor
		details = detailsAct;
    }

	final TodoMaprTaskDetails details;
	
	public void onClick(View v) { // toggle mapping
    	boolean currentlyChecked;
        currentlyChecked = details.db.isMappingEnabled(details.taskId);
        if (currentlyChecked) { // mapping is currently on
        	details.db.disableMapping(details.taskId);
        	details.mappingCheckbox.setImageResource(R.drawable.checkbox_unchecked);
        	details.mappingText.setText(details.getResources().getString(R.string.MappingDisabled));
        	details.mappingOptions.setVisibility(View.GONE); 
        } else {// currently off
        	details.db.enableMapping(details.taskId);
        	details.mappingCheckbox.setImageResource(R.drawable.checkbox_checked);
        	details.mappingText.setText(details.getResources().getString(R.string.MappingEnabled));
        	details.mappingOptions.setVisibility(View.VISIBLE); 
        }
    }

};
