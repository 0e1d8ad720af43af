/*
 * Key listener that adds the typed item to the activity's list when Enter is pressed.
 */
package com.ralrino.android.todomapr;

import android.view.KeyEvent;
import android.view.View;

class DoneOnEnterKeyListener implements View.OnKeyListener {

	final TodoMaprNewProximityActivity activity;
	
	DoneOnEnterKeyListener(TodoMaprNewProximityActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // If the event is a key-down event on the "enter" button
        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
            (keyCode == KeyEvent.KEYCODE_ENTER)) {
          activity.addTypedItem();
          return true;
        }
        return false;
    }
};
