// Stand-in for XG push's XGPro switch (push service keep-alive). Plain: nothing to switch on.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPro {

    public static void enableXGPro(Context context, boolean enable) {
    }
}
