/*
 * Bare FrameLayout base with a protected constructor, adding no behaviour of its own.
 */
package com.tencent.gamehelper.ui.smoba.share;

import android.content.Context;
import android.widget.FrameLayout;

public class ShareTopView extends FrameLayout {

    /**
     * Only subclasses can call this.
     */
    protected ShareTopView(Context context){
        super(context);
    }

}
