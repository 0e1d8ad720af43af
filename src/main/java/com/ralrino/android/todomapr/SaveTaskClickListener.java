/*
 * Handles the tag save button. If the typed tag already exists in the database, it opens a
 * DeleteTagDialog with three buttons: apply to this task, apply to all tasks, or dismiss.
 * Otherwise it just clears the tag field.
 */
package com.ralrino.android.todomapr;

import android.view.View;
import android.widget.Button;

class SaveTaskClickListener implements View.OnClickListener {
    final TodoMaprNewActivity activity;
    
    SaveTaskClickListener(TodoMaprNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // An empty field skips the database lookup and falls through to clearing the field.
        if (!(activity.tagsEdit.getText().toString().equals("")) //$NON-NLS-1$
                && activity.database.hasTag(activity.tagsEdit.getText().toString())) {
            final DeleteTagDialog dialog = new DeleteTagDialog(activity);

            final Button btnThisTask = (Button) dialog.findViewById(R.id.btnThisTask);
            final Button btnAllTasks = (Button) dialog.findViewById(R.id.btnAllTasks);
            final Button btnDismiss = (Button) dialog.findViewById(R.id.btnDismiss);
            
            // Each listener gets this object and the dialog, so it can reach the activity and
            // dismiss the dialog itself.
            btnThisTask.setOnClickListener(new SaveThisTaskListener(this, dialog));
            btnAllTasks.setOnClickListener(new SaveAllTasksListener(this, dialog));

            btnDismiss.setOnClickListener(new DismissSaveDialogListener(
                    this, dialog));

            dialog.show();
        } else {
            activity.tagsEdit.setText(""); //$NON-NLS-1$
        }
    }
}
