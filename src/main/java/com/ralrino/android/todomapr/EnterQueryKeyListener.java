/*
 * Turns Enter in the attached view into a call to addListItem; only the key-down event acts, so
 * one press adds one item, and any other event returns false to pass through.
 */
package com.ralrino.android.todomapr;

import android.view.KeyEvent;
import android.view.View;

class EnterQueryKeyListener implements android.view.View.OnKeyListener {
	
	TodoMaprNewActivity activity;
	
	EnterQueryKeyListener(TodoMaprNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
            activity.addListItem();
            return true;
		}
			return false;
	}

}
