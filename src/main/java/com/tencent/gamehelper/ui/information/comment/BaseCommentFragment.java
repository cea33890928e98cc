/*
 * Shared base for comment screens: it inflates the comment layout, reads the target id, title and
 * stats ids from the hosting activity's intent, and wires up an input box and a submit button. The
 * mode field decides what submit does: 1 posts a top-level comment through submitComment, and 2
 * replies to the stored comment through submitReply, both supplied by subclasses. A global layout
 * listener checks whether the soft keyboard is showing to display a shadow view, and drops from
 * reply mode back to top-level mode when the keyboard closes; tapping the shadow, pressing back or
 * calling resetInput does the same. A text watcher enables submit only when text is present and
 * commenting is permitted.
 */
package com.tencent.gamehelper.ui.information.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.tencent.gamehelper.BaseFragment;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Comment;
import com.tencent.gamehelper.stats.StatReporter;
import com.tencent.gamehelper.ui.information.PageStateController;
import com.tencent.gamehelper.ui.skin.SkinManager;
import com.tencent.gamehelper.utils.KeyboardUtil;

public abstract class BaseCommentFragment extends BaseFragment implements View.OnClickListener, CommentKeyHandler {

    protected Activity activity;
    protected Context context;
    protected Handler handler = AppInitializer.getInstance().getHandler();

    /**
     * Overlay shown while the keyboard is up; tapping it restores the default input.
     */
    protected View shadowView;
    protected EditText commentEditText;
    protected Button submitButton;
    protected SwipeRefreshLayout refreshLayout;
    protected PageStateController actionHandler;

    protected String targetId;
    protected String title;


    /** 1 帖子总评论框；2 某一个评论下评论框 */
    protected int mode = 1;
    /**
     * Read from the intent in initViews; eventId is also offset to form the stats event started
     * and ended in this fragment.
     */
    protected int eventId;
    protected int modId;
    protected boolean loading;
    /**
     * Result of the role function check in initViews; when false, typed text is cleared and submit
     * stays disabled.
     */
    protected boolean functionEnabled;
    /**
     * Whether the keyboard was showing at the last layout pass, so the layout listener can detect
     * a change from shown to hidden.
     */
    protected boolean keyboardShown = false;
    /**
     * Chooses the activity result code in setBackResult.
     */
    protected boolean resultOk;


    /**
     * The comment being replied to in mode 2, passed to submitReply.
     */
    protected Comment comment;
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = getActivity();
        context = getContext();
        initViews();
        // initViews runs first because it reads eventId and modId from the intent; before that
        // both are 0.
        StatReporter.startEvent(eventId + 36, modId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the event under the same id that onViewCreated started.
        StatReporter.endEvent(eventId + 36);
    }

    @Override
    public void onDestroyView() {
        View rootView = getView();
        if (rootView != null) {
            View infoRootView = rootView.findViewById(R.id.tgt_information_comment_rootview);
            if (infoRootView != null) {
                // Removes the listener added in initViews so it stops firing against a view
                // hierarchy that is being torn down.
                infoRootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            }
        }
        super.onDestroyView();
    }

    @Override
    public void setBackResult() {
        if (activity != null) {
            if (resultOk) {
                // 100 when resultOk is set, otherwise -100, for whoever started this activity to
                // read.
                activity.setResult(100);
            } else {
                activity.setResult(-100);
            }
        }
    }

