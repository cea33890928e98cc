package com.tencent.gamehelper.ui.chat;

import android.content.Context;
import android.text.format.DateUtils;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.utils.AlarmUtil;

/**
 * Divider row with the time of the messages below it: the hour for today, the date before it
 * otherwise.
 */
public class TimeChatItemView extends ChatItemView {
    private TextView timeView;

    public TimeChatItemView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tip_msg;
    }

    @Override
    protected void initView() {
        timeView = (TextView) findViewById(R.id.message);
    }

    @Override
    protected void updateView() {
        if (chatData == null) {
            return;
        }
        long millis = chatData.time * 1000L;
        timeView.setText(AlarmUtil.formatTime(millis, DateUtils.isToday(millis) ? "HH:mm" : "MM-dd HH:mm"));
    }
}
