/*
 * Sub-option shown after the daily choice: stores recurrenceType 2 through the
 * PrimaryOption1Listener that created it, then closes that listener's dialog.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class PrimarySub2Listener implements View.OnClickListener {
	private final PrimaryOption1Listener parent;
		
	PrimarySub2Listener(PrimaryOption1Listener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(View v) {
		parent.parent.activity.recurrenceType = 2;
		parent.dialog.dismiss();
	}
	
}
