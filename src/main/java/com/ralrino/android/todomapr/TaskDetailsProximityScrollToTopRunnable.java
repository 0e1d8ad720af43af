package com.ralrino.android.todomapr;

import android.widget.ScrollView;

/**
 * Scrolls the task details ScrollView back to its top when run.
 */
class TaskDetailsProximityScrollToTopRunnable implements Runnable {
    final TodoMaprTaskDetailsProximity proximity;

    TaskDetailsProximityScrollToTopRunnable(final TodoMaprTaskDetailsProximity proximity){
        this.proximity = proximity;
    }

    @Override
    public void run() {
        //scroll back to the top of the task details
        proximity.scrollView.fullScroll(ScrollView.FOCUS_UP);
    }
}
