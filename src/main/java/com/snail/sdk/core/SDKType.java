/*
 * Lists the five flavours a build can run as; Const.curSDKType holds the current one.
 */
package com.snail.sdk.core;

/**
 * The flavour of the pay SDK: it chooses the fragment classes and the resource-name variants.
 */
public enum SDKType {
	GAME, OBOX, STORE, NETWORK, HAND
}
