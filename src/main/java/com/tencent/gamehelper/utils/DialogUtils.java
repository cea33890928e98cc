/*
 * Builds an OK/Cancel AlertDialog from the caller's title and message and hands it back for the
 * caller to show.
 */
package com.tencent.gamehelper.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtils {

    /** A confirm/cancel dialog, returned unshown; the listener gets the confirm. */
    public static AlertDialog createConfirmDialog(Context context, String title, String message,
                                                  DialogInterface.OnClickListener onConfirm) {
        // Cancel gets a null listener, so it only closes the dialog and nothing is reported to the
        // caller.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onConfirm)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
