package com.tortetro.sdkcore.open;

/**
 * This class is used for defining the error code
 */
public final class PlatformErrorCodes {
    /** 返回成功*/
    private static int SNAIL_COM_PLATFORM_SUCCESS = 0;
    /** 使用相关接口之前没有调用init进行初始化*/
    private static int SNAIL_COM_PLATFORM_ERROR_UNINIT = -1;
    /** 用户主动取消该操作*/
    private static int SNAIL_COM_PLATFORM_ERROR_CANCEL = -2;
    /** 未知异常*/
    private static int SNAIL_COM_PLATFORM_ERROR_UNKNOW = -3;
    /** 发送短信失败*/
    private static int SNAIL_COM_PLATFORM_ERROR_SEND_SMS_FAILED = -4;
    /** 生成UUID的时候失败*/
    private static int SNAIL_COM_PLATFORM_ERROR_UUID = -5;
    /** 发送状态错误*/
    private static int SNAIL_COM_PLATFORM_ERROR_SEND_STATE = -6;
    /** 服务器返回异常*/
    private static int SNAIL_COM_PLATFORM_ERROR_SERVER_RES_ERROR = -7;
    /** 操作失败*/
    private static int SNAIL_COM_PLATFORM_ERROR_OPERATION_FAILED = -8;
    /** 网络问题*/
    private static int SNAIL_COM_PLATFORM_ERROR_NETWORK_ERROR = -9;
    /** 一键注册失败*/
    private static int SNAIL_COM_PLATFORM_ERROR_ONE_KEY_REGISTER_FAILED = -10;
    /**登陆失败*/
    private static int SNAIL_COM_PLATFORM_ERROR_LOGIN_FAIL = -11;
    
    /** 用户账号被冻结*/
    private static int SNAIL_COM_PLATFORM_ERROR_ACCOUNT_FROZEN = -12;
    /** 用户账号被锁定*/
    private static int SNAIL_COM_PLATFORM_ERROR_ACCOUNT_LOCKED = -13;
    /** 密码错误*/
    private static int SNAIL_COM_PLATFORM_ERROR_PASSWORD_INCORRECT = -14;
    /** 发送短信超时*/
    private static int SNAIL_COM_PLATFORM_ERROR_SEND_SMS_TIMEOUT = -15;
    /** 连接服务器失败*/
    private static int SNAIL_COM_PLATFORM_ERROR_CONNECT_TO_SERVER_FAILED = -16;
    /** 验证失败*/
    private static int SNAIL_COM_PLATFORM_ERROR_VERIFY_FAILED = -17;
    /** 注册失败*/
    private static int SNAIL_COM_PLATFORM_ERROR_REGISTER_FAILED = -18;
    /** aidUud不匹配*/
    private static int SNAIL_COM_PLATFORM_ERROR_AIDUUD_NOTMATCH = -19;
    /** 无法进行一键注册*/
    private static int SNAIL_COM_PLATFORM_ERROR_UNABLE_ONE_KEY_REGISTER = -20;
    /** 不支持*/
    private static int ERROR_UNSUPPORTED = -21;
    /** WEB服务器返回异常*/
    private static int ERROR_SERVER_GENERIC = -5000;
    /** 参数为空*/
    private static int SNAIL_COM_PLATFORM_ERROR_PARAM_IS_NULL = -1000;
    /** 需要登录*/
    private static int SNAIL_COM_PLATFORM_ERROR_NEED_LOGIN = -1001;
    
    /** session过期错误码*/
    private static int SNAIL_COM_PLATFORM_ERROR_SESSION_OUTOFDATE = 1008;
    
    /** 正在其他支付方式交易中，请稍后*/
    private static int SNAIL_COM_PLATFORM_ERROR_OTHER_PAY = -2006;
    /** 所选支付方式关闭*/
    private static int SNAIL_COM_PLATFORM_ERROR_PAY_CLOSED = -2004;
    /** 支付失败*/
    private static int SNAIL_COM_PLATFORM_ERROR_PAY_FAILURE = -2005;
    /** 支付请求提交成功，正在处理*/
    private static int SNAIL_COM_PLATFORM_ERROR_PAY_REQUEST_SUBMITTED = -2003;
    /** 用户取消*/
    private static int SNAIL_COM_PLATFORM_ERROR_PAY_CANCEL = -2002;
}
