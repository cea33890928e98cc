/*
 * Counts a number up from 0 to a target. start() sets the target, step and suffix and posts the
 * first tick to a Handler. Each tick shows the value plus suffix and reschedules itself 100 ms
 * later, and the last tick shows the exact target. stop() makes any pending tick return without
 * drawing or rescheduling.
 */
package com.tencent.gamehelper.ui.personhomepage.homepageview.dnfhomepage;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 名称：AutoIncreTextView
 * 描述：dnf个人主页上的数字自增特效
 */
public class AutoIncreTextView extends TextView {

    private static final String TAG = "jdoe|" + AutoIncreTextView.class.getSimpleName();

    private int currentValue;
    private int targetValue;
    private int step;
    private boolean stopped = false;
    private String suffix = "";

    public AutoIncreTextView(Context context) {
        this(context, null);
    }

    public AutoIncreTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoIncreTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void stop() {
        stopped = true;
    }

    /**
     * Negative values or non-positive times are ignored. The step is value divided by time/100.
     * For 1000 over 2000 ms that is 50. For 5 over 2000 ms it is 0, which is raised to 2. Under
     * 100 ms the step is the whole value.
     */
    public void start(int value, int time, String suffix) {
        if (value < 0 || time <= 0) {
            //无需启动
            return;
        }
        stopped = false;
        targetValue = value;
        currentValue = 0;
        // A null suffix keeps the one set by the previous call.
        if (suffix != null) {
            this.suffix = suffix;
        }
        if (time / 100 == 0) {
            step = targetValue;
        } else {
            step = targetValue / (time / 100);
            if (step == 0) {
                step = 2;
            }
        }
        // Removing any queued tick keeps a restart from running two chains at once.
        handler.removeMessages(1);
        handler.sendEmptyMessage(1);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (stopped) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // The step can overshoot, for example 0, 2, 4, 6 toward 5. For that reason the
                    // final tick writes targetValue rather than currentValue.
                    if (currentValue < targetValue) {
                        setText(String.valueOf(currentValue) + suffix);
                        currentValue += step;
                        handler.sendEmptyMessageDelayed(1, 100);
                    } else {
                        //结束动画
                        setText(String.valueOf(targetValue) + suffix);
                    }
                    break;
            }
        }
    };


}
