/*
 * Handles the "this task" button of the delete-tag dialog. It takes the same steps as
 * AllTasksChoiceListener, except that updateTodoAlarmState gets true as its first flag.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class ThisTaskChoiceListener implements View.OnClickListener {
    
	final ExistingItemCheckClickListener parent;
	final DeleteTagDialog dialog;
	
	ThisTaskChoiceListener(ExistingItemCheckClickListener parent, DeleteTagDialog dialog) {
		this.parent = parent;
		this.dialog = dialog;
	}
	
    public void onClick(View v) {
    	// The tag is read here, before the next line clears the field.
    	AppSettings.updateTodoAlarmState(true, parent.activity.tagsInput.getText().toString(), parent.activity.taskRowId, parent.activity.database);
    	parent.activity.tagsInput.setText("");
    	parent.activity.loadTagSuggestions(); 
    	dialog.dismiss();
    }
  }
