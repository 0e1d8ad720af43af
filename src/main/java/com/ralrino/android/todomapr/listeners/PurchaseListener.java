package com.ralrino.android.todomapr.listeners;

/**
 * Told when a purchase flow has finished; info is null when nothing was bought.
 */
public interface PurchaseListener {
	void onPurchaseFinished(BillingResult result, PurchaseInfo info);
}
