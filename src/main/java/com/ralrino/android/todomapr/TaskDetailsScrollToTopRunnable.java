/*
 * Runnable that scrolls the details screen's scroll view to its top with
 * fullScroll(View.FOCUS_UP), so it can be posted to run later.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class TaskDetailsScrollToTopRunnable implements Runnable {

	TaskDetailsScrollToTopRunnable(TodoMaprTaskDetails detailsAct) {
        // constructor

		details = detailsAct;
    }

	final TodoMaprTaskDetails details;
	
	public void run() {
           	  details.scrollView.fullScroll(View.FOCUS_UP);
        }
}
