/*
 * Loads the comments of infoId in a chain: loadFirst fetches the hot and own comments and marks
 * them hot, then calls loadPage for page 1. Scrolling to the end raises page and calls loadPage
 * again. onLoaded ends every load and picks between content, empty text and retry. The base
 * loading flag stops loads and posts from overlapping, and noMore stops paging. host carries this
 * fragment, as both listeners, and the user id into every row the adapter builds. Posts, replies,
 * likes and deletes each send one scene. They redraw through the CommentCallback2 the row passed,
 * or else through the adapter.
 */
package com.tencent.gamehelper.ui.information.comment;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tencent.gamehelper.device.ResultCallback;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.Comment;
import com.tencent.gamehelper.netscene.ArticleCommentUpScene;
import com.tencent.gamehelper.netscene.InfoAddCommentScene;
import com.tencent.gamehelper.netscene.InfoCommentsScene;
import com.tencent.gamehelper.netscene.InfoDelCommentScene;
import com.tencent.gamehelper.netscene.InfoHotAndMyCommentsScene;
import com.tencent.gamehelper.netscene.InfoSubCommentsScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.ui.chat.ChatMsgHelper2;
import com.tencent.gamehelper.ui.information.PageStateController;
import com.tencent.gamehelper.ui.information.comment.span.CommentConfig;
import com.tencent.gamehelper.ui.information.comment.view.CommentViewItem;
import com.tencent.gamehelper.utils.KeyboardUtil;
import com.tencent.gamehelper.view.TGTToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Comments of one information item (KEY_INFORMATION_INFO_ID, or iInfoId in
 * KEY_HOMEPAGEFUNCTION_PARAM) from the app's server: the hot and own comments first, then every
 * comment page by page, each with its replies. A tap on a comment or reply answers it.
 */
