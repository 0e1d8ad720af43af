package com.ralrino.android.todomapr.adapter;

import android.view.ContextMenu;
import android.view.View;

/**
 * Row long-press in My Tasks. The items are added by the activity, which is registered for the
 * list's context menu and is called next with the list's menu info, so nothing is added here.
 */
class TaskContextMenuListener implements View.OnCreateContextMenuListener {
  final TaskCursorAdapter adapter;

  TaskContextMenuListener(TaskCursorAdapter adapt) {
	adapter = adapt;
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
  }
}
