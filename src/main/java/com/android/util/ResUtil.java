package com.android.util;

/**
 * Resource lookups by name for the billing screens: the same lookups as the pay SDK's ResUtil, whose
 * context MyEngine hands on to SnailEngine.
 */
public class ResUtil extends com.snail.sdk.core.util.ResUtil {
}
