/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPIEventHandler. The pay side implements it
 * with the newer modelbase types, the share side with the older openapi types; each handler overrides the
 * pair it knows (the stand-in delivers no events).
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Here every handler method has an empty default; in the WeChat SDK onReq and onResp are abstract.
 */
public interface IWXAPIEventHandler {

	default void onReq(BaseReq req) {
	}

	default void onResp(BaseResp resp) {
	}

	default void onReq(com.tencent.mm.sdk.openapi.BaseReq req) {
	}

	default void onResp(com.tencent.mm.sdk.openapi.BaseResp resp) {
	}
}
