/*
 * Volley request wrapping one DBModel: the model fixes the method, url and headers, and however
 * the exchange ends, the same model object goes to the subclass, through deliverResponse on
 * success or onFail otherwise, so the caller can store or drop it.
 */
package com.snail.statistics.util;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.snail.statistics.model.DBModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends one statistics event: the model's url, as GET or POST per its flag, with the model's user
 * agent. HTTP 200 delivers the model to deliverResponse; anything else to onFail.
 */
public abstract class DBModelRequest extends Request<DBModel> {

	/** What a url may hold as written; anything else (spaces, "|" of extend_data, CJK) is escaped. */
	private static final String URL_CHARS = ":/?#[]@!$&'()*+,;=%";

	private final DBModel model;

	public DBModelRequest(DBModel model) {
		super(model.getReqMethod() ? Method.GET : Method.POST,
				Uri.encode(model.getUrl(), URL_CHARS), null);
		this.model = model;
		// every event is sent; none is answered from Volley's cache
		setShouldCache(false);
	}

	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		if (!TextUtils.isEmpty(model.getUserAgent())) {
			headers.put("User-Agent", model.getUserAgent());
		}
		return headers;
	}

	@Override
	protected Response<DBModel> parseNetworkResponse(NetworkResponse response) {
		// Only exactly 200 counts; a 204 reaching this point still becomes an error and ends in
		// onFail.
		if (response.statusCode == 200) {
			return Response.success(model, null);
		}
		return Response.error(new VolleyError("fail"));
	}

	@Override
	public void deliverError(VolleyError error) {
		// Replaces Volley's error-listener dispatch, since none was given to super; every failure,
		// whether parsed or from the network, reaches onFail.
		onFail(model);
	}

	protected abstract void onFail(DBModel response);
}
