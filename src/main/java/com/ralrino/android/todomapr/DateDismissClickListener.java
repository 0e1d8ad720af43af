/*
 * Closes the dialog currently held in owner.dialog, which is the one DateMapOverlay.onTap built
 * last.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class DateDismissClickListener implements View.OnClickListener {
	final DateMapOverlay owner;
	
	DateDismissClickListener(DateMapOverlay parent) {
		this.owner = parent;
	}
	
	@Override
	public void onClick(View v) {
		owner.dialog.dismiss();
	}
	
}
