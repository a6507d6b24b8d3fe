package com.snail.statistics.util;

import com.snail.sdk.core.util.SnailUtil;

/**
 * The device helpers that the statistics read (app version, provider, SIM serial, IMEI, phone
 * number, MAC): the SDK core's SnailUtil under the name the statistics use.
 */
public class SnailStaticsUtil extends SnailUtil {
}
