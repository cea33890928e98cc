/*
 * Base for list item views in an information feed: the constructor inflates the subclass layout
 * and makes the whole view clickable, setController attaches an optional time-and-comment child
 * and builds image display options, and setItem binds an InformationItem and redraws the title.
 * setController must run before setItem, because click handling, subclass binding and title
 * rendering read the controller, titleView and displayOptions it prepares. A click reads the bean
 * and extra data from tags on the clicked view, opens a live chat, a web page or a detail screen,
 * and then reports statistics.
 */
package com.tencent.gamehelper.ui.information.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.Channel;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.InformationBean;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.UpdateInfoViewScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.stats.StatReporter;
import com.tencent.gamehelper.ui.chat.LiveChatFragment;
import com.tencent.gamehelper.ui.information.InformationDetailActivity;
import com.tencent.gamehelper.ui.information.InformationItem;
import com.tencent.gamehelper.ui.information.InformationAdapterParams;
import com.tencent.gamehelper.ui.information.InformationPopup;
import com.tencent.gamehelper.view.RoundBgSpan;
import com.tencent.gamehelper.webview.WebViewActivity;

import master.flame.danmaku.danmaku.util.ButtonHandler;

public abstract class InfoItemView extends FrameLayout {

    protected Context context;
    /**
     * Shared adapter parameters, null until setController; onItemClick, the long-press action and
     * subclass binding dereference it.
     */
    protected InformationAdapterParams controller;
    protected InformationItem item;
    /**
     * Stays null unless the subclass returns a nonzero container id from getTimeCommentViewId and
     * that view is a ViewGroup.
     */
    protected TimeAndCommentView timeCommentView;

    /**
     * Left null here; subclasses look it up after setController, and updateTitle does nothing
     * while it is null.
     */
    protected TextView titleView;
    /**
     * Built in setController from a per-game default drawable, which is shown while loading, on
     * failure and for empty URLs.
     */
    protected DisplayImageOptions displayOptions;

