/*
 * Handles the cancel button of a delete confirmation by doing nothing, so the task stays in the
 * database and in the list.
 */
package com.ralrino.android.todomapr;

import android.content.DialogInterface;

class DeleteCancelListener implements android.content.DialogInterface.OnClickListener {
	private final TodoMaprEditActivity activity;
	
	DeleteCancelListener(TodoMaprEditActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}}
