/*
 * Stand-in for Google Play billing's IabHelper: setup succeeds, the inventory is empty and every
 * purchase answers unpaid. Only a test's own call to setNextPurchasePaid() makes the next purchase
 * paid; it then hands the listener a Purchase of the SKU with a new order id.
 */
package com.velsavia.billingUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class IabHelper {
	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static boolean nextPurchasePaid = false;
	private static int orderCount = 0;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	public static synchronized void setNextPurchasePaid() {
		nextPurchasePaid = true;
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(RESULT_OK, "Setup successful."));
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(RESULT_OK, "Inventory refresh successful."), new Inventory());
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		Purchase purchase = null;
		synchronized (IabHelper.class) {
			if (nextPurchasePaid) {
				nextPurchasePaid = false;
				purchase = new Purchase(sku, "order." + (++orderCount));
			}
		}
		if (purchase == null) {
			listener.onIabPurchaseFinished(new IabResult(RESULT_USER_CANCELED, "(not paid)"), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(RESULT_OK, "Success"), purchase);
		}
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		listener.onConsumeFinished(purchase, new IabResult(RESULT_OK, "Successful consume of sku " + purchase.getSku()));
	}

	/* No purchase screen is started, so no result belongs to the helper. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}
