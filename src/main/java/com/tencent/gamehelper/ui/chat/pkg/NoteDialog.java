/*
 * Confirmation dialog for a withdrawal the server limited. setData has to be called before the
 * dialog is shown: it stores the callback, exchange id, remain and max, which onCreateDialog
 * formats into the message along with the currency name. Confirming passes the dialog, exchangeId
 * and remain to the callback, and cancelling only dismisses it.
 */
package com.tencent.gamehelper.ui.chat.pkg;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.tencent.gamehelper.dnf.R;

/**
 * Asked by the server before a withdrawal (-30116): the role holds more than one withdrawal
 * takes. Confirming withdraws what may be taken.
 */
public class NoteDialog extends DialogFragment {

    public interface NoteDialogCallback {
        void onConfirm(DialogFragment dialog, long exchangeId, int number);
    }

    private NoteDialogCallback callback;
    private long exchangeId;
    private int remain;
    private String max;

    public void setData(NoteDialogCallback callback, long exchangeId, int remain, String max) {
        this.callback = callback;
        this.exchangeId = exchangeId;
        this.remain = remain;
        this.max = max;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The currency name fills two slots in the message, one after remain and one after max, so
        // it is read once here.
        String currency = CurrencyNames.getCurrencyName();
        return new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.chat2_pkg_note, remain, currency, max, currency))
                .setPositiveButton(R.string.chat2_pkg_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a callback the button still closes the dialog, as AlertDialog
                        // buttons do, but nothing is withdrawn.
                        if (callback != null) {
                            callback.onConfirm(NoteDialog.this, exchangeId, remain);
                        }
                    }
                })
                .setNegativeButton(R.string.chat2_pkg_cancel, null)
                .create();
    }
}
