/*
 * Sub-option reached after the monthly choice: stores recurrenceType 3 through the
 * PrimaryOption3Listener that created it, then closes its dialog.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class SecondarySub3Listener implements View.OnClickListener {
	private final PrimaryOption3Listener parent;
		
	SecondarySub3Listener(PrimaryOption3Listener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(View v) {
		parent.parent.activity.recurrenceType = 3;
		parent.dialog.dismiss();
	}
	
}
