package com.ralrino.android.todomapr.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ralrino.android.todomapr.TodoMaprTaskDetails;

/**
 * Row tap in My Tasks: opens the task's details screen.
 */
class TaskClickListener implements View.OnClickListener {
  final TaskCursorAdapter adapter;
  final long rowId;
  final Context context;

  TaskClickListener(TaskCursorAdapter adapt, long id, Context cntxt) {
	adapter = adapt;
	rowId = id;
	context = cntxt;
  }

  @Override
  public void onClick(View v) {
	Intent in = new Intent(context, TodoMaprTaskDetails.class);
	// Put as a long extra, so the details screen must read it back as a long.
	in.putExtra("rowId", rowId);
	context.startActivity(in);
  }
}
