/*
 * Dialog subclass whose only constructor, which is protected, passes a null context.
 */
package com.tencent.gamehelper.utils;

import android.app.Dialog;

public class ProgressDialogUtil extends Dialog {

    protected ProgressDialogUtil(){
        super(null);
    }

}
