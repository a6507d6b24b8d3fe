/*
 * Callback that receives a login outcome as one of the CODE_ constants, plus a separate sdkCode
 * value.
 */
package com.tortetro.mobilesdk.entry;

public interface SnailLoginListener {
    public static final int CODE_NONE = -1;//初始值
    public static final int CODE_SUCCESS = 0;//成功
    public static final int CODE_FAILURE = 1;//失败
    public static final int CODE_CANCEL = 2;//取消
    public static final int CODE_ERROR = 3;//错误

    void result(int code, int sdkCode);

}
