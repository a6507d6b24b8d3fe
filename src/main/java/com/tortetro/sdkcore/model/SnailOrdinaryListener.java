/*
 * Callback taking one int result code; HttpUtil.post passes 0 or -16.
 */
package com.tortetro.sdkcore.model;

/**
 * Hears the result code of a server request (0 = ok).
 */
public interface SnailOrdinaryListener {
    void result(int code);
}
