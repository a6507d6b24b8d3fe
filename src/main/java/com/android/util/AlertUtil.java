package com.android.util;

/**
 * Message dialogs of the billing screens: the same dialogs as the pay SDK's AlertUtil.
 */
public class AlertUtil extends com.snail.sdk.core.util.AlertUtil {
}
