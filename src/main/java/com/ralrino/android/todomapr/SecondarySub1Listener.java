/*
 * Sub-option reached after the monthly choice: stores recurrenceType 1 through the
 * PrimaryOption3Listener that created it, then closes its dialog.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class SecondarySub1Listener implements View.OnClickListener {
	private final PrimaryOption3Listener parent;
		
	SecondarySub1Listener(PrimaryOption3Listener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(View v) {
		parent.parent.activity.recurrenceType = 1;
		parent.dialog.dismiss();
	}
}
