/*
 * Abstract listener that receives an initialization-complete flag, FLAG_NORMAL (0) or
 * FLAG_FORCE_CLOSE (1).
 */
package com.tortetro.mobilesdk;

public abstract class OnInitCompleteListener {


    public static final int FLAG_NORMAL = 0;
    public static final int FLAG_FORCE_CLOSE = 1;

    /**
     * 初始化完成回调，flag为FLAG_NORMAL或FLAG_FORCE_CLOSE
     */
    public abstract void onComplete(int flag);


}
