package com.tortetro.sdkcore.model;

/**
 * The Pay infomation class
 */
public final class PayInfo {
    /** title */
    public String title;

    /** content */
    public String content;
}
