/*
 * Holds the integer result codes passed through the SDK's callbacks, where zero means success and
 * every failure is non-zero. The codes fall into bands: -1 to -20 for platform, account, messaging
 * and registration failures, the -1000 range for a null parameter or a needed login, the -2000
 * range for payment outcomes, and a single positive 1008 for an expired session. Callers compare a
 * raw result against these constants, as SnailMiscCallbackListener does with
 * SNAIL_COM_PLATFORM_SUCCESS before it runs its post-login steps.
 */
package com.tortetro.mobilesdk;

/**
 * Holds constants only and nothing here changes at run time. Values must stay distinct, because a
 * callback receives just the bare int and has no other way to tell two outcomes apart.
 */
public class SnailErrorCode {

    /**
     * success
     */
    public static final int SNAIL_COM_PLATFORM_SUCCESS = 0;

    /**
     * platform not initialized.
     */
    public static final int SNAIL_COM_PLATFORM_ERROR_UNINIT = -1;

    /**
     * operation canceled by user
     */
    public static final int SNAIL_COM_PLATFORM_ERROR_CANCEL = -2;

    /**
     * unknown error
     */
    public static final int SNAIL_COM_PLATFORM_ERROR_UNKNOW = -3;

    /**
     * sending short message failed
     */
    public static final int SNAIL_COM_PLATFORM_ERROR_SEND_SMS_FAILED = -4;

    /**
     * can not retrive user's uuid
     */
    public static final int SNAIL_COM_PLATFORM_ERROR_UUID = -5;

    /**
     * send request failed
     */
    public static final int SNAIL_COM_PLATFORM_ERROR_SEND_STATE = -6;

    /**
     * server responded error(s)
     */
    public static final int SNAIL_COM_PLATFORM_ERROR_SERVER_RES_ERROR = -7;

    /**
     * operation failed
     */
    public static final int SNAIL_COM_PLATFORM_ERROR_OPERATION_FAILED = -8;

    /**
     * no network connection available
     */
    public static final int SNAIL_COM_PLATFORM_ERROR_NETWORK_ERROR = -9;

    /**
     * one key register failed
     */
    public static final int SNAIL_COM_PLATFORM_ERROR_ONE_KEY_REGISTER_FAILED = -10;

    /**
     * login failed
     */
    public static final int SNAIL_COM_PLATFORM_ERROR_LOGIN_FAIL = -11;

    /**
     * user account is in froze state
     */
    public static final int SNAIL_COM_PLATFORM_ERROR_ACCOUNT_FROZEN = -12;

    /**
     * user account is in locked state
     */
    public static final int SNAIL_COM_PLATFORM_ERROR_ACCOUNT_LOCKED = -13;

    /**
     * incorrect password
     */
    public static final int SNAIL_COM_PLATFORM_ERROR_PASSWORD_INCORRECT = -14;

    /**
     * short message waiting time out
     */
    public static final int SNAIL_COM_PLATFORM_ERROR_SEND_SMS_TIMEOUT = -15;

    /**
     * can not connect to server
     */
    public static final int SNAIL_COM_PLATFORM_ERROR_CONNECT_TO_SERVER_FAILED = -16;

    /**
     * verification failed
     */
    public static final int SNAIL_COM_PLATFORM_ERROR_VERIFY_FAILED = -17;

    /**
     * register failed
     */
    public static final int SNAIL_COM_PLATFORM_ERROR_REGISTER_FAILED = -18;

    /**
     * Sits between REGISTER_FAILED (-18) and UNABLE_ONE_KEY_REGISTER (-20), which keeps the -1 to
     * -20 run contiguous. It has no doc text, so its meaning rests on the name alone.
     */
    public static final int SNAIL_COM_PLATFORM_ERROR_AIDUUD_NOTMATCH = -19;
    /**
     * unable one key register
     */
    public static final int SNAIL_COM_PLATFORM_ERROR_UNABLE_ONE_KEY_REGISTER = -20;
    /**
     * param is null
     */
    public static final int SNAIL_COM_PLATFORM_ERROR_PARAM_IS_NULL = -1000;
    /**
     * need to login
     */
    public static final int SNAIL_COM_PLATFORM_ERROR_NEED_LOGIN = -1001;
    /**
     * pay cancel
     */
    public static final int SNAIL_COM_PLATFORM_ERROR_PAY_CANCEL = -2002;
    /**
     * pay request submitted
     */
    public static final int SNAIL_COM_PLATFORM_ERROR_PAY_REQUEST_SUBMITTED = -2003;
    /**
     * pay closed
     */
    public static final int SNAIL_COM_PLATFORM_ERROR_PAY_CLOSED = -2004;
    /**
     * pay failure
     */
    public static final int SNAIL_COM_PLATFORM_ERROR_PAY_FAILURE = -2005;
    /**
     * other pay error
     */
    public static final int SNAIL_COM_PLATFORM_ERROR_OTHER_PAY = -2006;

    /**
     * session out of date
     */
    public static final int SNAIL_COM_PLATFORM_ERROR_SESSION_OUTOFDATE = 1008;
}
