package com.ralrino.android.todomapr.listeners;

/**
 * A completed purchase: the product id (SKU) bought.
 */
public class PurchaseInfo {
	private final String sku;

	public PurchaseInfo(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
