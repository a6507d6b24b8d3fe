package com.tortetro.sdkcore.open;

/**
 * The other name of ChannelType: the same constants, compared against the same SdkConfig.ENVIRONMENT.
 */
public interface SdkType extends ChannelType {
}
