package com.tencent.gamehelper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.MsgInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Bar over a chat showing the operators' official messages, newest last, at most MAX_SHOWN of
 * them. Its close button hides it until the next messages arrive.
 */
public class OfficiallyMessageView extends LinearLayout {
    private static final int MAX_SHOWN = 3;
    private final List<MsgInfo> messages = new ArrayList<>();

    public OfficiallyMessageView(Context context) {
        super(context);
    }

    public OfficiallyMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViewById(R.id.widgets_official_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });
    }

    public void setMessages(List<MsgInfo> list) {
        messages.clear();
        updateMessages(list);
    }

    /** Adds the messages not shown yet (by message id) and shows the bar again. */
    public void updateMessages(List<MsgInfo> list) {
        for (MsgInfo msg : list) {
            boolean known = false;
            for (MsgInfo shown : messages) {
                known |= shown.f_msgId == msg.f_msgId && msg.f_msgId != -1;
            }
            if (!known) {
                messages.add(msg);
            }
        }
        LinearLayout rows = (LinearLayout) findViewById(R.id.widgets_official_list);
        rows.removeAllViews();
        for (int i = Math.max(0, messages.size() - MAX_SHOWN); i < messages.size(); i++) {
            TextView row = new TextView(getContext());
            row.setText(messages.get(i).f_content);
            row.setTextColor(0xFF333333);
            rows.addView(row);
        }
        setVisibility(VISIBLE);
    }
}
