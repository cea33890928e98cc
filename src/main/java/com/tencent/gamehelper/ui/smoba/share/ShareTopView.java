package com.tencent.gamehelper.ui.smoba.share;

import android.widget.FrameLayout;

public class ShareTopView extends FrameLayout {

    /**
     * Only subclasses can call this; it passes a null Context to FrameLayout.
     */
    protected ShareTopView(){
        super(null);
    }

}
