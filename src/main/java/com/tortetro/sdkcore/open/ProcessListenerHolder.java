package com.tortetro.sdkcore.open;

/**
 * a class to hold process listener object reference
 */
public final class ProcessListenerHolder {
    /** Login process listener object reference */
    private static LoginProcessListener loginListener;    
    
    /** Pay process listener object reference */
    private static PayProcessListener payListener;    
    /**
     * set login process listener instance
     * @param listener login process listener instance
     */
    public static void setLoginListener(LoginProcessListener listener) {
        // A single static slot: a new listener replaces the old one, and null makes
        // finishLoginProcess a no-op. The stored listener stays reachable until it is replaced.
        ProcessListenerHolder.loginListener = listener;
    }
    
    /**
     * call the finish process method to notify the SDK Client result
     * @param code The client result code
     */
    public static void finishLoginProcess(int code) {
        // With no listener set, the result code is silently dropped.
        if (null != loginListener) {
            loginListener.finishLoginProcess(code);
        }
    }

    /**
     * set pay process listener instance
     * @param listener pay process listener instance
     */
    public static void setPayListener(PayProcessListener listener) {
        // Same single-slot rule as the login listener. Null disables pay notifications.
        ProcessListenerHolder.payListener = listener;
    }
    
    /**
     * call the finish process method to notify the SDK Client result
     * @param code The client result code
     */
    public static void finishPayProcess(int code) {
        // With no listener set, the result code is silently dropped.
        if (null != payListener) {
            payListener.finishPayProcess(code);
        }
    }
}
