package com.ralrino.android.todomapr;

import android.view.KeyEvent;
import android.view.View;

/**
 * Adds the typed item on Enter. Returning true consumes the key-down, while key-up and other keys
 * pass through.
 */
class TaskDetailsKeyListener implements View.OnKeyListener {

	TaskDetailsKeyListener(TodoMaprTaskDetails detailsAct) {
        // constructor

		details = detailsAct;
    }

	final TodoMaprTaskDetails details;
	
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // If the event is a key-down event on the "enter" button
        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
            (keyCode == KeyEvent.KEYCODE_ENTER)) {
          // Perform action on key press
        	details.addEnteredItem();

          return true;
        } else return false;
}

};
