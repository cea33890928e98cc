/*
 * Hosts a single comment page and passes the user's key and back presses on to it. The
 * KEY_COMMENT_NEW extra equal to 1 picks CommentNewFragment; any other value, or no extra, picks
 * CommentFragment.
 */
package com.tencent.gamehelper.ui.information;

import android.os.Bundle;
import android.view.KeyEvent;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.ui.information.comment.BaseCommentFragment;
import com.tencent.gamehelper.ui.information.comment.CommentKeyHandler;
import com.tencent.gamehelper.ui.information.comment.CommentFragment;
import com.tencent.gamehelper.ui.information.comment.CommentNewFragment;

public class InformationCommentActivity extends BaseActivity {

    private CommentKeyHandler commentHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_comment);
        BaseCommentFragment commentFragment = getIntent().getIntExtra("KEY_COMMENT_NEW", 0) == 1 ? new CommentNewFragment() : new CommentFragment();
        // The state-loss commit lets the page be placed even if the activity state was already
        // saved.
        getSupportFragmentManager().beginTransaction().replace(com.tencent.gamehelper.dnf.R.id.container, commentFragment).commitAllowingStateLoss();
        commentHandler = commentFragment;
        setTitle(getString(com.tencent.gamehelper.dnf.R.string.comment));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (commentHandler != null) {
            // The page sees every key first; its result is ignored, and default handling always
            // runs.
            commentHandler.onKeyEvent(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (commentHandler != null) {
            // The page sets its back result before super.onBackPressed finishes the activity.
            commentHandler.setBackResult();
        }
        super.onBackPressed();
    }
}
