package com.ralrino.android.todomapr;

import android.view.View;
import android.widget.AdapterView;

/**
 * Mirrors a spinner choice into the activity's reminderSelection as the zero-based position of the
 * selected entry.
 */
class ReminderSelectedListener implements AdapterView.OnItemSelectedListener {
	private final TodoMaprEditActivity activity;
	
	ReminderSelectedListener(TodoMaprEditActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View child, int position,
			long id) {
		activity.reminderSelection = position;
	}

	/**
	 * With nothing selected, the previous reminderSelection stays in place.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Do nothing
	}
}
