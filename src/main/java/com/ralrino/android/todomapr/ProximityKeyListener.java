package com.ralrino.android.todomapr;

import android.view.KeyEvent;
import android.view.View;

/**
 * Adds the typed item on Enter on the proximity screen. Returning true consumes the key-down,
 * while key-up and other keys pass through.
 */
class ProximityKeyListener implements View.OnKeyListener {

	ProximityKeyListener(TodoMaprTaskDetailsProximity proximityAct) {
        // constructor

		proximity = proximityAct;
    }

	final TodoMaprTaskDetailsProximity proximity;
	
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // If the event is a key-down event on the "enter" button
        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
            (keyCode == KeyEvent.KEYCODE_ENTER)) {
          // Perform action on key press
        	proximity.addTypedItem();

          return true;
        }
        return false;
}

};
