package com.ralrino.android.todomapr;

import android.view.View;

class DismissAndRefreshListener implements View.OnClickListener {
  final TodoMaprCalendarActivity activity;
  
  DismissAndRefreshListener(TodoMaprCalendarActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View arg0) {
    // Dismiss the dialog, then show the tip dialog again.
    activity.tipDialog.dismiss();
    // Dismissing first keeps two tip dialogs from stacking.
    activity.showTipDialog();
  }
}
