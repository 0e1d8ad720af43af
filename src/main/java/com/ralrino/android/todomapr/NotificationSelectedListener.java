/*
 * Mirrors a spinner choice into the activity's notificationType as the zero-based position of the
 * selected entry.
 */
package com.ralrino.android.todomapr;

import android.view.View;
import android.widget.AdapterView;

class NotificationSelectedListener implements AdapterView.OnItemSelectedListener {
	private final TodoMaprEditActivity activity;
	
	NotificationSelectedListener(TodoMaprEditActivity activity) {
		this.activity = activity;
	}
	
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View child, int position,
			long id) {
		activity.notificationType = position;
	}

	/**
	 * With nothing selected, the previous notificationType stays in place.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Do nothing
	}
}
