package com.tencent.gamehelper;

import com.tencent.tinker.loader.app.TinkerApplication;

/**
 * The manifest's Application. As the hot-patch loader's application does, it names its delegate by
 * class: the loader creates MainApplication when the base context is attached and forwards the
 * Application lifecycle to it.
 */
public class GameHelperApplication extends TinkerApplication {

    public GameHelperApplication() {
        // 7: the loader's "enable all" flags (dex, native libraries and resources).
        super(7, "com.tencent.gamehelper.MainApplication");
    }
}
