/*
 * A two-button dialog fragment whose title, message, button texts, colors, listeners and optional
 * extra view are stored by setters and applied only when onCreateView inflates the layout, so the
 * setters must run before the dialog is shown. Any button without a listener falls back to a
 * dismiss listener created in onAttach. With the countdown enabled, the right button is disabled
 * and relabelled every second on a main-thread handler; at zero its text, color and listener are
 * restored, and onDestroyView removes any pending tick. show discards IllegalStateException and
 * dismiss discards any Exception instead of throwing.
 */
package com.tencent.gamehelper.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.tencent.common.log.R;
import com.tencent.gamehelper.config.AppInitializer;

public class CustomDialogFragment extends DialogFragment {

    private int theme;
    private View contentView;
    private CharSequence titleText;
    private CharSequence messageText;
    /**
     * When non-null, onCreateView writes it into content_tip, but that view stays hidden unless
     * contentTipVisibility is changed from GONE.
     */
    private CharSequence contentText;
    private View.OnClickListener leftClickListener;
    private View.OnClickListener rightClickListener;

    /**
     * Created in onAttach, which the fragment lifecycle runs before onCreateView; it dismisses
     * this dialog and is used for any button whose own listener is null.
     */
    private View.OnClickListener defaultDismissListener;
    private View extraView;

    private CharSequence leftText;
    private CharSequence rightText;

    /**
     * Drawable resource IDs for the button backgrounds; singleButton replaces the left one with
     * the single-button shape.
     */
    private int leftBackground;
    private int rightBackground;

    /**
     * Color resource IDs, not color values; they are resolved with getColorStateList when applied.
     */
    private int leftTextColor;
    private int rightTextColor;

    private TextView leftButton;
    private TextView rightButton;

    private boolean pendingFlag = false;

    private int titleLayoutVisibility = View.VISIBLE;
    private int contentTipVisibility = View.GONE;
    private int functionTipVisibility = View.VISIBLE;
    private boolean singleButton = false;

    private boolean countdownEnabled = false;
    /**
     * Seconds shown before the right button becomes usable. The countdown decrements this field in
     * place, so a rebuilt view continues from the remaining value rather than restarting.
     */
    private int countdownSeconds = 60;
    /**
     * Color resource applied to the right button while the countdown runs.
     */
    private int countdownColor = com.tencent.gamehelper.dnf.R.color.info_item_text;

