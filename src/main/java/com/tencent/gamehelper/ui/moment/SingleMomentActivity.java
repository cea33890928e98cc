/*
 * Shows one moment with its comments: the moment is the list header and MomentCommentAdapter fills
 * the rest. onCreate binds any cached copy at once and asks the server for the detail. The reply
 * rebinds the header, or, when nothing was cached, can replace the page with a deleted message.
 * Storage events for likes, comment adds and comment deletes update the header and comment list
 * when they concern this feed, and deleting the feed closes the page. Each new instance broadcasts
 * its hashCode, which makes older detail pages close.
 */
package com.tencent.gamehelper.ui.moment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.event.EventCenter2;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.FeedManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.model.FeedMsg;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.MomentDetailScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.ui.moment.feed.FeedItemView;
import com.tencent.gamehelper.ui.moment.feed.FeedPageListView;
import com.tencent.gamehelper.ui.moment.listener.MomentCallback;
import com.tencent.gamehelper.ui.moment.model.CommentData;
import com.tencent.gamehelper.utils.JsonUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单条动态详情页面
 */
public class SingleMomentActivity extends BaseActivity implements View.OnClickListener,
        EventListener, MomentCallback {
    private MomentCommentAdapter feedController;
    private FeedPageListView momentListView;

    private FeedPageState pageState;
    /**
     * Set when a cached copy was bound, and the server's deleted reply is then ignored.
     */
    private Boolean hasCachedItem = false;

    /**
     * The current moment, first taken from the cache and later replaced by the server's copy.
     * Events are matched against its f_feedId.
     */
    private FeedItem feedItem;

    private FeedItemView itemView;
    /**
     * The comment area inside the header, handed to MomentCommentAdapter.
     */
    private View commentView;

    private EventCenter2 eventCenter;
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int hashcode = intent.getIntExtra("KEY_HASHCODE", 0);
            // Every other open instance finishes, because the hash identifies the sender.
            if (SingleMomentActivity.this.hashCode() != hashcode) {
                // 上层页面新建了一个单条动态界面，所以原先的页面需要删除
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup, including eventCenter, pageState and the views, happens only here. It runs
        // the same for an instance restored from saved state.
        {
            // 注册动态相关事件监听器
            eventCenter = new EventCenter2();
            // These four storage events reach eventProc until onDestroy unregisters them.
            eventCenter.register(EventId.ON_STG_FEED_LIKE_MOD, this);
            eventCenter.register(EventId.ON_STG_FEED_ITEM_DEL, this);
            eventCenter.register(EventId.ON_STG_FEED_COMMENT_ADD, this);
            eventCenter.register(EventId.ON_STG_FEED_COMMENT_DEL, this);

            // 布局
            setContentView(R.layout.activity_moment_single);

            // 当前gameId、userId以及nickname
            int gameId = AccountMgr.getInstance().getCurrentGameInfo().f_gameId;
            AccountMgr.PlatformAccountInfo tmp = AccountMgr.getInstance().getPlatformAccountInfo();
            // The account's userId arrives as a string and is parsed to a long, which is compared
            // with comment authors.
            long userId = JsonUtils.parseLong(tmp.userId);
            AppContact contact = AppContactManager.getInstance().getAppContact(userId);
            // The contact's nickname wins over the platform account's, and it becomes the author
            // name when this user replies.
            String nickName = (contact == null) ? tmp.nickName : contact.f_nickname;

            // init动态列表
            momentListView = (FeedPageListView) findViewById(R.id.moment_listview);
            momentListView.setMomentCallback(this);

            Intent intent = getIntent();

            int sceneType = intent.getIntExtra("scene", 0);
            int feedGameId = intent.getIntExtra("feedGameId", 0);
            long feedId = intent.getLongExtra("feedId", 0);

            // 找不到对应的主角色时，角色id就是0
            Role role = RoleManager.getInstance().getMainRoleByGameId(gameId);
            pageState = new FeedPageState(this, momentListView);
            pageState.pageType = 3;
            pageState.sceneType = sceneType;
            pageState.gameId = gameId;
            pageState.userId = userId;
            // roleGameId is only filled in scene 0.
            pageState.roleGameId = pageState.sceneType == 0 ? gameId : 0;
            pageState.feedGameId = feedGameId;
            pageState.feedId = feedId;
            pageState.roleId = (role == null) ? 0 : role.f_roleId;
            pageState.nickName = nickName;
            // A cached copy is shown at once. Its owner is set before the header is bound, which
            // shows Delete on one's own moment. hasCachedItem then stops a later "deleted" reply
            // from wiping the page.
            feedItem = FeedManager.getInstance().getItemById(feedId);
            if (feedItem != null) {
                pageState.ownerUserId = feedItem.f_userId;
            }
            // setupHeader must run before bindFeed and before the adapter is built, because it
            // creates itemView and finds commentView.
            setupHeader();

            if (feedItem != null) {
                hasCachedItem = true;
                feedItem.parseFeedData();
                itemView.bindFeed(feedItem);
            } else {
                // The header stays hidden until the server reply makes it visible.
                itemView.setVisibility(View.GONE);
            }

            // 评论列表
            feedController = new MomentCommentAdapter(this, momentListView, pageState, commentView);
            momentListView.setFeedAdapter(feedController);

            // 请求动态状态详情
            requestFeedDetail(true);

            // The detail request above is the only one sent with the callback. handleReplyIntent
            // below runs after pageState is complete, because the reply transform reads userId,
            // nickName and feedGameId from it.
            setTitle(getString(R.string.information_detail_title));

            // 处理回复跳转过来需求
            handleReplyIntent();

            // 注册关闭通知，并通知其他已打开的单条动态页面关闭
            IntentFilter intentFilter = new IntentFilter("com.tencent.gamehelper.ui.moment.SingleMomentActivity");
            // Registering before sending means this instance also receives its own broadcast,
            // which the hashCode check ignores.
            LocalBroadcastManager.getInstance(AppInitializer.getInstance().getContext())
                    .registerReceiver(finishReceiver, intentFilter);
            Intent launchIntent = new Intent();
            launchIntent.setAction("com.tencent.gamehelper.ui.moment.SingleMomentActivity");
            launchIntent.putExtra("KEY_HASHCODE", hashCode());
            LocalBroadcastManager.getInstance(AppInitializer.getInstance().getContext()).sendBroadcast(launchIntent);
        }
    }

    /**
     * Opens the reply box at once when the activity was launched with the "reply" extra. The
     * FeedMsg in "feedMsg" must be present in that case.
     */
    private void handleReplyIntent() {
        Intent intent = getIntent();
        boolean reply = intent.getBooleanExtra("reply", false);
        if (reply) {
            // 提取评论和回复所需字段
            FeedMsg msg = (FeedMsg) intent.getSerializableExtra("feedMsg");
            CommentData commentData = new CommentData();
            commentData.commentId = msg.f_commentId;
            commentData.userId = msg.f_userId;
            commentData.roleId = msg.f_roleId;
            commentData.name = msg.f_name;
            commentData.replyUserId = msg.f_replyUserId;
            commentData.replyRoleId = msg.f_replyRoleId;
            commentData.replyName = msg.f_replyName;
            // The transform writes the current user as author, the main role of feedGameId as role
            // (0 if there is none), and the message's author as the reply target; commentId is
            // copied from the source. The hint names msg.f_name, and the comment goes to
            // msg.f_feedId.
            new CommentActionHandler(this, pageState, new CommentTransform() {

                @Override
                public CommentData transform(CommentData source) {
                    Role role = RoleManager.getInstance().getMainRoleByGameId(pageState.feedGameId);
                    CommentData commentData = new CommentData();
                    commentData.commentId = source.commentId;
                    commentData.userId = pageState.userId;
                    commentData.roleId = role == null ? 0 : role.f_roleId;
                    commentData.name = pageState.nickName;
                    commentData.replyRoleId = source.roleId;
                    commentData.replyUserId = source.userId;
                    commentData.replyName = source.name;
                    return commentData;
                }
            }).showInput(msg.f_feedId, commentData);
        }
    }

    private void setupHeader() {
        itemView = (FeedItemView) LayoutInflater.from(this).inflate(R.layout.feed_item_view, null);
        // Bottom padding is zeroed so the header sits flush on the comment list below.
        itemView.setPadding(itemView.getPaddingLeft(), itemView.getPaddingTop(), itemView.getPaddingRight(), 0);
        commentView = itemView.findViewById(R.id.feed_comment);
        itemView.setPageState(pageState);
        momentListView.addHeaderView(itemView);
    }

    private void requestFeedDetail(boolean setListener) {
        if (null != pageState) {
            MomentDetailScene scene = new MomentDetailScene(pageState.gameId, pageState.userId, pageState.roleId, pageState.feedId);
            // Without the listener, the scene is queued and its result is not handled here.
            if (setListener) {
                scene.setCallback(netCallback);
            }
            NetSceneQueue.getInstance().addScene(scene);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sends one more detail request, without a callback, as the page closes.
        requestFeedDetail(false);
        // Unregistering is wrapped so that a failure is only logged.
        try {
            LocalBroadcastManager.getInstance(AppInitializer.getInstance().getContext())
                    .unregisterReceiver(finishReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        eventCenter.unregisterAll();
    }

    @Override
    public void eventProc(EventId eventId, Object o) {
        switch (eventId) {
            case ON_STG_FEED_LIKE_MOD:
                FeedItem item = (FeedItem) o;
                // The number passed as type goes unchanged to parseFeedData, setAlter and
                // updateFeed.
                refreshItem(item, 2);
                break;
            case ON_STG_FEED_COMMENT_ADD: {
                // 当前帖子发生的变化，更新当前帖子
                HashMap<String, Object> map = (HashMap<String, Object>) o;
                FeedItem feed = (FeedItem) map.get("feed");
                // Events for other feeds are dropped. For this feed, the map's "feed" refreshes
                // the header and its "comment" is added to the list.
                if (null != feedItem && feed.f_feedId == feedItem.f_feedId) {
                    refreshItem(feed, 3);
                    CommentData comment = (CommentData) map.get("comment");
                    if (null != feedController) {
                        feedController.addLocalComment(comment);
                    }
                }
                break;
            }
            case ON_STG_FEED_COMMENT_DEL: {
                // 当前帖子发生的变化，更新当前帖子
                HashMap<String, Object> map = (HashMap<String, Object>) o;
                // This local shadows the field, so the field is reached as this.feedItem.
                FeedItem feedItem = (FeedItem) map.get("feed");
                if (null != this.feedItem && feedItem.f_feedId == this.feedItem.f_feedId) {
                    refreshItem(feedItem, 3);
                    // The map must carry commentId as a Long for this unboxing.
                    long commentId = (long) map.get("commentId");
                    if (null != feedController) {
                        feedController.removeCommentById(commentId);
                    }
                }
                break;
            }
            case ON_STG_FEED_ITEM_DEL:
                FeedItem feed = (FeedItem) o;
                // onItemDeleted checks that the id matches before closing.
                onItemDeleted(feed); // 删除了当前item
                break;
            default:
                break;
        }
    }

    /**
     * Returns early unless the changed feed is still cached and is the one shown.
     */
    public void refreshItem(FeedItem changedItem, final int type) {
        if (null == changedItem) {
            return;
        }
        // The cached copy is read again instead of using the event's object, so the latest stored
        // state is the one used.
        FeedItem newItem = FeedManager.getInstance().getItemById(changedItem.f_feedId);
        if (newItem == null) {
            return;
        }
        final FeedItem finalNewItem = newItem;
        if (null == feedItem || finalNewItem.f_feedId != feedItem.f_feedId) {
            return;
        }
        // Parsing runs on the calling thread; only the merge and the view update are posted to the
        // UI thread.
        finalNewItem.parseFeedData(type);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The fresh copy is handed to setAlter on the existing feedItem, and the header is
                // then updated from that object.
                SingleMomentActivity.this.feedItem.setAlter(finalNewItem, type);
                if (null != itemView) {
                    itemView.updateFeed(SingleMomentActivity.this.feedItem, type);
                }
            }
        });

    }

    public void onItemDeleted(FeedItem item) {
        if (null == item) {
            return;
        }
        if (null == feedItem) {
            return;
        }
        if (item.f_feedId != feedItem.f_feedId) {
            return;
        }
        // finish runs through runOnUiThread, like the other view changes here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    private OnNetEndListener netCallback = new OnNetEndListener() {
        @Override
        public void onNetEnd(int netId, int errCode, String errMsg, JSONObject responseJson, Object extra) {
            // netId 0 with errCode 0 is handled as success, and the detail JSON is read from
            // "data".
            if (netId == 0 && errCode == 0) {
                try {
                    JSONObject data = responseJson.getJSONObject("data");
                    // The server copy replaces the cached one, and ownerUserId is refreshed from
                    // it before the header rebinds.
                    feedItem = FeedItem.initFromJson(data);
                    pageState.ownerUserId = feedItem.f_userId;
                    feedItem.parseFeedData(2);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Shows the header that was hidden when nothing was cached.
                            itemView.setVisibility(View.VISIBLE);
                            itemView.bindFeed(feedItem);
                        }
                    });
                } catch (JSONException e) {
                    // A missing or malformed data object is only logged, and the page keeps what
                    // it had.
                    e.printStackTrace();
                }
            } else if (netId == 1 && errCode == -31007) {
                // netId 1 with errCode -31007 leads to the deleted message, but only on a page
                // that had no cached copy.
                if (!hasCachedItem) {
                    if (hasCachedItem) {
                        return;
                    }
                    // 动态已被删除，显示对应的提示
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // All of single_moment_content, list included, is replaced by one
                            // centered TextView.
                            ViewGroup parent = (ViewGroup) findViewById(R.id.single_moment_content);
                            parent.removeAllViews();
                            TextView textView = new TextView(SingleMomentActivity.this);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            textView.setLayoutParams(params);
                            textView.setText(getResources().getString(R.string.moment_content_delete));
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize_23px));
                            parent.addView(textView);
                            textView.setGravity(Gravity.CENTER);
                        }
                    });
                }
            }
        }
    };
}