public class CommentNewFragment extends BaseCommentFragment implements CommentActionListener,
        CommentResultListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Stays 0 when neither intent extra gives an id.
     */
    protected long infoId;
    /**
     * The same instance is handed to every row, so rows read userId and call back into this
     * fragment.
     */
    protected final CommentHost host = new CommentHost();
    /**
     * Hot comments come first, then paged comments in server order; a newly posted comment is
     * inserted at 0.
     */
    protected final List<Comment> comments = new ArrayList<Comment>();
    protected CommentAdapter adapter;

    /**
     * 1-based page of the plain comment list; it is rolled back when a later page fails.
     */
    private int page = 1;
    /**
     * True once the server reports the last page or gives no data; it blocks paging on scroll.
     */
    protected boolean noMore;
    /** Redraws the comment being answered once the reply is posted. */
    private CommentCallback2 replyCallback;

    @Override
    protected void initViews() {
        super.initViews();
        // With no refresh layout there is no list to fill, so the rest of setup, including the
        // first load, is skipped.
        if (refreshLayout == null) {
            return;
        }
        Intent intent = activity.getIntent();
        infoId = intent.getLongExtra("KEY_INFORMATION_INFO_ID", 0);
        // Fallback to the JSON parameter string; an absent or malformed string throws, is caught,
        // and infoId stays 0.
        if (infoId == 0) {
            try {
                infoId = new JSONObject(intent.getStringExtra("KEY_HOMEPAGEFUNCTION_PARAM")).optLong("iInfoId");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        host.actionListener = this;
        host.resultListener = this;
        // No account or a non-numeric id leaves userId at 0.
        AccountMgr.PlatformAccountInfo account = AccountMgr.getInstance().getPlatformAccountInfo();
        try {
            host.userId = account != null ? Long.parseLong(account.userId) : 0;
        } catch (NumberFormatException e) {
            host.userId = 0;
        }

        View rootView = getView();
        actionHandler = new PageStateController(context, (LinearLayout) rootView.findViewById(R.id.tips_layout), refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        ListView listView = (ListView) refreshLayout.findViewById(R.id.listview);
        listView.setOnTouchListener(touchListener);
        adapter = new CommentAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Checked when the scroll state changes, not on every scroll. With 20 rows, a last
                // visible position of 19 meets 19 >= 20 - 1, so the next page loads unless paging
                // ended, a load is running or the list is empty.
                if (view.getLastVisiblePosition() >= view.getCount() - 1 && !noMore && !loading && comments.size() > 0) {
                    // Raised before loading; loadPage lowers it again on failure, so the next
                    // scroll asks for the same page.
                    page++;
                    loadPage();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        actionHandler.showLoading();
        // The first load takes the same path as pull-to-refresh.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Reset first, so a refresh starts over from page 1 with paging allowed again.
        page = 1;
        noMore = false;
        loadFirst();
    }

    /**
     * The first page: the hot and own comments, then page 1 of all comments below them.
     */
    protected void loadFirst() {
        loading = true;
        InfoHotAndMyCommentsScene scene = new InfoHotAndMyCommentsScene(infoId);
        scene.setOnNetEndListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int type, int errCode, String errMsg, JSONObject responseJson, Object data) {
                // Cleared in the callback, not before sending, so the old list stays visible until
                // the answer arrives. A failed hot load leaves no hot part, but page 1 still
                // loads.
                comments.clear();
                if (type == 0 && errCode == 0) {
                    for (Comment comment : parseList(responseJson)) {
                        comment.f_isHotComment = true;
                        comments.add(comment);
                    }
                }
                // Chained whatever the outcome; page is 1 here because onRefresh reset it.
                loadPage();
            }
        });
        NetSceneQueue.getInstance().send(scene);
    }

    protected void loadPage() {
        loading = true;
        InfoCommentsScene scene = new InfoCommentsScene(infoId, page);
        scene.setOnNetEndListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int type, int errCode, String errMsg, JSONObject responseJson, Object data) {
                if (type == 0 && errCode == 0) {
                    JSONObject dataJson = responseJson.optJSONObject("data");
                    // Missing data ends paging, and so do missing fields, since -1 >= -1. With
                    // currPage 3 and totalPages 3 this is the last page.
                    noMore = dataJson == null || dataJson.optInt("currPage", -1) >= dataJson.optInt("totalPages", -1);
                    for (Comment comment : parseList(responseJson)) {
                        // Skips a comment already listed, such as one shown as a hot comment, by
                        // comparing ids with a linear scan.
                        if (indexOf(comment.f_commentId) < 0) {
                            comments.add(comment);
                        }
                    }
                } else if (page > 1) {
                    // Page 1 is never lowered, so it stays at 1 and a retry refreshes from the
                    // start.
                    page--;
                }
                onLoaded(type == 0 && errCode == 0);
            }
        });
        NetSceneQueue.getInstance().send(scene);
    }

    /**
     * Ends a load: the list; with no comment, the empty text, or a retry when the load failed.
     */
    protected void onLoaded(boolean success) {
        loading = false;
        refreshLayout.setRefreshing(false);
        adapter.notifyDataSetChanged();
        // Any comments keep the content shown, even after a failed later page, so earlier pages
        // stay visible.
        if (comments.size() > 0) {
            actionHandler.showContent();
        } else if (success) {
            actionHandler.showEmptyWithText(getString(R.string.info_comment_empty));
        } else {
            // The retry goes through onRefresh, so it restarts from the hot comments and page 1.
            actionHandler.showError(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionHandler.showLoading();
                    onRefresh();
                }
            });
        }
    }

    /** The comments of an answer's data.list, in order. */
    protected List<Comment> parseList(JSONObject responseJson) {
        List<Comment> list = new ArrayList<Comment>();
        JSONObject data = responseJson != null ? responseJson.optJSONObject("data") : null;
        JSONArray array = data != null ? data.optJSONArray("list") : null;
        for (int i = 0; array != null && i < array.length(); i++) {
            // Entries that parseComment cannot turn into a Comment come back null and are dropped.
            Comment comment = Comment.parseComment(array.optJSONObject(i));
            if (comment != null) {
                list.add(comment);
            }
        }
        return list;
    }

    private int indexOf(String commentId) {
        for (int i = 0; i < comments.size(); i++) {
            // TextUtils.equals also matches two null ids.
            if (TextUtils.equals(comments.get(i).f_commentId, commentId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    void submitComment() {
        post(null);
    }

    @Override
    void submitReply(Comment comment) {
        post(comment);
    }

    /**
     * Posts the input as a comment, or as a reply to replyTo. A new comment goes on top; a reply
     * joins its comment's replies.
     */
    private void post(final Comment replyTo) {
        String text = commentEditText.getText().toString().trim();
        // Blank or whitespace-only input is ignored, and nothing is posted while a load is
        // running.
        if (TextUtils.isEmpty(text) || loading) {
            return;
        }
        // Captured at send time: a tap on another comment before the answer arrives replaces
        // replyCallback, but this post still redraws its own target.
        final CommentCallback2 callback = replyCallback;
        // Re-enabled here only on failure.
        submitButton.setEnabled(false);
        InfoAddCommentScene scene = new InfoAddCommentScene(infoId, text, replyTo);
        scene.setOnNetEndListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int type, int errCode, String errMsg, JSONObject responseJson, Object data) {
                // An error, an absent body or data that does not parse all count as failure.
                Comment posted = type == 0 && errCode == 0 && responseJson != null
                        ? Comment.parseComment(responseJson.optJSONObject("data")) : null;
                if (posted == null) {
                    submitButton.setEnabled(true);
                    showToast2(TextUtils.isEmpty(errMsg) ? getString(R.string.info_comment_failed) : errMsg);
                    return;
                }
                resultOk = true;
                commentEditText.setText("");
                resetInput();
                if (replyTo == null) {
                    // A new top-level comment goes to position 0, above the hot comments.
                    comments.add(0, posted);
                } else {
                    // The reply is joined to its comment, and the row that was answered redraws
                    // through the captured callback.
                    replyTo.joinSubComment(posted);
                    if (callback != null) {
                        callback.onResult(replyTo);
                    }
                }
                // Also turns the empty text into content when this is the first comment, and
                // clears loading.
                onLoaded(true);
            }
        });
        NetSceneQueue.getInstance().send(scene);
    }

    /** A tap on a comment: the input answers it. */
    @Override
    public void onResult(Comment parent, CommentCallback2 callback) {
        // Taps before the input exists are ignored.
        if (parent == null || commentEditText == null) {
            return;
        }
        // The target is kept in the base fragment's fields before the input is focused with a
        // reply hint.
        comment = parent;
        replyCallback = callback;
        mode = 2;
        commentEditText.setHint(getString(R.string.info_comment_reply_hint, parent.f_userName));
        commentEditText.requestFocus();
        KeyboardUtil.showKeyboard(commentEditText);
    }

    @Override
    public void openReplies(Comment parent) {
        // No callback, so echo redraws the whole list through the adapter.
        reply(parent, null);
    }

    /**
     * "Look more" under a comment: shows more of the replies it holds, else fetches the next
     * replies after the last one shown.
     */
    @Override
    public void reply(final Comment comment, final CommentCallback2 callback) {
        // Reveals replies already held, with no request. Total 10 and 3 shown grows to 3 + max;
        // with a max of 5 that is 8, then 13, and only the tap after that fetches.
        if (comment.f_totalReplyNum > comment.showReplyNum) {
            comment.showReplyNum += CommentConfig.getMaxReplyCount();
            echo(comment, callback);
            return;
        }
        List<Comment> shown = Comment.getSubCommentList(comment);
        // Fetches replies after the last one held; with none held, lastTime is 0.
        long lastTime = shown != null && shown.size() > 0 ? shown.get(shown.size() - 1).f_commentTime : 0;
        // A non-numeric comment id is sent as 0.
        InfoSubCommentsScene scene = new InfoSubCommentsScene(infoId, parseId(comment.f_commentId), lastTime);
        scene.setOnNetEndListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int type, int errCode, String errMsg, JSONObject responseJson, Object data) {
                // A failed fetch is dropped with no redraw.
                if (type != 0 || errCode != 0 || responseJson == null) {
                    return;
                }
                try {
                    // f_subCommentInfos holds the replies as a JSON array string. New replies are
                    // appended after the held ones and the string is written back.
                    JSONArray replies = TextUtils.isEmpty(comment.f_subCommentInfos)
                            ? new JSONArray() : new JSONArray(comment.f_subCommentInfos);
                    JSONObject dataJson = responseJson.optJSONObject("data");
                    JSONArray more = dataJson != null ? dataJson.optJSONArray("list") : null;
                    for (int i = 0; more != null && i < more.length(); i++) {
                        replies.put(more.optJSONObject(i));
                    }
                    comment.f_subCommentInfos = replies.toString();
                    comment.f_moreReply = dataJson != null ? dataJson.optInt("more") : 0;
                    // Shows every held reply, so the next "look more" fetches again unless the
                    // total is larger.
                    comment.showReplyNum = replies.length();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                echo(comment, callback);
            }
        });
        NetSceneQueue.getInstance().send(scene);
    }

    /**
     * A callback redraws just that row; without one the whole list is redrawn.
     */
    private void echo(Comment comment, CommentCallback2 callback) {
        if (callback != null) {
            callback.onResult(comment);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private long parseId(String id) {
        try {
            return Long.parseLong(id);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The title view has already counted the like; a refused like is taken back.
     */
    @Override
    public void like(final Comment comment, final CommentCallback2 callback) {
        // The base targetId is used when set, else infoId as a string.
        String targetId = TextUtils.isEmpty(this.targetId) ? "" + infoId : this.targetId;
        // The last argument is 1 when the comment is now liked and 2 when unliked, read from the
        // state the title view already flipped.
        ArticleCommentUpScene scene = new ArticleCommentUpScene(0, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int cmd, JSONObject result, Object extra) {
                // Success changes nothing shown; it only tells the hook.
                onLiked(comment);
            }

            @Override
            public void onFailure(int cmd, int errCode, String errMsg) {
                // Undoes the flip and the count. A like that took 5 to 6 comes back to false and
                // 5, and Math.max keeps the count from going below 0.
                comment.f_isGood = !comment.f_isGood;
                comment.f_goodAmount = Math.max(0, comment.f_goodAmount + (comment.f_isGood ? 1 : -1));
                if (callback != null) {
                    callback.onResult(comment);
                }
            }
        }, targetId, comment.f_commentId, comment.f_isGood ? 1 : 2);
        NetSceneQueue.getInstance().send(scene);
    }

    /** Hook for fragments that remember likes locally. */
    protected void onLiked(Comment comment) {
    }

    @Override
    public void showUserProfile(Comment comment) {
        openById(comment.f_roleId);
    }

    @Override
    public void openById(long roleId) {
        // Ids below 1 mean the commenter has no role to open.
        if (roleId < 1) {
            TGTToast.showToast(getString(R.string.comment_no_role));
            return;
        }
        ChatMsgHelper2.openRoleAttribute(context, roleId, false);
    }

    @Override
    public void delete(final Comment comment, CommentCallback2 callback) {
        InfoDelCommentScene scene = new InfoDelCommentScene(infoId, comment.f_commentId);
        scene.setOnNetEndListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int type, int errCode, String errMsg, JSONObject responseJson, Object data) {
                if (type == 0 && errCode == 0) {
                    // Only the entry in comments is removed; onLoaded then shows the empty text if
                    // it was the last one.
                    comments.remove(comment);
                    resultOk = true;
                    onLoaded(true);
                } else {
                    showToast2(TextUtils.isEmpty(errMsg) ? getString(R.string.info_comment_failed) : errMsg);
                }
            }
        });
        NetSceneQueue.getInstance().send(scene);
    }

    protected class CommentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            return comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are; host is set only on inflate, since it is the
            // same object for every row.
            CommentViewItem item = (CommentViewItem) convertView;
            if (item == null) {
                item = (CommentViewItem) LayoutInflater.from(context).inflate(R.layout.info_comment_item, parent, false);
                item.setHost(host);
            }
            // Bound on every call, so a recycled row shows this position's comment.
            item.bind(comments.get(position));
            return item;
        }
    }
}
