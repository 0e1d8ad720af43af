package com.ralrino.android.todomapr;

import android.view.View;
import android.widget.Toast;

class RestoreClickListener implements View.OnClickListener {
  final TodoMaprBackup activity;
  
  RestoreClickListener(TodoMaprBackup activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v) {
    // The backup is read from external storage, so nothing starts without it.
    if (activity.isExternalStorageMounted()) {
      if (activity.analyticsEnabled)
        com.a.a.e.a("BackupRestore - Restore - Success");
      
      RestoreTask restoreTask = new RestoreTask(activity);
      // The empty array matches the String[] cast in doInBackground.
      restoreTask.execute(new String[0]);
    } else {
      Toast.makeText(activity, activity.getResources().getString(R.string.ExtStorageNotAvail),
          Toast.LENGTH_SHORT).show();
      if (activity.analyticsEnabled)
        com.a.a.e.a("BackupRestore - Restore - Failed");
    }
  }
}
