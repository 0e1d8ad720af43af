/*
 * Dismisses owner.dialog, the popup most recently created by DateMapOverlay.onTap for a tapped
 * marker.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class DateDismissClickListenerAlt implements View.OnClickListener {
	final DateMapOverlay owner;
	
	DateDismissClickListenerAlt(DateMapOverlay parent) {
		this.owner = parent;
	}

	@Override
	public void onClick(View v) {
		owner.dialog.dismiss();
	}
	
}
