package com.tortetro.sdkcore.open;

/**
 * The UI transaction callback interface
 */
public interface BindCallbackListener {
    /** start to bind */
    int BIND_PENDING = 2;

    /** bind failed code */
    int BIND_FAILED = 3;
    
    /** bind success code */
    int SUCCESS = 4;
    
    /**
     * These codes share the same int space as 2, 3 and 4, so all values must stay distinct.
     */
    int BIND_TIMEOUT = 7;
    
    int ERROR = 8;
    
    int BIND_RETRY = 9;

    /**
     * Callback method. Other party may implement and care about
     * the different response code. Depends on the method callback.
     * @param code Response code.
     */
    void onResult(int code);
    
    /**
     * Same codes as onResult(int), plus a description text.
     */
    void onResult(int code, String desc);
}
