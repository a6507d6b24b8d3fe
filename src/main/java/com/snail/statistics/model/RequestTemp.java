/*
 * Holds a pending event's url, addressId and channelId as given; addressId has no getter, so only
 * url and channelId are read back.
 */
package com.snail.statistics.model;

/**
 * An event that waits in SnailStatistics.lists until the address lookup has answered.
 */
public class RequestTemp {

	private String url;
	private String addressId;
	private String channelId;

	public RequestTemp(String url, String addressId, String channelId) {
		this.url = url;
		this.addressId = addressId;
		this.channelId = channelId;
	}

	public String getUrl() {
		return url;
	}

	public String getChannelId() {
		return channelId;
	}
}
