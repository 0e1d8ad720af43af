/*
 * Cancel button of the delete-tag dialog: it only dismisses the dialog and leaves the tag field
 * and stored tasks as they were.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class DismissChoiceListener implements View.OnClickListener {
	
	final ExistingItemCheckClickListener parent;
	final DeleteTagDialog dialog;
	
	DismissChoiceListener(ExistingItemCheckClickListener parent, DeleteTagDialog dialog) {
		this.parent = parent;
		this.dialog = dialog;
	}
	
    public void onClick(View v) {
    	dialog.dismiss();
     }
 }
