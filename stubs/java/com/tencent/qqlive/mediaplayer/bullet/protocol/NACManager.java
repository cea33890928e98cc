// Stand-in for the TVK bullet-comment protocol's NACManager (video SDK network access control):
// the access point to use when the bullet host's name does not resolve, and the record of how
// requests went. Plain: this build has no list of access points, so the host it gives is empty
// and such a request fails; results are only counted.
package com.tencent.qqlive.mediaplayer.bullet.protocol;

public class NACManager {
    private static final NACManager INSTANCE = new NACManager();
    private int successes;
    private int failures;

    public static NACManager getInstance() {
        return INSTANCE;
    }

    public synchronized HostConfig.HostInfo getHostInfo() {
        return new HostConfig.HostInfo();
    }

    public synchronized void reportResult(long startTime, boolean success) {
        if (success) {
            successes++;
        } else {
            failures++;
        }
    }
}
