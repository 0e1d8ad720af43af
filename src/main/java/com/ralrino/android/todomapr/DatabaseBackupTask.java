package com.ralrino.android.todomapr;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * This uses the raw AsyncTask type, so onPostExecute must cast the result. It works because
 * doInBackground always returns the Boolean from runBackup.
 */
public class DatabaseBackupTask extends AsyncTask {

	final TaskDatabaseHelper helper;

	protected DatabaseBackupTask(final TaskDatabaseHelper helper) {
		this.helper = helper;
	}

	@Override
	protected void onPreExecute() {
	}

	/**
	 * This runs on the UI thread after runBackup finishes. true means the copy completed; false
	 * means an IOException occurred.
	 */
	@Override
	protected void onPostExecute(final Object flag) {
		// Pass the result on to the completion handler
		this.onBackupFinished((Boolean) flag);
	}

	@Override
	protected Object doInBackground(final Object[] parameters) {
		return this.runBackup((String[]) parameters);
	}

	/**
	 * Copies the task database to the backup folder on external storage.
	 * 
	 * @param databaseNames not used.
	 * @return A flag representing the success or failure of the backup.
	 */
	protected Boolean runBackup(final String... databaseNames) {
		// Prepare the file handles
		final File currentDB = new File(Environment.getDataDirectory()
				+ "/data/com.ralrino.android.todomapr/databases/tasks.db");
		// The backup folder sits under external storage and is created on first use. If it is
		// missing, createNewFile throws IOException and the result is false.
		final File backupDirectory = new File(Environment
				.getExternalStorageDirectory(), "todoMapr/backup");
		if (!backupDirectory.exists())
			backupDirectory.mkdirs();
		// The copy keeps the source name, tasks.db. Each backup replaces the previous one because
		// FileOutputStream truncates the file.
		final File backupDB = new File(backupDirectory, currentDB.getName());

		// Copy the database
		try {
			backupDB.createNewFile();
			this.copyFile(currentDB, backupDB);
			return true;
		} catch (final IOException ex) {
			return false;
		}
	}

	/**
	 * The whole file is copied in one transferTo call, from position 0 up to the source size.
	 * Closing each channel also closes the stream it came from.
	 */
	void copyFile(final File source, final File dest) throws IOException {
		final FileInputStream fInStream = new FileInputStream(source);
		final FileOutputStream fOutStream;
		try {
			fOutStream = new FileOutputStream(dest);
		} catch (final IOException ex) {
			fInStream.close();
			throw ex;
		}
		FileChannel fIn = null;
		FileChannel fOut = null;
		try {
			fIn = fInStream.getChannel();
			fOut = fOutStream.getChannel();
			fIn.transferTo(0, fIn.size(), fOut);
		} finally {
			if (fIn != null)
				fIn.close();
			if (fOut != null)
				fOut.close();
		}
	}

	/**
	 * Hook for subclasses that need the backup result; by default it does nothing.
	 */
	protected void onBackupFinished(final Boolean flag) {
	}
}
