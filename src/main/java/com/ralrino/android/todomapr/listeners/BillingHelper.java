package com.ralrino.android.todomapr.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the in-app billing helper: there is no app store here, so billing always answers
 * unpaid. Setup reports billing unavailable, a purchase finishes unsuccessfully with nothing
 * bought, and no purchase result is ever consumed, so nothing is unlocked.
 */
public class BillingHelper {
	private boolean debugLogging;

	public BillingHelper(Context context, String base64PublicKey) {
	}

	public void setDebugLogging(boolean enable) {
		debugLogging = enable;
	}

	/** Starts the setup; the listener hears that billing is unavailable. */
	public void setCheckListener(BillingListener listener) {
		listener.onSetupFinished(new BillingResult(BillingResult.BILLING_UNAVAILABLE,
				"Billing service unavailable on device."));
	}

	/** Starts no purchase; the listener hears that it failed. */
	public void launchPurchase(Activity activity, String sku, int requestCode, PurchaseListener listener,
			String payload) {
		if (debugLogging) {
			Log.d("BillingHelper", "Purchase of " + sku + " not available");
		}
		listener.onPurchaseFinished(new BillingResult(BillingResult.ERROR, "Purchase not available."), null);
	}

	/** No purchase screen is ever started, so no result is this helper's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}
