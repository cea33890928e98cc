// Stand-in for the TVK bullet-comment protocol's HostConfig (video SDK): where a request goes.
package com.tencent.qqlive.mediaplayer.bullet.protocol;

public class HostConfig {

    public static class HostInfo {
        public String host;
        public String port;
        /** 1: host is a name to resolve first. */
        public int mode;
    }
}
