/*
 * Holds a channel name, an update URL and a list of version strings; channelName has a setter but
 * no getter, so it is read back only through toString.
 */
package com.rentetor.bridge.bean;

import java.util.List;

public class ChannelVersion {
    private String channelName;
    private String updataUrl;
    private List<String> channelVersion;

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getUpdataUrl() {
        return updataUrl;
    }

    public void setUpdataUrl(String updataUrl) {
        this.updataUrl = updataUrl;
    }

    public List<String> getChannelVersion() {
        return channelVersion;
    }

    public void setChannelVersion(List<String> channelVersion) {
        this.channelVersion = channelVersion;
    }

    @Override
    public String toString() {
        // Null fields print as null and the list uses its own toString, e.g. channelVersion=[a,
        // b].
        return "ChannelVersion{channelName='" + channelName + "', updataUrl='" + updataUrl
                + "', channelVersion=" + channelVersion + "}";
    }
}
