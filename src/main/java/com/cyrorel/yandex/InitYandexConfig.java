/*
 * Keeps one OpenIabHelper and one inventory listener in static fields. initYandexConfig stores
 * both, startPurchase later uses them, and ClearnYandexConfig drops them. So initYandexConfig must
 * run before startPurchase, and after ClearnYandexConfig startPurchase returns false until the
 * next initYandexConfig.
 */
package com.cyrorel.yandex;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;

/**
 * The Yandex store set-up that the sign-in page and the play page share: the store helper, made
 * with the store's key by the page that handles the purchase, and that page's inventory listener,
 * which takes the purchase on once YandexPlayPage has set the store up.
 */
public class InitYandexConfig {

	private static final String YANDEX_PUBLIC_KEY = "YANDEX_PUBLIC_KEY_PLACEHOLDER";

	private static OpenIabHelper helper;

	private static IabHelper.QueryInventoryFinishedListener inventoryListener;

	static OpenIabHelper initYandexConfig(Context context, IabHelper.QueryInventoryFinishedListener listener) {
		Map<String, String> storeKeys = new HashMap<String, String>();
		storeKeys.put(OpenIabHelper.NAME_YANDEX, YANDEX_PUBLIC_KEY);
		helper = new OpenIabHelper(context, storeKeys);
		inventoryListener = listener;
		return helper;
	}

	/** Sets the store up and queries its inventory; a set-up that fails reaches the listener as a failed query. False with no set-up made. */
	static boolean startPurchase() {
		// Copied to locals, so a ClearnYandexConfig call during set-up cannot null them inside the
		// callback.
		final OpenIabHelper setupHelper = helper;
		final IabHelper.QueryInventoryFinishedListener listener = inventoryListener;
		if (setupHelper == null || listener == null) {
			return false;
		}
		setupHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

			@Override
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess()) {
					setupHelper.queryInventoryAsync(listener);
				} else {
					// A failed set-up goes to the same listener with a null inventory, so that
					// listener handles both failure paths.
					listener.onQueryInventoryFinished(result, null);
				}
			}
		});
		// True means set-up was started, not that it succeeded; the outcome arrives only through
		// the listener.
		return true;
	}

	public static void ClearnYandexConfig() {
		helper = null;
		inventoryListener = null;
	}
}
