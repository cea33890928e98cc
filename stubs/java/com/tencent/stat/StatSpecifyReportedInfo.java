// Stand-in for MTA's StatSpecifyReportedInfo (usage statistics service): the app key and channel
// sent with an event.
package com.tencent.stat;

public class StatSpecifyReportedInfo {
    private String appKey;
    private String installChannel;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setInstallChannel(String installChannel) {
        this.installChannel = installChannel;
    }

    @Override
    public String toString() {
        return "appKey=" + appKey + ", channel=" + installChannel;
    }
}
