package com.ralrino.android.todomapr.listeners;

/**
 * Told when the billing setup has finished.
 */
public interface BillingListener {
	void onSetupFinished(BillingResult result);
}
