// Stand-in for the X52 game support jar's PX52GameActivity (game engine screen). Plain: there is
// no game engine; it is an empty screen of the app.
package com.qqx52.supportjar.proxy;

import com.tencent.gamehelper.BaseActivity;

public class PX52GameActivity extends BaseActivity {
}
