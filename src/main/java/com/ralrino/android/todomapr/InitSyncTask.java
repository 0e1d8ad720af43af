package com.ralrino.android.todomapr;

import android.os.AsyncTask;

import java.util.logging.Logger;

/**
 * Starts a Google Tasks sync from the settings screen: builds the tasks service, then asks for an
 * auth token; AccountAuthCallback runs the sync once the token arrives.
 */
class InitSyncTask extends AsyncTask<String, Void, Void> {

	final PreferencesActivity activity;

	InitSyncTask(PreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(String... params) {
		activity.tasksService = com.google.api.a.a.a_2
				.a(activity.transport, new com.google.api.client.d.a.a())
				.b("ToDoMapr/1.0")
				.b(activity.accessResource)
				.g();
		Logger.getLogger("com.google.api.client").setLevel(PreferencesActivity.logLevel);
		activity.refreshAccessToken(false);
		return null;
	}
}