    @Override
    public void onKeyEvent(int keyCode, KeyEvent event) {
        // The back key leaves reply mode like resetInput does, but does not touch the keyboard.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            shadowView.setVisibility(View.GONE);
            commentEditText.setHint("写评论");
            mode = 1;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tgt_information_comment_shadowview:
                resetInput();
                break;
            case R.id.tgt_comment_btn_submit:
                // Any other mode value submits nothing.
                if (mode == 1) {
                    submitComment();
                } else if (mode == 2) {
                    submitReply(comment);
                }
                break;
        }
    }

    protected void initViews() {
        View rootView = getView();
        // Needs both the activity, for its intent, and the inflated view; otherwise it returns
        // early and leaves the fields unset.
        if (activity == null || rootView == null) {
            return;
        }

        Intent intent = activity.getIntent();
        targetId = intent.getStringExtra("information_comment_target_id");
        title = intent.getStringExtra("information_detail_title");
        eventId = intent.getIntExtra("eventId", 0);
        modId = intent.getIntExtra("modId", 0);

        RelativeLayout infoRootView = (RelativeLayout) rootView.findViewById(R.id.tgt_information_comment_rootview);
        infoRootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        shadowView = rootView.findViewById(R.id.tgt_information_comment_shadowview);
        shadowView.setOnClickListener(this);

        commentEditText = (EditText) rootView.findViewById(R.id.tgt_comment_et_comment);
        commentEditText.addTextChangedListener(textWatcher);
        submitButton = (Button) rootView.findViewById(R.id.tgt_comment_btn_submit);
        submitButton.setOnClickListener(this);

        // The layout holds two refresh containers; this intent extra picks which one is used, and
        // the other is hidden.
        if (intent.getIntExtra("KEY_COMMENT_NEW", 0) == 1) {
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.new_swipe_container);
            rootView.findViewById(R.id.swipe_container).setVisibility(View.GONE);
        } else {
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
            rootView.findViewById(R.id.new_swipe_container).setVisibility(View.GONE);
        }
        SkinManager.getInstance().applyRefreshColor(refreshLayout);
        functionEnabled = RoleManager.getInstance().checkFunctionLimit(7);
        // Defaults to true when the extra is absent; when false, afterTextChanged blocks typing
        // and shows a tip.
        commentAllowed = intent.getBooleanExtra("enableComment", true);
    }

    /**
     * 恢复到默认输入框
     */
    protected void resetInput() {
        if (getView() == null || activity == null) return;

        View decorView = activity.findViewById(android.R.id.content);
        // The keyboard is hidden only when it is detected as shown, but the shadow and mode are
        // reset every time.
        if (KeyboardUtil.isKeyboardShown(decorView)) {
            //隐藏键盘
            KeyboardUtil.hideKeyboard(commentEditText);
        }

        shadowView.setVisibility(View.GONE);
        commentEditText.setHint("写评论");
        mode = 1;
    }

    abstract void submitComment();
    abstract void submitReply(Comment comment);

    protected View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                InputMethodManager imm = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard on any touch; returning the refresh state consumes touches
                // while a refresh runs, so the touched view ignores them.
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            } catch (Exception e) {
            }
            return refreshLayout.isRefreshing();
        }
    };

    protected TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Once text is non-empty there are three outcomes: blocked by the intent flag (text
            // cleared, tip shown), allowed by the role check (submit enabled), or blocked by the
            // role check (text cleared, default tip). Clearing the text runs this method again
            // with empty text, which disables submit.
            if (!TextUtils.isEmpty(commentEditText.getText().toString())) {
                if (!commentAllowed) {
                    submitButton.setEnabled(false);
                    commentEditText.setText("");
                    // The tip from the intent is used when present; the string resource is the
                    // fallback when it is missing or empty.
                    String tip = "";
                    Activity activity = getActivity();
                    if (activity != null) {
                        Intent intent = activity.getIntent();
                        tip = intent.getStringExtra("commentLimitTips");
                        if (TextUtils.isEmpty(tip)) {
                            tip = activity.getString(R.string.function_limit);
                        }
                    }
                    showToast2(tip);
                } else if (functionEnabled) {
                    commentEditText.setCompoundDrawables(null, null, null, null);
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                    commentEditText.setText("");
                    showToast2(getResources().getString(R.string.function_limit));
                }
            } else {
                submitButton.setEnabled(false);
            }
        }
    };

    /**
     * 键盘弹出布局变化监听
     */
    protected ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            if (getView() == null || activity == null) return;

            View decorView = activity.findViewById(android.R.id.content);
            // While the keyboard is visible, show the shadow and remember that it was shown.
            if (KeyboardUtil.isKeyboardShown(decorView)) {
                shadowView.setVisibility(View.VISIBLE);
                keyboardShown = true;
            } else {
                if (mode == 2) {
                    // Reply mode ends only on a change from shown to hidden, so a layout pass
                    // before the keyboard has opened does not cancel a reply that was just
                    // started.
                    if (keyboardShown) {
                        shadowView.setVisibility(View.GONE);
                        commentEditText.setHint("写评论");
                        mode = 1;
                    }
                } else if (mode == 1) {
                    shadowView.setVisibility(View.GONE);
                }
                keyboardShown = false;
            }
        }
    };

    /**
     * Declared here but assigned in initViews; it stays true until then.
     */
    private boolean commentAllowed = true;

}
