/*
 * Scrolls the edit activity's scroll view to the top when run; this must happen on the UI thread.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class ScrollToTopRunnable implements Runnable {

    private final TodoMaprEditActivity activity;
    
    ScrollToTopRunnable(final TodoMaprEditActivity activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.scrollView.fullScroll(View.FOCUS_UP);
    }

}
