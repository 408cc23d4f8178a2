/*
 * Stand-in for Walle's ChannelInfo, which no registry here serves: the channel written into an apk.
 */
package com.meituan.android.walle;

public final class ChannelInfo {
    private final String channel;

    ChannelInfo(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }
}
