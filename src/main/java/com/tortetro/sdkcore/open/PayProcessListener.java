package com.tortetro.sdkcore.open;

/**
 * Hears the end of the pay process (ProcessListenerHolder.finishPayProcess).
 */
public interface PayProcessListener {
    /**
     * @param code 0 on success, otherwise the error code
     */
    void finishPayProcess(int code);
}
