/*
 * Monthly interval option 6: stores 6 in the activity's recurringInterval through the panel's
 * shared reference, then closes the dialog.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class RepeatOptionSixListener implements View.OnClickListener {

	private final MonthlyPanelClickListener panel;
	
	RepeatOptionSixListener(final MonthlyPanelClickListener panel) {
		this.panel = panel;
	}

	public void onClick(final View view) {
		this.panel.outer.activity.recurringInterval = 6;
		this.panel.dialog.dismiss();
	}
}
