// Stand-in for the X52 game support jar's X52LogicHelper (game engine support). Plain: there is
// no game engine to set up or to hand a crash dump to; the dump path is only logged.
package com.qqx52.supportjar;

import android.app.Application;
import android.util.Log;

public class X52LogicHelper {
    private static final X52LogicHelper instance = new X52LogicHelper();

    public static void initX5APP(Application application) {
    }

    public static X52LogicHelper ins() {
        return instance;
    }

    public void onAppDump(String dumpPath) {
        Log.i("X52LogicHelper", "app dump " + dumpPath);
    }
}
