/*
 * Map keys naming the name and phone-number fields of a list item.
 */
package com.tortetro.mobilesdk.util;

/**
 * 列表项字段KEY.
 */
public interface ItemKeys {
	String itemNameKey = "item_name";
	String itemPhoneNumKey = "item_phonenum";
}
