package com.ralrino.android.todomapr;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Dialog listener to determine if a tagalarm will be for this task only or for all tasks with the tag
 *
 */
class AllTasksClickListener implements OnClickListener {
	final EditProximitySaveListener owner;
	final DeleteTagDialog dialog;

	AllTasksClickListener(EditProximitySaveListener c, DeleteTagDialog d) {
		owner=c;
		dialog=d;
	}

	/**
	 * "All Tasks" button clicked.  The taskalarm is will be applied to all tasks with the tag
	 */
	@Override
	public void onClick(View v) {
		// Calling updateTodoAlarmState with boolean false will associate the taskalarm with all tasks that have the tag
		AppSettings.updateTodoAlarmState(false, owner.activity.tagsInput.getText().toString(), owner.activity.rowId, owner.activity.database);
		// The field is cleared only after the tag text has been passed to updateTodoAlarmState.
		// Suggestions are then reloaded so they show the new state.
		owner.activity.tagsInput.setText("");
		owner.activity.loadTagSuggestions();
		dialog.dismiss();
	}
}
