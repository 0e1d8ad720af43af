/*
 * Sub-option reached after the monthly choice: stores recurrenceType 4 through the
 * PrimaryOption3Listener that created it, then closes its dialog.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class SecondarySub4Listener implements View.OnClickListener {
	private final PrimaryOption3Listener parent;
		
	SecondarySub4Listener(PrimaryOption3Listener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(View v) {
		parent.parent.activity.recurrenceType = 4;
		parent.dialog.dismiss();
	}
	
}
