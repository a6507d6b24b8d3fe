package com.tortetro.sdkcore.util;

/**
 * The name the contact and purchase code log under; the same log as Logger.
 */
public class Logger2 extends Logger {
}
