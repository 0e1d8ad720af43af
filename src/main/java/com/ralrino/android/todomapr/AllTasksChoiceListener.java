/*
 * Handles the "all tasks" button of the delete-tag dialog that ExistingItemCheckClickListener
 * builds. It updates alarm state for the typed tag with false as the first flag, clears the tag
 * field, reloads suggestions and closes the dialog.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class AllTasksChoiceListener implements View.OnClickListener {
	
	final ExistingItemCheckClickListener parent;
	final DeleteTagDialog dialog;
	
	AllTasksChoiceListener(ExistingItemCheckClickListener parent, DeleteTagDialog dialog) {
		this.parent = parent;
		this.dialog = dialog;
	}
	
    public void onClick(View v) {
        	// The tag text is read here, before the next step clears the field.
        	AppSettings.updateTodoAlarmState(false, parent.activity.tagsInput.getText().toString(), parent.activity.taskRowId, parent.activity.database);
        	parent.activity.tagsInput.setText("");
        	parent.activity.loadTagSuggestions(); 
        	dialog.dismiss();
    }
  }
