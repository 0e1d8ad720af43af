/*
 * Handles the tag dialog's all-tasks button. It passes false, the entered tag, the row id and the
 * database to AppSettings.updateTodoAlarmState, then clears the tag field, reloads the tag
 * suggestions and closes the dialog.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class SaveAllTasksListener implements View.OnClickListener {
    final SaveTaskClickListener parent;
    final DeleteTagDialog dialog;
    
    SaveAllTasksListener (SaveTaskClickListener parent, DeleteTagDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The tag is read here, before the field is cleared on the next line.
        AppSettings.updateTodoAlarmState(false, parent.activity.tagsEdit.getText().toString(), parent.activity.rowId, parent.activity.database);
        parent.activity.tagsEdit.setText(""); //$NON-NLS-1$
        parent.activity.loadTagSuggestions();
        dialog.dismiss();
    }
}
