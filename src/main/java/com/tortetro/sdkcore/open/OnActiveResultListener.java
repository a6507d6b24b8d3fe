/*
 * Callback with one method for each outcome of the activation check.
 */
package com.tortetro.sdkcore.open;

/**
 * Answer of the activation check (SdkServerUtil.getActiveState).
 */
public interface OnActiveResultListener {
    /** the account must be activated first; the page is GameConfig.getActivationUrl() */
    void needActive();

    /**
     * The account needs no activation.
     */
    void unwantedActive();
}
