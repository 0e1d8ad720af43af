package com.ralrino.android.todomapr;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Dialog listener to determine if a tagalarm will be for this task only or for all tasks with the tag
 *
 */
class ThisTaskClickListener implements OnClickListener {
	final EditProximitySaveListener owner;
	final DeleteTagDialog dialog;

	ThisTaskClickListener(EditProximitySaveListener c, DeleteTagDialog d) {
		owner=c;
		dialog=d;
	}

	/**
	 * "This Task" button clicked.  The taskalarm is associated only with the current task
	 */
	@Override
	public void onClick(View v) {
		// Calling updateTodoAlarmState with boolean true will associate the taskalarm with the current task only
		AppSettings.updateTodoAlarmState(true, owner.activity.tagsInput.getText().toString(), owner.activity.rowId, owner.activity.database);
		// The field is cleared only after updateTodoAlarmState has read it. Suggestions are then
		// reloaded so they show the change before the dialog closes.
		owner.activity.tagsInput.setText("");
		owner.activity.loadTagSuggestions();
		dialog.dismiss();
	}
}
