/*
 * Sub-option shown after the daily choice: stores recurrenceType 3 through the
 * PrimaryOption1Listener that created it, then closes that listener's dialog.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class PrimarySub3Listener implements View.OnClickListener {
	private final PrimaryOption1Listener parent;
		
	PrimarySub3Listener(PrimaryOption1Listener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(View v) {
		parent.parent.activity.recurrenceType = 3;
		parent.dialog.dismiss();
	}
	
}
