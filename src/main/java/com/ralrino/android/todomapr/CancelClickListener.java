/*
 * A dialog button handler that does nothing, so pressing the button only closes the dialog. The
 * activity reference it stores is never read.
 */
package com.ralrino.android.todomapr;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

	@SuppressWarnings("unused")
	private final MapViewActivitySearchAlongRoute activity;

	CancelClickListener(MapViewActivitySearchAlongRoute activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
        // user cancelled 
    }

}
