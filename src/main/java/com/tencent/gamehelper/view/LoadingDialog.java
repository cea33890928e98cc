package com.tencent.gamehelper.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Spinner dialog that the caller builds, labels and shows itself.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setIndeterminate(true);
        setCanceledOnTouchOutside(false);
    }

    public void setLoadingText(String text) {
        setMessage(text);
    }
}
