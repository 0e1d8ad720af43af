package com.ralrino.android.todomapr;

import android.widget.ScrollView;

/**
 * Scrolls the task details ScrollView back to its top when run.
 */
class ScrollToTopRunnable3 implements Runnable {
    final TodoMaprTaskDetailsProximity proximity;

    ScrollToTopRunnable3(final TodoMaprTaskDetailsProximity proximity){
        this.proximity = proximity;
    }

    @Override
    public void run() {
        //scroll back to the top of the task details
        proximity.scrollView.fullScroll(ScrollView.FOCUS_UP);
    }
}
