package com.ralrino.android.todomapr;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

class RestoreTask extends AsyncTask {
  final TodoMaprBackup activity;
  private final ProgressDialog progressDialog;

  RestoreTask(TodoMaprBackup activity) {
    super();
    this.activity = activity;
    this.progressDialog = new ProgressDialog(activity);
  }
  
  @Override
  protected Object doInBackground(Object[] arg0) {
    return restore((String[]) arg0);
  }
  
  @Override
  protected void onPostExecute(Object andResult) {
    showResult((Boolean) andResult);
  }
  
  @Override
  protected void onPreExecute() {
    progressDialog.setMessage(activity.getResources().getString(R.string.RestoringDB));
    progressDialog.show();
  }
  
  /**
   * Returns false without copying when the database directory does not exist yet. It also returns
   * false when the copy throws IOException, as FileInputStream does when no backup file is there.
   */
  protected Boolean restore(String... args) {
    File backup = new File(Environment.getExternalStorageDirectory()
        + "/todoMapr/backup/tasks.db");
    File toDir = activity.getDatabasePath("tasks.db").getParentFile();
    boolean result = true;
    if (!toDir.exists()) {
      result = false;
    } else {
      File db = new File(toDir, backup.getName());
      try {
        copyFile(backup, db);
      } catch (IOException e) {
        result = false;
      }
    }
    return result;
  }
  
  protected void showResult(Boolean result) {
    if (progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    if (result) {
      Toast.makeText(activity, activity.getResources().getString(R.string.RestoreSuccessful),
          Toast.LENGTH_SHORT).show();
    } else {
      Toast.makeText(activity, activity.getResources().getString(R.string.RestoreFailed),
          Toast.LENGTH_SHORT).show();
    }
  }
  
  void copyFile(File src, File dst) throws IOException {
    FileChannel inChannel = new FileInputStream(src).getChannel();
    FileChannel outChannel = null;
    try {
      outChannel = new FileOutputStream(dst).getChannel();
      // Moves the full source length, starting at position 0, into the destination, which
      // FileOutputStream has already truncated.
      inChannel.transferTo(0, inChannel.size(), outChannel);
    } finally {
      if (inChannel != null)
        inChannel.close();
      if (outChannel != null)
        outChannel.close();
    }
  }
}
