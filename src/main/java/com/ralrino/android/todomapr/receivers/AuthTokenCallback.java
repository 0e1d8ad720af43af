/*
 * Receives the result of the account manager's token request: a returned token is passed to the
 * receiver's access resource and the sync then runs, while any exception goes to the receiver's
 * error handler.
 */
package com.ralrino.android.todomapr.receivers;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;

class AuthTokenCallback implements AccountManagerCallback<Bundle> {

    final TodoMaprGoogleTasksSyncReceiver receiver;

    AuthTokenCallback(TodoMaprGoogleTasksSyncReceiver receiver) {
      this.receiver = receiver;
    }

    public void run(AccountManagerFuture<Bundle> future) {
      try {
        Bundle bundle = future.getResult();
        // A bundle without an "authtoken" entry ends here, and no sync runs.
        if (bundle.containsKey("authtoken")) {
          receiver.accessResource.a(bundle.getString("authtoken"));
          receiver.syncTasks();
        }
      } catch (Exception e) {
        receiver.handleSyncError(e);
      }
    }
  }
