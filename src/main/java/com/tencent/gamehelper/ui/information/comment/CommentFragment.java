/*
 * Loads one page of hot comments for targetId, with the domain and source read from AppPrefs, and
 * rebuilds the list through handler. Like states the user stored locally are laid over the parsed
 * comments. New likes are written back through the onLiked hook.
 */
package com.tencent.gamehelper.ui.information.comment;

import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.model.Comment;
import com.tencent.gamehelper.netscene.ArticleHotCommentScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.ui.information.CommentDbHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Comments of an article as the comment server (comment_read_domain) holds them under the
 * article's target id: its hot comments, in one page. Likes the user gave are remembered in
 * CommentDbHelper, since that server does not tell them back.
 */
public class CommentFragment extends CommentNewFragment {

    @Override
    protected void loadFirst() {
        loading = true;
        // Set before sending: the base fragment's scroll listener pages only while noMore is
        // false, so this list never asks for a second page.
        noMore = true;
        String domain = AppPrefs.getInstance().getString("comment_read_domain");
        int source = AppPrefs.getInstance().getInt("comment_source_value");
        ArticleHotCommentScene scene = new ArticleHotCommentScene(targetId, source, domain);
        scene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int errCode, int errSubCode, String errMsg, final JSONObject responseJson, Object data) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed answer passes null, which leaves the list empty and makes
                        // onLoaded(false) offer a retry.
                        showHotComments(errCode == 0 ? responseJson : null);
                    }
                });
            }
        });
        NetSceneQueue.getInstance().send(scene);
    }

    private void showHotComments(JSONObject responseJson) {
        // Without a view, for example after the fragment is gone, the answer is dropped and the
        // list is left untouched.
        if (getView() == null) {
            return;
        }
        comments.clear();
        JSONArray array = responseJson != null ? responseJson.optJSONArray("data") : null;
        // Keys are "targetId_commentId" for this user; targetId "abc" and comment "42" look up
        // "abc_42".
        HashMap<String, Boolean> liked = CommentDbHelper.getInstance().queryComments("" + host.userId);
        for (int i = 0; array != null && i < array.length(); i++) {
            Comment comment = new Comment(array.optJSONObject(i));
            Boolean good = liked.get(targetId + "_" + comment.f_commentId);
            // Only a stored entry overrides the server's value; comments with no entry keep what
            // Comment parsed.
            if (good != null) {
                comment.f_isGood = good;
            }
            comments.add(comment);
        }
        onLoaded(responseJson != null);
    }

    @Override
    protected void onLiked(Comment comment) {
        // Runs only after the server accepted the like, so the next showHotComments restores this
        // state.
        CommentDbHelper.getInstance().insertComment(targetId, comment.f_commentId, comment.f_isGood, "" + host.userId);
    }
}
