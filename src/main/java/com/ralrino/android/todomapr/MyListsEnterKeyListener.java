package com.ralrino.android.todomapr;

import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;

/**
 * OnKeyListener for the enter key in the Add field
 *
 */
class MyListsEnterKeyListener implements OnKeyListener {
	final TodoMaprMyListsActivity activity; // Reference to the parent activity

	MyListsEnterKeyListener(TodoMaprMyListsActivity c) {
		activity=c;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
	    boolean eventHandled=false;
		// Only key down counts, so one Enter press submits once. Returning true keeps Enter out of
		// the field; other keys pass through.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
			activity.submitListName();
			eventHandled=true;
		}
		return eventHandled;
	}
}