    protected View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onItemClick(v);
        }
    };

    /**
     * A long press offers one action, unfavoriting the bean stored as the pressed view's tag;
     * choosing it calls the controller's favorite handler and closes the popup.
     */
    protected View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(final View v) {
            final InformationBean bean = (InformationBean) v.getTag();
            final InformationPopup popup = new InformationPopup(context, R.layout
                    .pop_single_function_layout);
            popup.setViewText(R.id.funtion1, "取消收藏");
            popup.setViewClickListener(R.id.funtion1, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controller.favoriteHandler.removeFavorite(bean);
                    popup.dismiss();
                }
            });
            popup.showCentered(v);
            return false;
        }
    };

    /**
     * getLayoutId is called from this constructor, before subclass field initializers run, so
     * overrides must return a constant; a zero id skips inflation.
     */
    public InfoItemView(Context context) {
        super(context);
        this.context = context;
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            LayoutInflater.from(this.context).inflate(layoutId, this, true);
        }
        this.setOnClickListener(itemClickListener);
    }

    public void setController(InformationAdapterParams controller) {
        this.controller = controller;
        // The time-comment child is attached first because it needs the controller just assigned
        // and the layout inflated in the constructor.
        attachTimeComment();
        initDisplayOptions();
        
    }

    public void setItem(InformationItem item) {
        this.item = item;
        updateTitle();
        if (this.timeCommentView != null) {
            this.timeCommentView.bindInfo(item);
        }
    }

    protected void attachTimeComment() {
        // A zero id means there is no time-comment row; a missing view or one that is not a
        // ViewGroup is skipped silently.
        int viewId = getTimeCommentViewId();
        if (viewId != 0) {
            View view = findViewById(viewId);
            if (view instanceof ViewGroup) {
                timeCommentView = new TimeAndCommentView(context);
                timeCommentView.setInfoItem(this.controller);
                ((ViewGroup) view).addView(timeCommentView);
            }
        }
    }

    protected int getTimeCommentViewId() {
        return 0;
    }

    protected abstract int getLayoutId();

    protected void updateTitle() {
        if (item != null && item.bean != null && titleView != null) {
            InformationBean bean = item.bean;
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            if (bean.f_isTop == 1) {
                //置顶
                addTopTag(ssb);
            }
            // Concatenating with the empty string writes a String back into the bean, so a null
            // title is stored as the text null before it is appended.
            bean.f_title = "" + bean.f_title;
            ssb.append(bean.f_title);
            titleView.setText(ssb);
        }
    }

    protected void addTopTag(SpannableStringBuilder ssb) {
        //置顶tag
        if (ssb != null) {
            // The label is inserted at offset 0 and the rounded background span covers offsets 0
            // to 2, exactly those two characters, whatever the builder already held.
            ssb.insert(0, "置顶");
            int color = Color.parseColor("#f35f08");
            RoundBgSpan span = new RoundBgSpan(context, color, color);
            ssb.setSpan(span, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Every route that does not return early ends with one click report carrying the bean, the
     * controller's stat fields, the one-based position and the recommendation ids.
     */
    protected void onItemClick(View view) {
        // The position tag is zero-based and is reported one-based: a tag of 4 becomes 5, and
        // without an Integer tag the position stays 0.
        int position = 0;
        Object posObj = view.getTag(R.id.position);
        if (posObj != null && posObj instanceof Integer) {
            position = (Integer) posObj;
            position += 1;
        }
        // The clicked view must carry its InformationBean as its default tag; subclasses set this
        // on the child views they make clickable.
        InformationBean bean = (InformationBean) view.getTag();
        // The three routes are exclusive: live channels open live chat or a button action,
        // redirect items open the web view, and everything else opens the detail screen.
        if (Channel.isLive(controller.channel.type)) {
            // Without an Activity context or a bound role the method returns before the statistics
            // report.
            if (!(context instanceof Activity) ||
                    !ButtonHandler.isBindRole(controller.gameItem, (Activity) context)) {
                return;
            }
            Role role = AccountMgr.getInstance().getCurrentRole();
            // An empty button info starts the live video chat for the bean's group with the
            // current role id; otherwise the string is wrapped in ButtonInfo and handled by
            // ButtonHandler.
            if (TextUtils.isEmpty(bean.f_buttonInfo)) {
                LiveChatFragment.startLiveVideoChat(context, new Intent(), bean.f_groupId, 0, role
                        .f_roleId, bean.f_playTimes);
            } else {
                ButtonInfo buttonInfo = new ButtonInfo(bean.f_buttonInfo);
                ButtonHandler.handleButtonClick(context, controller.gameItem, buttonInfo);
            }
        } else if (bean.f_isRedirect) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("key_webview_title",
                    context.getString(R.string.information_detail_title));
            intent.putExtra("KEY_WEBVIEW_FROM_INFORMATION", true);
            intent.putExtra("icon", bean.f_icon);
            intent.putExtra("summary", bean.f_subTitle);
            intent.putExtra("infoId", bean.f_infoId);
            intent.putExtra("title", bean.f_title);
            intent.putExtra("url", bean.f_redirectAddr);
            int gameId = controller.gameItem != null ? controller.gameItem.f_gameId : 0;
            String url = bean.f_redirectAddr;
            intent.putExtra("game_ID", gameId);
            // The URL type only chooses the extra key: type 1 and unknown values use the plain URL
            // key, while types 2 and 3 use their own keys and also set needToAddParamForNormal.
            switch (bean.f_urlType) {
                case 1:
                    intent.putExtra("open_url", url);
                    break;
                case 2:
                    intent.putExtra("open_url_with_sig", url);
                    intent.putExtra("needToAddParamForNormal", true);
                    break;
                case 3:
                    intent.putExtra("key_open_url_with_role", url);
                    intent.putExtra("needToAddParamForNormal", true);
                    break;
                default:
                    intent.putExtra("open_url", url);
            }
            context.startActivity(intent);
            // After the page opens, a view-count update for the info id is queued on the shared
            // network queue.
            UpdateInfoViewScene scene = new UpdateInfoViewScene(bean.f_infoId);
            NetSceneQueue.getInstance().send(scene);
        } else {
            EventCenter eventCenter = EventCenter.getInstance();
            eventCenter.postEvent(EventId.ON_CLOSE_INFORMATION_DETAIL, null);
            Intent intent = new Intent(context, InformationDetailActivity.class);
            intent.putExtra("eventId", controller.eventId);
            intent.putExtra("modId", controller.modId);
            intent.putExtra("information_detail_bean", bean);
            intent.putExtra("information_detail_type",
                    controller.channel.channelId);
            intent.putExtra("information_comment_target_id",
                    (String) view.getTag(R.id.informmation_detail_target_id));
            intent.putExtra("information_comment_amount",
                    (Integer) view.getTag(R.id.information_detail_comment_amount));
            intent.putExtra("KEY_INFORMATION_CLICK_POSITION", position);
            //用于统计
            intent.putExtra("KEY_INFORMATION_CHANNEL", controller.statChannel);
            intent.putExtra("KEY_INFORMATION_SUB_CHANNEL", controller.statSubChannel);

            // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when the context is not an
            // Activity, which Android otherwise rejects.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String channelName = "";
            // The detail title is the bracketed channel name followed by the item title: channel
            // News and title Patch give [News]Patch, and a hidden or empty channel name leaves
            // only the title.
            if (controller.hideChannelName) {
                channelName = "";
            } else {
                channelName = controller.channel.channelName;
            }
            if (!TextUtils.isEmpty(channelName)) {
                channelName = "[" + channelName + "]";
            }
            channelName = channelName + bean.f_title;
            intent.putExtra("information_detail_title", channelName);
            context.startActivity(intent);
        }

        //统计
        StatReporter.reportInfoClick(bean.f_title, bean.f_redirectAddr, bean.f_infoId,
                controller.eventId + 27, controller.modId, bean.f_isVideo,
                0, controller.statChannel,
                controller.statSubChannel, position, bean.f_recommendedId, bean.f_recommendedAlgId,
                controller.channel.channelId);
    }

    private void initDisplayOptions() {
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        // The default image is looked up by name per game: game id 7 gives
        // information_default_img_7, and with no current game the suffix is 0. getIdentifier
        // returns 0 when no such drawable exists, and the generic default is then used.
        String imgName = "information_default_img_" + ((gameItem != null) ? gameItem.f_gameId : 0);
        int id = context.getResources().getIdentifier(imgName, "drawable", context.getPackageName());
        if (id == 0) {
            id = R.drawable.information_default_img;
        }

        // Memory and disk caching are on, and the same fallback drawable shows for empty URLs, for
        // failures and while loading.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageForEmptyUri(id)
                .showImageOnFail(id)
                .showImageOnLoading(id)
                .build();
    }
}
