package com.tencent.gamehelper.update;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;

/**
 * Tells the user a new version is out: the update's text, a positive button (update, or install
 * when the APK is already downloaded) and a negative one (later; for a forced update the caller
 * quits the app).
 */
public class UpdatedDialog extends Dialog {

    /** onPositive and onNegative are what the buttons call; onConfirm and onCancel are their other names. */
    public interface UpdateDialogListener {
        default void onPositive() {
            onConfirm();
        }

        default void onNegative() {
            onCancel();
        }

        default void onConfirm() {
        }

        default void onCancel() {
        }
    }

    private UpdateDialogListener listener;

    public UpdatedDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.update_dialog);
        findViewById(R.id.btnPositive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPositive();
                }
            }
        });
        findViewById(R.id.btnNegative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNegative();
                }
            }
        });
    }

    public void setContent(String content) {
        ((TextView) findViewById(R.id.update_content)).setText(content);
    }

    public void setListener(UpdateDialogListener listener) {
        this.listener = listener;
    }
}
