/*
 * Sub-option shown after the daily choice: stores recurrenceType 4 through the
 * PrimaryOption1Listener that created it, then closes that listener's dialog.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class PrimarySub4Listener implements View.OnClickListener {
	private final PrimaryOption1Listener parent;
		
	PrimarySub4Listener(PrimaryOption1Listener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(View v) {
		parent.parent.activity.recurrenceType = 4;
		parent.dialog.dismiss();
	}
	
}
