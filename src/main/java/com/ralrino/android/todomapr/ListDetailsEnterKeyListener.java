package com.ralrino.android.todomapr;

import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;

/**
 * OnKeyListener for the enter key in the Add field
 *
 */
class ListDetailsEnterKeyListener implements OnKeyListener {
    final TodoMaprListDetails details; // Reference to the parent activity

    ListDetailsEnterKeyListener(TodoMaprListDetails c) {
	details=c;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
	boolean eventHandled=false;
	// Only key down counts, so one Enter press adds one item. Returning true keeps Enter out of
	// the field; other keys pass through.
	if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
	    details.addItem();
	    eventHandled=true;
	}
	return eventHandled;
    }
}
