package com.tencent.gamehelper.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Spinner dialog with a message. It opens non-cancelable; the screens make it cancelable again
 * when they resume.
 */
public class TGTProgressDialog extends ProgressDialog {

    public TGTProgressDialog(Context context) {
        super(context);
    }

    public static TGTProgressDialog show(Context context, String message) {
        TGTProgressDialog dialog = new TGTProgressDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static TGTProgressDialog showProgress(Context context, String message) {
        return show(context, message);
    }
}
