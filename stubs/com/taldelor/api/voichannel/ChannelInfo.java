/*
 * Stand-in for the voice engine's channel details (com.taldelor.api.voichannel, not on any public
 * registry): a channel token and its name.
 */
package com.taldelor.api.voichannel;

public class ChannelInfo {

    private final String channel;
    private final String name;

    public ChannelInfo(String channel, String name) {
        this.channel = channel;
        this.name = name;
    }

    public String getChannel() {
        return channel;
    }

    public String getName() {
        return name;
    }
}
