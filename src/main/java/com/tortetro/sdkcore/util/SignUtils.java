/*
 * A single static pass-through: the uuid goes to SignedRequests.toHex and that result is returned
 * unchanged.
 */
package com.tortetro.sdkcore.util;

import com.tortetro.sdkcore.aas.logic.SignedRequests;

/**
 * Encodes the payload of the registration SMS.
 */
public final class SignUtils {

	/**
	 * The uuid's bytes as uppercase hex.
	 */
	public static String encode(String uuid) {
		return SignedRequests.toHex(uuid);
	}
}
