/*
 * Key listener that calls the activity's performLookup when Enter is pressed.
 */
package com.ralrino.android.todomapr;

import android.view.KeyEvent;
import android.view.View;

class SaveOnEnterKeyListener implements View.OnKeyListener {
	
	final TodoMaprNewProximityActivity activity;
	
	SaveOnEnterKeyListener(TodoMaprNewProximityActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // If the event is a key-down event on the "enter" button
        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
            (keyCode == KeyEvent.KEYCODE_ENTER)) {
          activity.performLookup();
          return true;
        }
        return false;
    }
};
