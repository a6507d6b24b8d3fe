package com.tortetro.sdkcore.open;

/**
 * Hears the end of the login process (ProcessListenerHolder.finishLoginProcess).
 */
public interface LoginProcessListener {
    /**
     * @param code 0 on success, otherwise the error code
     */
    void finishLoginProcess(int code);
}
