/*
 * Runs the edit activity's addEnteredItem when Enter goes down in the list entry field.
 */
package com.ralrino.android.todomapr;

import android.view.KeyEvent;
import android.view.View;

class ListEntryKeyListener implements View.OnKeyListener {
	private final TodoMaprEditActivity activity;
	
	ListEntryKeyListener(TodoMaprEditActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean consumed = false;
		// If the event is a key-down event on the "enter" button
		if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
				(keyCode == KeyEvent.KEYCODE_ENTER)) {   

			activity.addEnteredItem();

			// Claiming the key-down stops the field from also acting on Enter; key-up and all
			// other keys return false and pass through.
			consumed = true;
		}
		
		return consumed;
	}	
}
