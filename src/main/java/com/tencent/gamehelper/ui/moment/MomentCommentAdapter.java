/*
 * Shows the comments of one moment in a ListView, loading them page by page from the server and
 * merging in comments the user has just posted on the device. Each page request carries the id and
 * time of the last comment that came from the server. When a page is parsed, any id already
 * recorded by addLocalComment is dropped, so a reply shown locally is not listed twice. A trailing
 * entry with commentId -1 acts as the loading footer, and each row's background depends on its
 * position in the list. Comment text is built by CommentFormatter from CommentSpan instances made
 * by spanFactory, and span clicks lead either to CommentActionHandler or to the FeedActions
 * methods implemented here.
 */
package com.tencent.gamehelper.ui.moment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.FeedManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.netscene.CommentListScene;
import com.tencent.gamehelper.netscene.DelMomentScene;
import com.tencent.gamehelper.netscene.LikeMomentScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.ui.moment.action.FeedActions;
import com.tencent.gamehelper.ui.moment.common.ClickableTextSpan;
import com.tencent.gamehelper.ui.moment.common.SpanFactory;
import com.tencent.gamehelper.ui.moment.common.SpanMovementMethod;
import com.tencent.gamehelper.ui.moment.feed.FeedListAdapter2;
import com.tencent.gamehelper.ui.moment.model.CommentData;
import com.tencent.gamehelper.ui.moment.model.MomentConfig;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.CustomDialogFragment;
import com.tencent.gamehelper.view.ActionPopup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MomentCommentAdapter extends FeedListAdapter2<CommentData> implements FeedActions {
    /**
     * Ids of comments added through addLocalComment that have not yet come back in a server page.
     * parseFeedList drops and forgets a match, getLastFeedId skips these ids, and
     * removeCommentById clears one.
     */
    private List<Long> pendingCommentIds = new ArrayList<>();
    private CommentActionHandler commentActions;

    private PopupWindow commentMenu;

    private View rootView;
    private final Drawable firstItemBackground;
    private final Drawable lastItemBackground;
    private final Drawable itemBackground;
    private final int grayBackgroundColor;
    private final int commentPaddingTb;
    private final int likePaddingBottom;

    /**
     * The mode number passed here decides how a CommentSpan behaves: 1 opens the user's moment
     * page, 2 handles a comment click and the owner's long-press menu, and 3 only receives the
     * link color.
     */
    private SpanFactory spanFactory = new SpanFactory() {

        @Override
        public ClickableTextSpan createMoreSpan() {
            return new CommentSpan(3);
        }

        @Override
        public ClickableTextSpan createUserSpan(long userId) {
            return new CommentSpan(userId, 1);
        }

        @Override
        public ClickableTextSpan createCommentSpan(CommentData comment) {
            return new CommentSpan(comment, 2);
        }
    };
    private CommentFormatter contentFormatter;

    public MomentCommentAdapter(Activity activity, ListView listView, FeedPageState span, View rootView) {
        super(activity, listView, span);
        this.rootView = rootView;
        // commentConverter is an instance field initializer, so it has already been assigned when
        // the constructor body runs after super().
        this.commentActions = new CommentActionHandler(activity, span, commentConverter);
        // The page size from MomentConfig replaces whatever the base constructor set, and it is
        // sent with every CommentListScene.
        this.pageSize = MomentConfig.getCommentPageNum();

        // Drawables, color and dimensions are resolved once here, so getView can reuse them for
        // every row.
        this.firstItemBackground = ContextCompat.getDrawable(this.activity, R.drawable.feed_first_bg_shape);
        this.lastItemBackground = ContextCompat.getDrawable(this.activity, R.drawable.feed_last_bg_shape);
        this.itemBackground = ContextCompat.getDrawable(this.activity, R.drawable.feed_bg_shape);
        this.grayBackgroundColor = ContextCompat.getColor(this.activity, R.color.feed_bg_gray);
        this.commentPaddingTb = (int) this.activity.getResources().getDimension(R.dimen.feed_comment_padding_tb);
        this.likePaddingBottom = (int) this.activity.getResources().getDimension(R.dimen.feed_like_pb);
        this.contentFormatter = new CommentFormatter(this.activity, spanFactory);
    }

    @Override
    public BaseNetScene createNetScene() {
        // This is 0 when lastFeedId matches no loaded comment, for example on the first page.
        long opTime = findItemTimeById(lastFeedId);
        return new CommentListScene(pageState.gameId, pageState.userId, pageState.feedId, lastFeedId, opTime, pageSize);
    }

    /**
     * Walks items from the end backward and returns the time of the first comment whose id
     * matches, or 0 if none does.
     */
    private long findItemTimeById(long commentId) {
        long opTime = 0;
        for (int i = items.size() - 1; i >= 0; i--) {
            CommentData d = items.get(i);
            if (d.commentId == commentId) {
                opTime = d.time;
                break;
            }
        }
        return opTime;
    }

    @Override
    public void addLoadingItem() {
        // an item with commentId -1 is the loading footer
        if (items.size() > 0 && items.get(items.size() - 1).commentId == -1) {
            return;
        }
        CommentData d = new CommentData();
        d.commentId = -1;
        this.items.add(d);
        notifyDataSetChanged();
    }

    @Override
    public void removeLoadingItem() {
        // Only the last item is checked, because addLoadingItem always appends the footer at the
        // end.
        if (items.size() == 0)
            return;
        CommentData d = items.get(items.size() - 1);
        if (d.commentId == -1) {
            items.remove(d);
            notifyDataSetChanged();
        }
    }

    @Override
    public void refreshComments() {
        FeedManager manager = FeedManager.getInstance();
        FeedItem item = manager.getItemById(pageState.feedId);
        if(item != null) {
            item.parseCommentList();
            setComments(item.commentItems);
        }
    }

    @Override
    public void setComments(List<CommentData> items) {
        super.setComments(items);
        // lastFeedId 0 means the first page was loaded. Later pages do not change the header arrow
        // or margin.
        if (lastFeedId == 0)
            updateTriangleVisibility(this.items);
    }

    /**
     * The arrow is hidden only when there are no comments and the like row is also gone. The
     * root's bottom margin is likePaddingBottom while the like row is visible and 0 otherwise.
     * Example: with no comments and a visible like row, the arrow stays visible and the margin is
     * likePaddingBottom.
     */
    private void updateTriangleVisibility(List<CommentData> data) {
        View triangleView = rootView.findViewById(R.id.triangle_view);
        View likeView = rootView.findViewById(R.id.feed_comment_like);
        if (data.size() == 0 && likeView.getVisibility() == View.GONE)
            triangleView.setVisibility(View.GONE);
        else
            triangleView.setVisibility(View.VISIBLE);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
        if (likeView.getVisibility() == View.VISIBLE) {
            lp.bottomMargin = likePaddingBottom;
        } else {
            lp.bottomMargin = 0;
        }
        rootView.setLayoutParams(lp);
    }

    /**
     * A missing "list" array or a bad entry ends parsing through the catch, and the comments
     * collected up to that point are returned. An empty list is returned if the failure comes
     * first.
     */
    @Override
    public List<CommentData> parseFeedList(JSONObject json) {
        List<CommentData> items = new ArrayList<>();
        try {
            JSONArray array = json.getJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                CommentData data = new CommentData(jsonObject);
                // Example: a local reply with id 42 is pending. When the next page contains 42,
                // that entry is skipped and 42 is removed from the pending list, so a later page
                // that holds 42 again would keep it.
                if (pendingCommentIds.contains(data.commentId)) {
                    //过滤掉已经添加到本地评论列表的回复
                    pendingCommentIds.remove(data.commentId);
                } else {
                    items.add(data);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Returns the commentId of the last item that is not a pending local comment, searching back
     * from the end, so the next page continues after the last comment the server returned. Returns
     * 0 for an empty list or when every item is pending.
     */
    @Override
    public long getLastFeedId() {
        long opTime = 0;
        for (int i = items.size() - 1; i >= 0; i--) {
            CommentData d = items.get(i);
            if (!pendingCommentIds.contains(d.commentId)) {
                opTime = d.commentId;
                break;
            }
        }
        return opTime;
    }

    @Override
    public void onListViewAttached(ListView listView) {

    }

    @Override
    public void onReleased() {

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an item's id shifts when rows are inserted or removed
        // before it.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * View type 0 is the loading footer and 1 is a comment row. This matches getViewTypeCount, so
     * the ListView only recycles a convertView into a row of the same kind.
     */
    @Override
    public int getItemViewType(int position) {
        CommentData d = items.get(position);
        if (d.commentId == -1) {
            return 0;
        }
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentData item = items.get(position);
        int type = getItemViewType(position);
        // Recycling follows the view type, so a non-null convertView already has the right layout
        // for this item.
        if (convertView == null) {
            if (item.commentId == -1) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.loading, null);
            } else {
                convertView = LayoutInflater.from(activity).inflate(R.layout.feed_comment_view, null);
            }
        }
        // The footer row keeps its inflated layout unchanged, and only comment rows are bound.
        if (type > 0) {
            TextView tv = (TextView) ViewUtils.findView(convertView, R.id.feed_comment_content);

            CharSequence content = contentFormatter.buildCommentSpan(item);
            tv.setText(content);
            tv.setMovementMethod(new SpanMovementMethod());
            // Middle rows get a flat gray background with no vertical padding. A lone row gets the
            // fully rounded shape with padding on both sides, the first row pads only the top, and
            // the last row pads only the bottom. Example with three comments: row 0 is first, row
            // 1 is gray, and row 2 is last. While the footer occupies the final position, the last
            // comment is styled as a middle row.
            if (position > 0 && position < items.size() - 1) {
                tv.setBackgroundColor(grayBackgroundColor);
                tv.setPadding(tv.getPaddingLeft(), 0, tv.getPaddingRight(), 0);
            } else if (position == 0 && position == items.size() - 1) {
                tv.setBackgroundDrawable(itemBackground);
                tv.setPadding(tv.getPaddingLeft(), commentPaddingTb, tv.getPaddingRight
                        (), commentPaddingTb);
            } else if (position == 0) {
                tv.setBackgroundDrawable(firstItemBackground);
                tv.setPadding(tv.getPaddingLeft(), commentPaddingTb, tv.getPaddingRight(), 0);
            } else if (position == items.size() - 1) {
                tv.setBackgroundDrawable(lastItemBackground);
                tv.setPadding(tv.getPaddingLeft(), 0, tv.getPaddingRight(), commentPaddingTb);
            }
        }
        return convertView;
    }


    /**
     * The id is recorded right away on the calling thread, before the row is appended on the UI
     * thread. A page parsed in between therefore already filters this comment. The row goes at the
     * end, and the arrow and margin are refreshed.
     */
    public void addLocalComment(final CommentData d) {
        pendingCommentIds.add(d.commentId);
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    items.add(d);
                    notifyDataSetChanged();
                    updateTriangleVisibility(items);
                }
            });
    }

    /**
     * The id leaves the pending list immediately. The row is removed later on the UI thread, at
     * the first position whose commentId matches, and nothing is removed if no row matches.
     */
    public void removeCommentById(final long commentId) {
        pendingCommentIds.remove(commentId);
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < items.size(); i++) {
                        CommentData d = items.get(i);
                        if (d.commentId == commentId) {
                            final int position = i;
                            if (activity != null)
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        items.remove(position);
                                        notifyDataSetChanged();
                                        updateTriangleVisibility(items);
                                    }
                                });
                            break;
                        }
                    }
                }
            });
    }

    /**
     * setPressed only stores a flag, and updateDrawState reads it to paint the pressed highlight.
     * The fields a span uses depend on its constructor: targetUserId for mode 1 and comment for
     * mode 2.
     */
    public class CommentSpan extends ClickableTextSpan {
        private int mode;
        private boolean pressed;
        private long targetUserId;
        private CommentData comment;

        public CommentSpan(int mode) {
            this.mode = mode;
        }

        public CommentSpan(long targetUserId, int mode) {
            this.targetUserId = targetUserId;
            this.mode = mode;
        }

        public CommentSpan(CommentData comment, int mode) {
            this.comment = comment;
            this.mode = mode;
        }

        @Override
        public void setPressed(boolean isSelected) {
            this.pressed = isSelected;
        }

        @Override
        public void onLongClick(View widget, int ty) {
            // The menu appears only for comment spans, when the viewer owns the page and the
            // comment was written by someone else.
            if (mode == 2 && pageState.userId == pageState.ownerUserId && pageState.userId
                    != comment.userId) {
                // The popup anchor is centered horizontally and raised by the widget height.
                // Example: width 600, height 40 and ty 120 give x = 300 and y = 80.
                int x = widget.getWidth() / 2;
                int y = ty - widget.getHeight();
                // commentMenu is stored so that both click handlers can dismiss it. The first
                // handler deletes the comment through CommentActionHandler, and the second passes
                // the author to pageState.span for blacklisting.
                commentMenu = ActionPopup.show(activity, widget, "删除", "拉黑", x, y, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        commentActions.deleteComment(pageState.feedId, comment);
                        commentMenu.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pageState.span.addToBlacklist(comment.userId);
                        commentMenu.dismiss();
                    }
                });
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // User-name spans and "more" spans are drawn in the link blue, while comment text uses
            // the dark color. Underlines are always turned off.
            if (mode == 1 || mode == 3)
                ds.setColor(activity.getResources().getColor(R.color.feed_text_blue));
            else
                ds.setColor(activity.getResources().getColor(R.color.c_0e0e0e));
            ds.setUnderlineText(false);

            if (pressed)
                ds.bgColor = activity.getResources().getColor(R.color.info_item_pressed);
            else
                ds.bgColor = activity.getResources().getColor(R.color.transparent);
        }

        @Override
        public void onClick(View widget) {
            // A click on a mode 3 span is ignored here.
            switch (mode) {
                case 1:
                    openProfileById(targetUserId);
                    break;
                case 2:
                    commentActions.onCommentClick(pageState.feedId, comment);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Builds the draft for a reply to the clicked comment. The author fields come from the current
     * page user, with the main role for the feed's game or 0 if there is none. The reply target
     * fields and the commentId are copied from the clicked comment. CommentActionHandler receives
     * this converter in the constructor.
     */
    CommentTransform commentConverter = new CommentTransform() {
        @Override
        public CommentData transform(CommentData comment) {
            Role gameRole = RoleManager.getInstance().getMainRoleByGameId(pageState.feedGameId);
            CommentData d = new CommentData();
            d.commentId = comment.commentId;
            d.userId = pageState.userId;
            d.roleId = gameRole == null ? 0 : gameRole.f_roleId;
            d.name = pageState.nickName;
            d.replyRoleId = comment.roleId;
            d.replyUserId = comment.userId;
            d.replyName = comment.name;
            return d;
        }
    };

    @Override
    public void likeFeed(FeedItem item) {
        // Toggles the like: an f_isLike of 0 sends action 1, and any other value sends action 0.
        int action = item.f_isLike == 0 ? 1 : 0;
        Role role = RoleManager.getInstance().getMainRoleByGameId(item.f_gameId);
        long mainRoleId = role == null ? 0 : role.f_roleId;
        LikeMomentScene scene = new LikeMomentScene(item.f_gameId, pageState.userId, pageState
                .nickName, mainRoleId, item.f_feedId, action);
        NetSceneQueue.getInstance().addScene(scene);
    }

    /**
     * The delete request is queued only after the right-hand confirm button is pressed, and the
     * dialog is dismissed first.
     */
    @Override
    public void deleteFeed(final FeedItem item) {
        CustomDialogFragment dialog = new CustomDialogFragment();
        dialog.setTitleLayoutVisibility(View.GONE);
        dialog.setRightTextColor(R.color.r_btn_orange_orange);
        dialog.setMessageText(activity.getResources().getString(R.string.moment_feed_delete));
        dialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                final DelMomentScene s = new DelMomentScene(item.f_gameId, pageState.userId, item.f_feedId);
                NetSceneQueue.getInstance().addScene(s);
            }
        });
        // The cast means the adapter must be constructed with a BaseActivity, because the dialog
        // needs its support FragmentManager.
        dialog.show(((BaseActivity) activity).getSupportFragmentManager(), "feed_delete");
    }

    @Override
    public void openProfile(FeedItem item) {
        MomentNavigator.openMomentPage(activity, pageState, item.f_userId);
    }

    @Override
    public void openFeedDetail(FeedItem item) {
        // The scene type and the feed's game and id are passed as extras to the single-moment
        // screen.
        Intent intent = new Intent(activity, SingleMomentActivity.class);
        intent.putExtra("scene", pageState.sceneType);
        intent.putExtra("feedGameId", item.f_gameId);
        intent.putExtra("feedId", item.f_feedId);
        if (activity != null)
            activity.startActivity(intent);
    }

    @Override
    public void openProfileById(long userId) {
        MomentNavigator.openMomentPage(activity, pageState, userId);
    }

    /**
     * Follows the same confirm-then-act pattern as deleteFeed. MomentNavigator queues the
     * blacklist request only after confirmation.
     */
    @Override
    public void addToBlacklist(final long userId) {
        CustomDialogFragment dialog = new CustomDialogFragment();
        dialog.setTitleLayoutVisibility(View.GONE);
        dialog.setRightTextColor(R.color.r_btn_orange_orange);
        dialog.setMessageText(activity.getResources().getString(R.string.moment_feed_addblack));
        dialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                MomentNavigator.addToBlacklist(userId);
            }
        });
        dialog.show(((BaseActivity) activity).getSupportFragmentManager(), "addblack");
    }
}
