// Stand-in for Bugly Beta (update and hot-patch service). Plain: there is no patch server, so
// hooking the hot-patch delegate up to it does nothing.
package com.tencent.bugly.beta;

import com.tencent.tinker.loader.app.DefaultApplicationLike;

public class Beta {

    public static void installTinker(DefaultApplicationLike applicationLike) {
    }
}