    public CustomDialogFragment() {
        this.theme = R.style.AppBaseTheme;
        this.leftText = "取消";
        this.rightText = "确认";
        this.leftBackground = com.tencent.gamehelper.dnf.R.drawable.default_dialog_left_btn_selector;
        this.rightBackground = com.tencent.gamehelper.dnf.R.drawable.default_dialog_right_btn_selector;
        this.leftTextColor = com.tencent.gamehelper.dnf.R.color.black;
        this.rightTextColor = com.tencent.gamehelper.dnf.R.color.black;
        this.functionTipVisibility = View.VISIBLE;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        defaultDismissListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialogFragment.this.dismiss();
            }
        };
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Committing after the host has saved its state throws IllegalStateException; it is
            // discarded here, so the dialog simply does not appear.
            super.show(manager, tag);
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Bound to the main looper so countdown ticks update views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Removing every queued copy first leaves at most one pending tick, even when the
            // runnable has been posted more than once.
            handler.removeCallbacks(this);
            handler.removeCallbacks(countdownRunnable);
            if (isDetached()) {
                return;
            }
            // At zero the normal label, color and listener come back. Starting at 3, the button
            // reads 3, then 2, then 1, then the plain text about three seconds after creation.
            if (countdownSeconds <= 0) {
                rightButton.setText(rightText);
                rightButton.setTextColor(AppInitializer.getInstance().getContext().getResources().getColorStateList(rightTextColor));
                rightButton.setClickable(true);
                rightButton.setOnClickListener(rightClickListener != null ? rightClickListener : defaultDismissListener);
            } else {
                // The label is built before the decrement, so the first tick shows the full
                // starting value.
                rightButton.setText(countdownSeconds + "秒后" + String.valueOf(rightText));
                countdownSeconds--;
                rightButton.setTextColor(AppInitializer.getInstance().getContext().getResources().getColorStateList(countdownColor));
                // Clearing both clickability and the listener blocks presses on the right button
                // for the length of the count.
                rightButton.setClickable(false);
                rightButton.setOnClickListener(null);
                handler.postDelayed(this, 1000);
            }
        }
    };

    public void setCountdownEnabled(boolean countdownEnabled) {
        this.countdownEnabled = countdownEnabled;
    }

    public void setCountdownSeconds(int countdownSeconds) {
        this.countdownSeconds = countdownSeconds;
    }

    public void setTitleText(CharSequence titleText) {
        this.titleText = titleText;
    }

    public void setMessageText(CharSequence messageText) {
        this.messageText = messageText;
    }

    public void setSingleButton(boolean singleButton) {
        this.singleButton = singleButton;
    }

    public void setLeftClickListener(View.OnClickListener leftClickListener) {
        this.leftClickListener = leftClickListener;
    }

    public void setRightClickListener(View.OnClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
    }

    public void setExtraView(View extraView) {
        this.extraView = extraView;
    }

    public void setLeftText(CharSequence leftText) {
        this.leftText = leftText;
    }

    public void setRightText(CharSequence rightText) {
        this.rightText = rightText;
    }

    public void setLeftTextColor(int leftColorResId) {
        this.leftTextColor = leftColorResId;
    }

    public void setRightTextColor(int rightColorResId) {
        this.rightTextColor = rightColorResId;
    }

    public void setTitleLayoutVisibility(int visibility) {
        this.titleLayoutVisibility = visibility;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requestFeature has to come before the dialog's content is set, which is why it runs at
        // the very start of view creation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        contentView = inflater.inflate(com.tencent.gamehelper.dnf.R.layout.default_dialog_layout, container, false);
        contentView.findViewById(com.tencent.gamehelper.dnf.R.id.title_layout).setVisibility(titleLayoutVisibility);
        ViewGroup contentLayout = (ViewGroup)contentView.findViewById(com.tencent.gamehelper.dnf.R.id.content_layout);
        contentView.findViewById(com.tencent.gamehelper.dnf.R.id.content_tip).setVisibility(contentTipVisibility);
        TextView titleTextView = (TextView)contentView.findViewById(com.tencent.gamehelper.dnf.R.id.dialog_title);
        titleTextView.setText(titleText);
        TextView tipTextView = (TextView)contentView.findViewById(com.tencent.gamehelper.dnf.R.id.function_tip);
        tipTextView.setText(messageText);
        contentView.findViewById(com.tencent.gamehelper.dnf.R.id.function_tip).setVisibility(functionTipVisibility);
        if (contentText != null) {
            TextView contentTextView = (TextView)contentView.findViewById(com.tencent.gamehelper.dnf.R.id.content_tip);
            contentTextView.setText(contentText);
        }

        if (extraView != null) {
            // Appended after whatever children content_layout already holds in the inflated
            // layout.
            contentLayout.addView(extraView);
        }

        leftButton = (TextView)contentView.findViewById(com.tencent.gamehelper.dnf.R.id.left_btn);
        leftButton.setBackgroundResource(leftBackground);
        leftButton.setText(leftText);
        leftButton.setTextColor(getResources().getColorStateList(leftTextColor));
        // A null listener falls back to the dismiss listener, so the button always closes the
        // dialog at least.
        if (leftClickListener != null) {
            leftButton.setOnClickListener(leftClickListener);
        } else {
            leftButton.setOnClickListener(defaultDismissListener);
        }

        rightButton = (TextView)contentView.findViewById(com.tencent.gamehelper.dnf.R.id.right_btn);
        rightButton.setBackgroundResource(rightBackground);
        rightButton.setText(rightText);
        rightButton.setTextColor(getResources().getColorStateList(rightTextColor));
        if (rightClickListener != null) {
            rightButton.setOnClickListener(rightClickListener);
        } else {
            rightButton.setOnClickListener(defaultDismissListener);
        }

        // The first run happens at once so the countdown label and the disabled state replace the
        // text and listener set just above before the dialog is displayed.
        if(countdownEnabled && countdownSeconds > 0){
            countdownRunnable.run();
            handler.postDelayed(countdownRunnable, 1000);
        }

        // Only the left button remains, with the divider hidden and a background shaped for a lone
        // button.
        if (singleButton) {
            rightButton.setVisibility(View.GONE);
            contentView.findViewById(com.tencent.gamehelper.dnf.R.id.divider).setVisibility(View.GONE);
            leftButton.setBackgroundResource(com.tencent.gamehelper.dnf.R.drawable.default_dialog_single_btn_shape);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        // Stops pending ticks so none of them reach the button of the destroyed view.
        handler.removeCallbacks(countdownRunnable);
        super.onDestroyView();
    }

    @Override
    public void dismiss() {
        try {
            // Any exception thrown while dismissing is ignored.
            super.dismiss();
        } catch (Exception ignored) {
        }
    }

}
