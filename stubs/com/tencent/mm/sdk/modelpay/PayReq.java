/*
 * Stand-in for the WeChat SDK's payment request com.tencent.mm.sdk.modelpay.PayReq (old package layout).
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

	public String appId, partnerId, prepayId, nonceStr, timeStamp, packageValue, sign;

	@Override
	public int getType() {
		return 5;
	}
}
