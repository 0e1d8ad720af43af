/*
 * Sub-option reached after the monthly choice: stores recurrenceType 6 through the
 * PrimaryOption3Listener that created it, then closes its dialog.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class SecondarySub6Listener implements View.OnClickListener {
	private final PrimaryOption3Listener parent;
		
	SecondarySub6Listener(PrimaryOption3Listener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(View v) {
		parent.parent.activity.recurrenceType = 6;
		parent.dialog.dismiss();
	}
	
}
