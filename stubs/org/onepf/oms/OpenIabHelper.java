/*
 * Stand-in for OpenIAB's org.onepf.oms.OpenIabHelper (the open in-app billing library; not on Maven
 * Central). It stands for a store that is set up but where nothing is bought: every purchase answers
 * "user canceled". Only a test's own call to answerPaid(true) makes the next purchase answer paid;
 * a paid purchase stays in the inventory until it is consumed. Answers come at once, on the caller's thread.
 */
package org.onepf.oms;

import android.app.Activity;
import android.content.Context;

import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class OpenIabHelper {

	public static final String NAME_YANDEX = "com.yandex.store";

	private static final Map<String, Purchase> owned = new ConcurrentHashMap<String, Purchase>();
	private static final AtomicInteger serial = new AtomicInteger(1000);
	private static boolean paid;

	public OpenIabHelper(Context context, Map<String, String> storeKeys) {
	}

	/** For tests only: whether the next purchase answers paid. */
	public static void answerPaid(boolean value) {
		paid = value;
	}

	public void startSetup(IabHelper.OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	/**
	 * Answers at once on the caller's thread, whereas OpenIAB queries the store on a worker thread
	 * and reports back later.
	 */
	public void queryInventoryAsync(IabHelper.QueryInventoryFinishedListener listener) {
		Inventory inventory = new Inventory();
		for (Purchase purchase : owned.values()) {
			inventory.addPurchase(purchase);
		}
		listener.onQueryInventoryFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
	}

	/**
	 * Opens no store screen and ignores act and requestCode; OpenIAB delivers this result through
	 * handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, IabHelper.OnIabPurchaseFinishedListener listener, String extraData) {
		if (!paid) {
			listener.onIabPurchaseFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
			return;
		}
		paid = false;
		Purchase purchase = new Purchase("YS-" + serial.incrementAndGet(), sku, extraData, System.currentTimeMillis());
		owned.put(sku, purchase);
		listener.onIabPurchaseFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
	}

	public void consumeAsync(Purchase purchase, IabHelper.OnConsumeFinishedListener listener) {
		boolean consumed = owned.remove(purchase.getSku(), purchase);
		listener.onConsumeFinished(purchase, consumed ? new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
				: new IabResult(IabHelper.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned"));
	}

	public void dispose() {
	}
}
