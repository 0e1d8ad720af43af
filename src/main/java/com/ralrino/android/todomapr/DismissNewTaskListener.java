/*
 * A click handler for a new-task dialog button that runs no code of its own when pressed.
 */
package com.ralrino.android.todomapr;

import android.content.DialogInterface;

class DismissNewTaskListener implements DialogInterface.OnClickListener {
    final TodoMaprNewActivity activity;
    
    DismissNewTaskListener(TodoMaprNewActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {}

}
