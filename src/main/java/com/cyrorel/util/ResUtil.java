package com.cyrorel.util;

/**
 * Resource lookups by name for the cyrorel pages: the pay SDK's ResUtil, whose context the engines
 * (com.cyrorel.os.MyEngine among them) keep in SnailEngine.
 */
public class ResUtil extends com.snail.sdk.core.util.ResUtil {
}
