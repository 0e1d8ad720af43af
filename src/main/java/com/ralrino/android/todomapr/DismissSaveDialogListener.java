/*
 * Closes the tag dialog opened by SaveTaskClickListener without calling updateTodoAlarmState or
 * clearing the tag field.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class DismissSaveDialogListener implements View.OnClickListener {
    final SaveTaskClickListener parent;
    final DeleteTagDialog dialog;
    
    DismissSaveDialogListener (SaveTaskClickListener parent, DeleteTagDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
