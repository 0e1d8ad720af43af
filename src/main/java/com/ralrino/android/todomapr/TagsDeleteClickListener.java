/*
 * On a tag delete click, either clears the tag field or opens a DeleteTagDialog whose this-task,
 * all-tasks and dismiss buttons get their own listeners. Those listeners get this object as parent
 * so they can reach the activity.
 */
package com.ralrino.android.todomapr;

import android.view.View;
import android.widget.Button;

class TagsDeleteClickListener implements View.OnClickListener {
	
	/**
	 * Package-visible so the three dialog button listeners can reach the activity's tag field,
	 * rowId and database.
	 */
	final TodoMaprEditActivity activity;
	
	TagsDeleteClickListener(TodoMaprEditActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// An empty field or a tag the database does not know only clears the field, and no dialog
		// opens.
		if (activity.tagsInput.getText().toString().equals("") || !activity.database.hasTag(activity.tagsInput.getText().toString())) {
			activity.tagsInput.setText("");	
		} else {
			DeleteTagDialog dialog = new DeleteTagDialog(activity);

			// These lookups need DeleteTagDialog's content to hold all three ids; a missing one
			// gives null and fails at setOnClickListener.
			Button btnThisTask = (Button) dialog.findViewById(R.id.btnThisTask);
			Button btnAllTasks = (Button) dialog.findViewById(R.id.btnAllTasks);
			Button btnDismiss = (Button) dialog.findViewById(R.id.btnDismiss);
			btnThisTask.setOnClickListener(new TagsDeleteThisTaskListener(this, dialog));
			btnAllTasks.setOnClickListener(new TagsDeleteAllTasksListener(this, dialog));
			btnDismiss.setOnClickListener(new TagsDeleteDismissListener(this, dialog));

			dialog.show();
				
		}
	}
}
