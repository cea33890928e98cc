package com.tencent.gamehelper.ui.chat.pkg;

import android.app.Dialog;
import android.content.Context;

import com.tencent.gamehelper.dnf.R;

/**
 * The spinner shown while a red packet request runs.
 */
public class PkgLoadingDialog extends Dialog {

    public PkgLoadingDialog(Context context) {
        super(context, R.style.pkg_loading_dialog);
        setContentView(R.layout.pkg_loading_dialog);
    }
}
