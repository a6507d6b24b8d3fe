/*
 * Builds the request in its constructor from the purchase's order id, SKU, developer payload and
 * purchase time, with the time sent as decimal text. It also sends serverId from the cyrorel
 * DataCache, which must be set before construction.
 */
package com.cyrorel.yandex;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.HttpSession;

import org.onepf.oms.appstore.googleUtils.Purchase;

/** Saves a store purchase on the recharge server; answer: {"code", "message"}, code 1 saved. */
class YandexPlaySaveSession extends HttpSession<String> {

	YandexPlaySaveSession(Purchase purchase) {
		setUrl("http://imprest.example/yandex/purchase/save");
		addParam("orderId", purchase.getOrderId());
		addParam("sku", purchase.getSku());
		addParam("payload", purchase.getDeveloperPayload());
		addParam("purchaseTime", String.valueOf(purchase.getPurchaseTime()));
		addParam("serverId", DataCache.getInstance().serverId);
	}
}
