/*
 * Dismisses owner.dialog, the popup that MarkerOverlay most recently created for a tapped marker.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class OptimalDismissClickListenerAlt implements View.OnClickListener {
	final MarkerOverlay owner;
	
	OptimalDismissClickListenerAlt(MarkerOverlay parent) {
		this.owner = parent;
	}

	@Override
	public void onClick(View v) {
		owner.dialog.dismiss();
	}
	
}
