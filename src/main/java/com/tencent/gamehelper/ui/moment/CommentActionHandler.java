/*
 * Handles taps on feed comments: a tap on your own comment offers deletion, and any other tap
 * opens a reply input that checks length before sending. Both paths end by queuing a network scene
 * on NetSceneQueue, and nothing here updates the list directly. The injected CommentTransform
 * builds the outgoing comment from the target comment, which is null for a top-level comment.
 * pageState supplies gameId and userId for every request.
 */
package com.tencent.gamehelper.ui.moment;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.netscene.AddCommentScene;
import com.tencent.gamehelper.netscene.DelCommentScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.ui.moment.common.SimpleInputComponent;
import com.tencent.gamehelper.ui.moment.model.CommentData;
import com.tencent.gamehelper.utils.Callback;
import com.tencent.gamehelper.view.TGTToast;

public class CommentActionHandler {
    private FeedPageState pageState;
    private Context context;

    /**
     * Builds the outgoing comment from the tapped one; returning null cancels the send.
     */
    private CommentTransform transform;

    public CommentActionHandler(Context context, FeedPageState pageState, CommentTransform transform) {
        this.context = context;
        this.pageState = pageState;
        this.transform = transform;
    }

    /**
     * The comment author is compared with pageState.userId. Your own comment gives the delete
     * sheet, and anyone else's opens a reply addressed to them.
     */
    public void onCommentClick(final long feedId, final CommentData commentData) {
        if (pageState.userId == commentData.userId) {
            showDeleteDialog(feedId, commentData);
        } else {
            showInput(feedId, commentData);
        }
    }

    private void showDeleteDialog(final long feedId, final CommentData commentData) {
        final Dialog dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setContentView(R.layout.dialog_moment_comment_delete);

        // One listener serves both buttons by switching on the view id. The delete request is
        // queued before the dialog closes.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.moment_delete: {
                        deleteComment(feedId, commentData);
                        dialog.dismiss();
                        break;
                    }
                    case R.id.moment_cancel: {
                        dialog.dismiss();
                        break;
                    }
                }
            }
        };
        View delete = dialog.findViewById(R.id.moment_delete);
        delete.setOnClickListener(clickListener);
        View cancel = dialog.findViewById(R.id.moment_cancel);
        cancel.setOnClickListener(clickListener);
        // Anchoring to the bottom edge at full width makes the dialog show as a bottom sheet.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);
        dialog.show();
    }

    /**
     * A top-level comment has a null target, so no reply hint is set and the transform receives
     * null.
     */
    public void showInputDialog(final long feedId) {
        showInput(feedId, null);
    }

    public void showInput(final long feedId, final CommentData commentData) {
        SimpleInputComponent button = new SimpleInputComponent(context);
        button.setEditable(true);
        button.setCallback(new Callback() {
            @Override
            public void callback(Object... extra) {
                // The callback reads three extras: index 1 as the text and index 2 as the links,
                // which are what gets sent, and index 0, whose length is checked against the
                // limits. Input with neither text nor links only shows a tip.
                String text = extra[1].toString();
                String links = extra[2].toString();
                if (TextUtils.isEmpty(text) && TextUtils.isEmpty(links)) {
                    TGTToast.showToast(context.getString(R.string.moment_input_tips));
                } else {
                    AppPrefs prefs = AppPrefs.getInstance();
                    int maxLimit = prefs.getInt("MOMENT_COMMENT_MAX_LIMIT_LENGTH");
                    int minLimit = prefs.getInt("MOMENT_COMMENT_MIN_LIMIT_LENGTH");
                    int textLength = extra[0].toString().length();
                    // A minimum of 0 can never fail, and a maximum of 0 or less turns the upper
                    // check off. Example: with min 2 and max 140, a length of 1 gives the min tip,
                    // 141 gives the max tip, and 50 sends.
                    if (minLimit >= 0 && textLength < minLimit) {
                        TGTToast.showToast(context.getString(R.string.moment_comment_min_limit, minLimit));
                    } else if (maxLimit > 0 && textLength > maxLimit) {
                        TGTToast.showToast(context.getString(R.string.moment_comment_max_limit, maxLimit));
                    } else {
                        sendComment(feedId, commentData, text, links);
                    }
                }
            }
        });
        // Only replies get the reply-to-name hint.
        if (null != commentData) {
            button.setHint(context.getString(R.string.moment_reply_to, commentData.name));
        }
        button.show();
    }

    /**
     * Needs a non-null commentData for its commentId. The delete is keyed by pageState's gameId
     * and userId plus feedId.
     */
    public void deleteComment(long feedId, CommentData commentData) {
        DelCommentScene delCommentScene = new DelCommentScene(pageState.gameId, pageState.userId,
                feedId, commentData.commentId);
        NetSceneQueue.getInstance().addScene(delCommentScene);
    }

    private void sendComment(long feedId, CommentData commentData, String text, String links) {
        // Text and links go onto the transformed copy, not the tapped comment, and a null from the
        // transform sends nothing.
        CommentData transformed = transform.transform(commentData);
        if (null != transformed) {
            transformed.text = text;
            transformed.links = links;
            AddCommentScene addScene = new AddCommentScene(transformed, pageState.gameId, feedId);
            NetSceneQueue.getInstance().addScene(addScene);
        }
    }
}
