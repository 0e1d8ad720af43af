/*
 * Turns Enter in the attached view into a lookup through performLookup; returning true on key-down
 * consumes it, while every other event returns false for normal handling.
 */
package com.ralrino.android.todomapr;

import android.view.KeyEvent;
import android.view.View;

class EnterSubmitKeyListener implements android.view.View.OnKeyListener {
	
	TodoMaprNewActivity activity;
	
	EnterSubmitKeyListener(TodoMaprNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
            activity.performLookup();
            return true;
		}
			return false;
	}
	
}
