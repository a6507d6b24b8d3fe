/*
 * Holds the endpoint address for the user voucher list request.
 */
package com.tortetro.mobilesdk.util;

public interface VoucherListApiConstants {
	String URL = "http://api.app.example/store/platform/sdk/user/voucher/list/v2";
}
