/*
 * Maps the msgcode of a failed mobile-card payment to a message for the player. A code not in the
 * map gives null from get, so callers need their own text for it.
 */
package com.snail.billing.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Texts of the card server's msgcode for a mobile-card payment that did not go through ("200" means
 * paid).
 */
public class MobileCardConst {

	/**
	 * Public and changeable, so any code can add or replace messages.
	 */
	public static final Map<String, String> ErrorMap = new HashMap<String, String>();
	static {
		ErrorMap.put("201", "卡号或密码错误");
		ErrorMap.put("202", "卡内余额不足");
		ErrorMap.put("203", "该卡已被使用");
	}
}
