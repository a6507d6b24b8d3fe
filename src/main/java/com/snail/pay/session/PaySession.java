/*
 * Base of every pay request. It builds the URL from a host in DataCache.importParams, puts in the
 * common fields that each subclass extends through super.getParams, and decodes answers as UTF-8.
 * The cached ImportParams is read each time a URL or the parameters are built, so later changes to
 * it reach only requests built afterwards.
 */
package com.snail.pay.session;

import com.loopj.android.http.RequestParams;
import com.snail.pay.entry.ImportParams;
import com.snail.pay.util.DataCache;
import com.snail.sdk.core.entry.BaseEntry;
import com.snail.sdk.core.http.BaseSession;
import com.snail.sdk.core.listener.OnFinishListener;

/**
 * A request to one of the pay hosts of DataCache.importParams. Every request carries the caller's
 * account, game and access; subclasses add their own fields.
 */
public abstract class PaySession<T extends BaseEntry> extends BaseSession<T> {

	protected PaySession(OnFinishListener<T> listener) {
		super(listener);
	}

	protected static String url(String host, String path) {
		// Joins scheme, host and path with nothing in between, so the path must start with "/" and
		// the host must not carry a scheme.
		return "http://" + host + path;
	}

	protected static ImportParams importParams() {
		return DataCache.getInstance().importParams;
	}

	@Override
	public RequestParams getParams() {
		ImportParams importParams = importParams();
		RequestParams params = new RequestParams();
		params.put("account", importParams.account);
		params.put("gameId", importParams.gameId);
		params.put("accessid", importParams.accessid);
		params.put("accesstype", importParams.accesstype);
		params.put("sdkType", String.valueOf(importParams.sdkType));
		// extraChecking is sent only when isExtra is true, whatever its value is.
		if (importParams.isExtra) {
			params.put("extraChecking", importParams.extraChecking);
		}
		return params;
	}

	protected static String text(byte[] response) throws Exception {
		// The charset-name form of the String constructor throws a checked exception, which is why
		// text declares Exception.
		return new String(response, "UTF-8");
	}
}
