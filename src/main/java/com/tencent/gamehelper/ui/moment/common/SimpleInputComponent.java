package com.tencent.gamehelper.ui.moment.common;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.utils.Callback;

/**
 * A one-line text input shown at the bottom of the screen with a send button. Sending hands the
 * callback the text measured for length limits, the text as sent and its links (the input has
 * no emoji, so the links are empty), then closes the input.
 */
public class SimpleInputComponent {
    private final Dialog dialog;
    private final EditText editText;
    private Callback callback;

    public SimpleInputComponent(Context context) {
        dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setContentView(R.layout.moment_input_dialog);
        dialog.setCancelable(true);
        editText = (EditText) dialog.findViewById(R.id.moment_input_text);
        dialog.findViewById(R.id.moment_input_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();
                dialog.dismiss();
                if (callback != null) {
                    callback.callback(text, text.trim(), "");
                }
            }
        });
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public void setEditable(boolean editable) {
        editText.setEnabled(editable);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void show() {
        dialog.show();
        editText.requestFocus();
    }
}
