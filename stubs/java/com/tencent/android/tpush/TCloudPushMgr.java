// Stand-in for the Tencent Cloud push manager (push service). Plain: there is no push server, so
// register and unregister send nothing.
package com.tencent.android.tpush;

public class TCloudPushMgr {
    private static final TCloudPushMgr instance = new TCloudPushMgr();

    public static TCloudPushMgr getInstance() {
        return instance;
    }

    public void regAndLoginTCloudPush() {
    }

    public void unRegTCloudPush() {
    }
}
