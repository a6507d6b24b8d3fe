/*
 * Endpoint and phone number parameter name for the SMS request.
 */
package com.tortetro.mobilesdk.util;

public interface SmsApiConstants {
	String URL = "http://api.app.example/store/platform/center/phone/sms";

	String PHONE_NUM = "nPhoneNum";
}
