/*
 * For the all-tasks button of the tag delete dialog, passes false, the entered tag, the task row
 * id and the database to AppSettings.updateTodoAlarmState, then clears the tag field, repopulates
 * the tag adapter and closes the dialog.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class TagsDeleteAllTasksListener implements View.OnClickListener {
	private DeleteTagDialog dialog;
	private TagsDeleteClickListener parent;
	TagsDeleteAllTasksListener(TagsDeleteClickListener parent, DeleteTagDialog dialog) {
		this.parent = parent;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		AppSettings.updateTodoAlarmState(false,
				parent.activity.tagsInput.getText().toString(),
				parent.activity.rowId,
				parent.activity.database
				);
		
		// The tag text is read above before it is cleared here; swapping the order would pass an
		// empty tag.
		parent.activity.tagsInput.setText("");

		parent.activity.populateTagAdapter();
		
		this.dialog.dismiss();
	}
}
