/*
 * Integer constants 1 to 5 naming SDK flavours; SdkConfig.ENVIRONMENT holds one.
 */
package com.tortetro.sdkcore.open;

/**
 * The flavours of the SDK, the values of SdkConfig.ENVIRONMENT.
 */
public interface ChannelType {
    int GAME = 1;

    int STORE = 2;

    int OBOX = 3;

    int HAND = 4;

    int O2O = 5;
}
