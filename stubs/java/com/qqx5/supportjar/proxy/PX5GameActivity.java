// Stand-in for the X5 game support jar's PX5GameActivity (game engine screen). Plain: there is no
// game engine; it is an empty screen of the app, which BaseActivity marks as launched while open.
package com.qqx5.supportjar.proxy;

import com.tencent.gamehelper.BaseActivity;

public class PX5GameActivity extends BaseActivity {
}
