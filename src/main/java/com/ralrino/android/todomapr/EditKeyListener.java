/*
 * Turns an Enter key press in the proximity screen's input into a call to addItemFromInput.
 */
package com.ralrino.android.todomapr;

import android.view.KeyEvent;
import android.view.View;

class EditKeyListener implements View.OnKeyListener {
	private final TodoMaprEditProximityActivity activity;
	
	EditKeyListener(TodoMaprEditProximityActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean consumed = false;
		// If the event is a key-down event on the "enter" button
		if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
				(keyCode == KeyEvent.KEYCODE_ENTER)) {   

			activity.addItemFromInput();

			consumed = true;
		}
		
		// Enter key-up and every other key return false, so the view's default key handling still
		// runs for them.
		return consumed;
	}
}
