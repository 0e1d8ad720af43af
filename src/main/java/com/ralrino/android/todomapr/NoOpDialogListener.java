/*
 * Dialog click handler for a choice that needs no action; onClick ignores both the dialog and the
 * button pressed.
 */
package com.ralrino.android.todomapr;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {
  final TodoMaprCalendarActivity activity;
  
  NoOpDialogListener(TodoMaprCalendarActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Do nothing
  }
}
