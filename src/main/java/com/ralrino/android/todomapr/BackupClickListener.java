package com.ralrino.android.todomapr;

import android.view.View;
import android.widget.Toast;

class BackupClickListener implements View.OnClickListener {
  final TodoMaprBackup activity;
  
  BackupClickListener(TodoMaprBackup activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v) {
    // Backup is written to external storage, so nothing starts without it.
    if (activity.isExternalStorageMounted()) {
      if (activity.analyticsEnabled)
        com.a.a.e.a("BackupRestore - Backup - BackupRestore");

      BackupTask backupTask = new BackupTask(activity);
      // The empty array matches the String[] cast in doInBackground.
      backupTask.execute(new String[0]);
    } else {
      Toast.makeText(activity, activity.getResources().getString(R.string.ExtStorageNotAvail),
          Toast.LENGTH_SHORT).show();
      if (activity.analyticsEnabled)
        com.a.a.e.a("BackupRestore - Backup - Failed");
    }
  }
}
