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

public class BackupTask extends AsyncTask {
  final TodoMaprBackup activity;
  private final ProgressDialog progressDialog;

  protected BackupTask(TodoMaprBackup activity) {
    super();
    this.activity = activity;
    this.progressDialog = new ProgressDialog(activity);
  }
  
  @Override
  protected Object doInBackground(Object[] arg0) {
    return backup((String[]) arg0);
  }
  
  @Override
  protected void onPostExecute(Object andResult) {
    showResult((Boolean) andResult);
  }
  
  @Override
  protected void onPreExecute() {
    progressDialog.setMessage(activity.getResources().getString(R.string.BackingUpDB));
    progressDialog.show();
  }
  
  /**
   * Returns false only when creating or copying the file throws IOException. An earlier backup is
   * overwritten, since createNewFile leaves an existing file in place and FileOutputStream
   * truncates it before the copy.
   */
  protected Boolean backup(String... args) {
    File db = activity.getDatabasePath("tasks.db");
    File backDir = new File(Environment.getExternalStorageDirectory(), "todoMapr/backup");
    boolean result = true;
    if (!backDir.exists()) {
      backDir.mkdirs();
    }
    File backup = new File(backDir, db.getName());
    try {
      backup.createNewFile();
      copyFile(db, backup);
    } catch (IOException e) {
      result = false;
    }
    return result;
  }
  
  protected void showResult(Boolean result) {
    if (progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    if (result) {
      Toast.makeText(activity, activity.getResources().getString(R.string.BackupSuccessful),
          Toast.LENGTH_SHORT).show();
    } else {
      Toast.makeText(activity, activity.getResources().getString(R.string.BackupFailed),
          Toast.LENGTH_SHORT).show();
    }
  }
  
  void copyFile(File src, File dst) throws IOException {
    FileChannel inChannel = new FileInputStream(src).getChannel();
    FileChannel outChannel = null;
    try {
      outChannel = new FileOutputStream(dst).getChannel();
      // Transfers the whole source, from position 0 to its current size, into the destination
      // channel.
      inChannel.transferTo(0, inChannel.size(), outChannel);
    } finally {
      if (inChannel != null)
        inChannel.close();
      if (outChannel != null)
        outChannel.close();
    }
  }
}
