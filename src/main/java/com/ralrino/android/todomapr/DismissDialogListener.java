/*
 * Click handler that only dismisses the calendar activity's tip dialog and refreshes nothing.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class DismissDialogListener implements View.OnClickListener {
  final TodoMaprCalendarActivity activity;
  
  DismissDialogListener(TodoMaprCalendarActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View arg0) {
    activity.tipDialog.dismiss();
  }
}
