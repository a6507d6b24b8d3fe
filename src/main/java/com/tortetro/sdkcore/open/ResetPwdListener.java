/*
 * Single-method callback receiving the integer result code of a password reset.
 */
package com.tortetro.sdkcore.open;

/**
 * Answer of the password reset requests (0 = ok).
 */
public interface ResetPwdListener {
    void result(int code);
}
