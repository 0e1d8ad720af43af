/*
 * Monthly interval option 4: stores 4 in the activity's recurringInterval through the panel's
 * shared reference, then closes the dialog.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class RepeatOptionFourListener implements View.OnClickListener {

	private final MonthlyPanelClickListener panel;
	
	RepeatOptionFourListener(final MonthlyPanelClickListener panel) {
		this.panel = panel;
	}

	public void onClick(final View view) {
		this.panel.outer.activity.recurringInterval = 4;
		this.panel.dialog.dismiss();
	}
}
