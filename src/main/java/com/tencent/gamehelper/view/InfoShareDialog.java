/*
 * Shows a title-less dialog filled from the fields stored by setShareInfo, and loads the picture
 * through ImageLoader when a URL is given. Either button closes the dialog before calling the
 * listener. The fields are read once in onCreate, which runs on the first show, so setShareInfo
 * must come before that. The listener is read at click time and may be set at any point.
 */
package com.tencent.gamehelper.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.dnf.R;

/**
 * Confirms sharing an article into a chat: shows its title, summary and picture with a field for
 * an optional note, then reports Send (with the note) or Cancel.
 */
public class InfoShareDialog extends Dialog {

    public interface OnShareListener {
        void onSend(String message);

        void onCancel();
    }

    /**
     * Copied into the views only in onCreate; changing them after the first show does not update
     * what is displayed.
     */
    private String title;
    private String summary;
    private String imgUrl;
    private OnShareListener listener;

    public InfoShareDialog(Context context) {
        super(context);
    }

    public void setShareInfo(String title, String summary, String imgUrl) {
        this.title = title;
        this.summary = summary;
        this.imgUrl = imgUrl;
    }

    public void setListener(OnShareListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since requesting a window feature after content has
        // been added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.widgets_info_share_dialog);
        ((TextView) findViewById(R.id.widgets_share_title)).setText(title);
        ((TextView) findViewById(R.id.widgets_share_summary)).setText(summary);
        // With a null or empty URL, the image view keeps whatever the layout gives it.
        if (!TextUtils.isEmpty(imgUrl)) {
            ImageLoader.getInstance().displayImage(imgUrl, (ImageView) findViewById(R.id.widgets_share_image));
        }
        final EditText message = (EditText) findViewById(R.id.widgets_share_message);
        findViewById(R.id.widgets_share_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before the null check, so the dialog closes even when no listener is
                // set.
                dismiss();
                if (listener != null) {
                    // Passes the note as typed, which is an empty string when nothing was entered.
                    listener.onSend(message.getText().toString());
                }
            }
        });
        findViewById(R.id.widgets_share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }
}
