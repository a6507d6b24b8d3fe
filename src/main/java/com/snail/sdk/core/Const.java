/*
 * Holds the SDK flavour in a static field, which is null until something assigns it.
 */
package com.snail.sdk.core;

public class Const {

	/** 当前SDK类型 */
	public static SDKType curSDKType;
}
