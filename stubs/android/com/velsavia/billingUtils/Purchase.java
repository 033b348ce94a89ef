/* Stand-in for Google Play billing's Purchase: a paid purchase of one SKU with its order id. */
package com.velsavia.billingUtils;

public class Purchase {
	private final String sku;
	private final String orderId;

	Purchase(String sku, String orderId) {
		this.sku = sku;
		this.orderId = orderId;
	}

	public String getSku() {
		return sku;
	}

	public String getOrderId() {
		return orderId;
	}
}
