/*
 * Handles the tag dialog's this-task button. It passes true, the entered tag, the row id and the
 * database to AppSettings.updateTodoAlarmState, then clears the tag field, reloads the tag
 * suggestions and closes the dialog.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class SaveThisTaskListener implements View.OnClickListener {
    final SaveTaskClickListener parent;
    final DeleteTagDialog dialog;
    
    SaveThisTaskListener (SaveTaskClickListener parent, DeleteTagDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The tag is read here, before the field is cleared on the next line.
        AppSettings.updateTodoAlarmState(true, parent.activity.tagsEdit.getText().toString(), parent.activity.rowId, parent.activity.database);
        parent.activity.tagsEdit.setText(""); //$NON-NLS-1$
        parent.activity.loadTagSuggestions();
        dialog.dismiss();
    }
}
