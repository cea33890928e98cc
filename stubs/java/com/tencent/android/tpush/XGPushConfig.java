// Stand-in for XG push's XGPushConfig (push service settings). Plain: nothing to configure.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

    public static void setInstallChannel(Context context, String channel) {
    }
}
