// Stands in for the Google API client's account helper: Google accounts through Android's
// AccountManager (field a). a() lists them, a(name) finds one by name, b(token) invalidates a token.
package com.google.api.client.googleapis.extensions.android2.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class GoogleAccountManager {

	private static final String ACCOUNT_TYPE = "com.google";

	public final AccountManager a;

	public GoogleAccountManager(Context context) {
		a = AccountManager.get(context);
	}

	public Account[] a() {
		return a.getAccountsByType(ACCOUNT_TYPE);
	}

	public Account a(String accountName) {
		if (accountName != null) {
			for (Account account : a()) {
				if (accountName.equals(account.name)) {
					return account;
				}
			}
		}
		return null;
	}

	public void b(String authToken) {
		a.invalidateAuthToken(ACCOUNT_TYPE, authToken);
	}
}
