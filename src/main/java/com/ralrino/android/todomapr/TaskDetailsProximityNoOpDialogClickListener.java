/*
 * A dialog button handler that does nothing, so any closing is left to the dialog itself.
 */
package com.ralrino.android.todomapr;

import android.content.DialogInterface;

class TaskDetailsProximityNoOpDialogClickListener implements DialogInterface.OnClickListener {
    final TodoMaprTaskDetailsProximity proximity;

    TaskDetailsProximityNoOpDialogClickListener(final TodoMaprTaskDetailsProximity proximity){
        this.proximity = proximity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        //perform no operation
    }
}
