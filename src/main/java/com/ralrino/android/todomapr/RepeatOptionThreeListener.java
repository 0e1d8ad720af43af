/*
 * Monthly interval option 3: stores 3 in the activity's recurringInterval through the panel's
 * shared reference, then closes the dialog.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class RepeatOptionThreeListener implements View.OnClickListener {
	
	private final MonthlyPanelClickListener panel;
	
	RepeatOptionThreeListener(final MonthlyPanelClickListener panel) {
		this.panel = panel;
	}

	public void onClick(final View view) {
		this.panel.outer.activity.recurringInterval = 3;
		this.panel.dialog.dismiss();
	}
}
