package com.ralrino.android.todomapr.listeners;

/**
 * Told which purchase the user owns; purchase is null when none.
 */
public interface InventoryListener {
	void onInventoryReceived(BillingResult result, PurchaseInfo purchase);
}
