/*
 * Handles the billing inventory reply: a failed query is logged and ignored, and otherwise
 * Dashboard.adsRemoved is set when the reported purchase is the remove-ads item. The flag is only
 * ever set to true here.
 */
package com.ralrino.android.todomapr;

import android.util.Log;

import com.ralrino.android.todomapr.listeners.BillingResult;
import com.ralrino.android.todomapr.listeners.InventoryListener;
import com.ralrino.android.todomapr.listeners.PurchaseInfo;

/**
 * Sets Dashboard's in-memory "ads removed" flag when the remove-ads purchase is owned.
 */
class InventoryReceivedListener implements InventoryListener {
	final Dashboard dashboard;

	InventoryReceivedListener(Dashboard dashboard) {
		this.dashboard = dashboard;
	}

	@Override
	public void onInventoryReceived(BillingResult result, PurchaseInfo purchase) {
		// Returning before the purchase is read means a failed query leaves the flag as it was.
		if (result.isFailure()) {
			Log.v("tag", "Failed to query inventory: " + result);
			return;
		}
		// A null purchase, or a purchase of any other item, changes nothing.
		if (purchase != null && purchase.getSku().equals("todomapr.removeads")) {
			dashboard.adsRemoved = true;
		}
	}
}
