/*
 * Monthly interval option 1: stores 1 in the activity's recurringInterval through the panel's
 * shared reference, then closes the dialog.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class RepeatOptionOneListener implements View.OnClickListener {

	private final MonthlyPanelClickListener panel;
	
	RepeatOptionOneListener(final MonthlyPanelClickListener panel) {
		this.panel = panel;
	}

	public void onClick(final View view) {
		this.panel.outer.activity.recurringInterval = 1;
		this.panel.dialog.dismiss();
	}
}
