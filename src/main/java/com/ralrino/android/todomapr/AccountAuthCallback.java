package com.ralrino.android.todomapr;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;

/**
 * Runs when the token request of the settings screen finishes. Sync starts only if the bundle
 * holds "authtoken", and any exception, including one from syncTasks, goes to handleSyncError.
 */
class AccountAuthCallback implements AccountManagerCallback<Bundle> {

	final PreferencesActivity activity;

	AccountAuthCallback(PreferencesActivity activity) {
		this.activity = activity;
	}

	public void run(AccountManagerFuture<Bundle> future) {
		try {
			Bundle bundle = future.getResult();
			if (bundle.containsKey("authtoken")) {
				activity.accessResource.a(bundle.getString("authtoken"));
				activity.syncTasks();
			}
		} catch (Exception e) {
			activity.handleSyncError(e);
		}
	}
}
