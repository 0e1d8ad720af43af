package com.ralrino.android.todomapr;

import android.view.View;

/**
 * Forwards the click to the details screen's addTypedItem and keeps no state of its own.
 */
class ProximityActionClickListener implements android.view.View.OnClickListener {
	final TodoMaprTaskDetailsProximity proximity;

	ProximityActionClickListener(final TodoMaprTaskDetailsProximity proximity){
		this.proximity = proximity;
	}

    @Override
    public void onClick(View view) {
        proximity.addTypedItem();
	}
}
