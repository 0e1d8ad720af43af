/*
 * Monthly interval option 2: stores 2 in the activity's recurringInterval through the panel's
 * shared reference, then closes the dialog.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class RepeatOptionTwoListener implements View.OnClickListener {

	private final MonthlyPanelClickListener panel;
	
	RepeatOptionTwoListener(final MonthlyPanelClickListener panel) {
		this.panel = panel;
	}

	public void onClick(final View view) {
		this.panel.outer.activity.recurringInterval = 2;
		this.panel.dialog.dismiss();
	}
}
