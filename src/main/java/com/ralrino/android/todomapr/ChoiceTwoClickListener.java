/*
 * Records recurrenceType 2 on the activity reached through the parent listener's state, then
 * closes the parent's recurrence dialog.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class ChoiceTwoClickListener implements android.view.View.OnClickListener {
	
	private ChoiceDialogListener parent;

	ChoiceTwoClickListener(ChoiceDialogListener parent) {
		this.parent = parent;
	}
	
	public void onClick(View v) {
		parent.state.activity.recurrenceType = 2;
		parent.dialog.dismiss();
	}
	
}
