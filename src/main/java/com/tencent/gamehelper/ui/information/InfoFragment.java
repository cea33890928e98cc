/*
 * Shows a section of the home feed as swipeable pages, one fragment per channel, with a tab strip
 * of channel names above them. refreshData reads the host activity's intent and either adds
 * built-in single channels (collections, moments, tag) or resolves the game and button, shows the
 * cached channel list and then asks the network for a fresh one. handleChannelResponse turns the
 * response JSON into Channel objects and gives each its banners. It records last-update times in
 * AppPrefs, which drive the red dots on the tabs, and stores the raw response in
 * InfoChannelStorage for the next cache load. The inner adapter builds page fragments through
 * InfoFragmentFactory, keeps them by channel id, and pushes updated channels into live pages on
 * notifyDataSetChanged.
 */
package com.tencent.gamehelper.ui.information;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.BaseFragment;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.event.EventCenter2;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.model.Channel;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.InformationChannel;
import com.tencent.gamehelper.netscene.InfoChannelScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.stats.StatReporter;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.storage.InfoChannelStorage;
import com.tencent.gamehelper.ui.league.LeagueFragment;
import com.tencent.gamehelper.ui.main.BaseContentFragment;
import com.tencent.gamehelper.ui.main.GameMenuManager;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.ui.skin.SkinManager;
import com.tencent.gamehelper.view.ParentViewPager;
import com.tencent.gamehelper.view.pagerindicator.PageIconProvider;
import com.tencent.gamehelper.view.pagerindicator.TabPageIndicator;
import com.tencent.gamehelper.webview.WebViewFragment;
import com.tencent.gamehelper.webview.WebViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页栏目模块，主要包含一个ViewPager和几个TextView
 * ViewPager显示的是首页栏目模块
 * TextView显示的是栏目标题
 */
public class InfoFragment extends BaseContentFragment implements View.OnClickListener, EventListener {

    //模块ID
    private int modId;
    //事件ID
    private int eventId;
    //按钮ID
    private int buttonId;
    /**
     * Read from the intent in refreshData, 0 when absent; passed to page arguments and checked
     * against RoleManager to pick between the own and other-player moments channel.
     */
    private long roleId;
    /**
     * Filled by restoreSelectedGame or loadFromIntent; refreshData's local variable of the same
     * name hides it, so that method reaches this field only through this.title.
     */
    private String title;
    /**
     * Holds a channel id as text; selectInitialTab parses it to choose the first tab shown.
     */
    private String subCategory;
    //当前选中的游戏
    private GameItem currentGame;
    /**
     * Replaced on every refreshData and set to null in onDestroyView; handleChannelResponse checks
     * for null so a late network reply does not touch a destroyed view.
     */
    private FragmentStatePagerAdapter pagerAdapter;
    //保存首页栏目信息的数组
    private List<Channel> channels = new ArrayList<Channel>();
    //TextView表示首页栏目信息
    private TabPageIndicator tabIndicator;
    //主要显示首页栏目的内容信息
    private ParentViewPager viewPager;
    //事件管理器，处理游戏切换事件
    private EventCenter2 eventManager;
    /**
     * Switches the screen between loading, error (with or without a retry click) and content
     * states.
     */
    private PageStateController tipsView;

    /**
     * 切换栏目时记录该栏目的最后更新时间，并刷新指示器上的红点
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // onViewCreated calls this with position 0 even when channels is still empty; get then
            // throws and the empty catch ignores it.
            try {
                Channel channel = channels.get(position);
                if (channel.lastUpdate > 0) {
                    // Stores the channel's lastUpdate as seen. getPageIcon shows a dot only while
                    // the channel's value is greater than the stored one: with 500 from the server
                    // and 400 stored there is a dot, and after this put both are 500 and it goes
                    // away.
                    AppPrefs.getInstance().putLong("CHANNEL_LAST_UPDAT_" + channel.channelId, channel.lastUpdate);
                }
                // Redraws the tab icons so the dot change shows at once.
                tabIndicator.refresh();
            } catch (Exception e) {
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_information, null);
        //事件管理器
        eventManager = new EventCenter2();
        //注册游戏切换事件
        eventManager.register(EventId.ON_GAME_SELECT_CHANGED, this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //隐藏ActionBar
        ((BaseActivity)getActivity()).getSupportActionBar().hide();
        //去掉iv_small_avatar控件
        ViewGroup tabItemsView = (ViewGroup) getView().findViewById(R.id.tgt_information_tab_items_view);
        // Phone layout keeps a back button that finishes the activity; pad layout keeps the small
        // avatar, which opens the main drawer instead. Each branch removes the other view from the
        // tab row.
        if (!isPadLayout(getActivity())) {
            tabItemsView.removeView(getView().findViewById(R.id.tgt_id_small_avatar));
            View backView = tabItemsView.findViewById(R.id.tgt_information_iv_back);
            backView.setVisibility(View.VISIBLE);
            backView.setOnClickListener(this);
        } else {
            //取出iv_back控件
            tabItemsView.removeView(getView().findViewById(R.id.tgt_information_iv_back));
            View avatarView = tabItemsView.findViewById(R.id.tgt_id_small_avatar);
            avatarView.setVisibility(View.VISIBLE);
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getMainActivity casts the host, so in pad layout the host must be a
                    // MainActivity.
                    getMainActivity().toggleDrawer();
                    //用户行为统计
                    StatReporter.reportAvatarClick();
                }
            });
        }
        View topView = getView();
        viewPager = (ParentViewPager) topView.findViewById(R.id.tgt_information_viewpager);
        //用于监听viewpager改变事件
        viewPager.addOnPageChangeListener(pageChangeListener);

        tabIndicator = (TabPageIndicator) topView.findViewById(R.id.tgt_information_indicator);

        int textSize_1 = (int) getResources().getDimension(R.dimen.textsize_27px);
        int textSize_2 = (int) getResources().getDimension(R.dimen.textsize_29px);
        // The two dimensions are truncated to whole pixels before they reach the indicator.
        tabIndicator.setTextSizes(textSize_1, textSize_2);

        View contentView = topView.findViewById(R.id.information_content_view);
        // Built with the application context; it shows the tips view in place of the content view.
        tipsView = new PageStateController(getActivity().getApplicationContext(), (LinearLayout) topView.findViewById(R.id.information_tips_view), contentView);

        topView.findViewById(R.id.iv_search).setOnClickListener(this);

        // Must run after viewPager, tabIndicator and tipsView are assigned, since refreshData uses
        // all three.
        refreshData();

        // Marks the first page as seen and refreshes the dots.
        pageChangeListener.onPageSelected(0);
    }

    @Override
    public void refreshData() {
        View view = getView();
        //通知换肤管理器应用更改皮肤
        SkinManager.getInstance().applySkin(R.layout.fragment_information, view);

        FragmentActivity activity = getActivity();
        // A new list and a new adapter on each call, so calling refreshData again drops all old
        // pages and their cached fragments; the indicator is rebound to the new adapter.
        channels = new ArrayList<Channel>();
        pagerAdapter = new InfoPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager);

        Intent intent = activity.getIntent();

        roleId = intent.getLongExtra("KEY_INFORMATION_ROLE_ID", 0l);

        /**
         * 这些参数主要用于将从其它模块跳转到首页模块，并将直接跳转的页面控制再特定栏目
         */

        //是否显示王者时刻栏目
        boolean isSmobaMoment = intent.getBooleanExtra("KEY_SMOBA_MOMENT", false);
        //是否显示标签栏目
        boolean tags = intent.getBooleanExtra("KEY_INFORMATION_TAGS", false);
        //是否显示收藏栏目
        boolean showCollections = false;

        // A JSON parameter overrides the flags: isCollectionInfos equal to 1 turns on collections
        // (missing reads as -1, so off). An isSmobaMoment key replaces the intent value either
        // way, so {"isSmobaMoment":0} turns moments off even when KEY_SMOBA_MOMENT was true.
        if (intent.hasExtra("KEY_HOMEPAGEFUNCTION_PARAM")) {
            String paramJson = intent.getStringExtra("KEY_HOMEPAGEFUNCTION_PARAM");
            try {
                JSONObject paramObj = new JSONObject(paramJson);
                showCollections = paramObj.optInt("isCollectionInfos", -1) == 1;

                if (paramObj.has("isSmobaMoment")) {
                    isSmobaMoment = paramObj.optInt("isSmobaMoment") == 1;
                }
            } catch (JSONException e) {
                // Bad JSON leaves the flags as read from the intent.
                e.printStackTrace();
            }
        }

        // Local title, used for the built-in channels; it hides the field of the same name.
        String title = "";
        // Collections win over moments; at most one of the two is added here.
        if (showCollections) {
            //收藏栏目
            Channel channel = new Channel();
            channel.channelName = "我的收藏";
            // Built-in channels use negative ids (-1 collections, -2 moments, -3 tag), which also
            // key fragmentCache and the CHANNEL_LAST_UPDAT_ preference.
            channel.channelId = -1;
            channel.type = "text";
            channel.cache = true;
            channel.buttonType = 1;
            channels.add(channel);
            title = channel.channelName;
            pagerAdapter.notifyDataSetChanged();
        } else if(isSmobaMoment) {
            //王者时刻栏目
            Channel channel = new Channel();
            channel.channelId = -2;
            channel.type = "video";
            // A role the user owns gets the "my" name and a cached list; any other role gets the
            // other-player name and cache off.
            if (RoleManager.getInstance().containsRole(roleId)) {
                channel.channelName = "我的王者时刻";
                channel.cache = true;
            } else {
                channel.channelName = "TA的王者时刻";
                channel.cache = false;
            }
            channel.buttonType = 2;
            channels.add(channel);
            pagerAdapter.notifyDataSetChanged();
            title = channel.channelName;
        }

        //如果包含标签属性
        if (tags) {
            String param = intent.getStringExtra("tagParam");
            try {
                JSONObject paramObj = new JSONObject(param);
                // optString gives an empty string when tagName is missing; if parsing fails, title
                // keeps the collections or moments name, or "".
                title = paramObj.optString("tagName");
            } catch (Exception e) {
                e.printStackTrace();
            }
            Channel channel = new Channel();
            channel.channelName = title;
            channel.channelId = -3;
            channel.type = "text";
            channel.cache = true;
            channel.buttonType = 4;
            // The raw tag parameter string travels with the channel to its page fragment.
            channel.param = param;
            channels.add(channel);
            pagerAdapter.notifyDataSetChanged();
        } else {
            //初始化currentGame
            boolean success = isPadLayout(getActivity()) ? restoreSelectedGame() : loadFromIntent();
            if (success) {
                //设置首页栏目名
                TextView titleView = (TextView) view.findViewById(R.id.tgt_fragment_title);
                //设置标题
                titleView.setText("" + this.title);
                titleView.setVisibility(View.GONE);
                tabIndicator.setVisibility(View.INVISIBLE);

                //当前游戏支持搜索功能
                try {
                    // Search is shown only when the game's f_param JSON has search equal to 1; a
                    // null game or bad JSON throws, and the catch hides the button.
                    JSONObject paramObj = new JSONObject(currentGame.f_param);
                    int search = paramObj.optInt("search");
                    if (search == 1) {
                        view.findViewById(R.id.iv_search).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.iv_search).setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    view.findViewById(R.id.iv_search).setVisibility(View.GONE);
                }
                //加载缓存的首页栏目信息
                loadCachedChannels();
                //从网络请求数据
                requestChannels();
            } else {
                // No retry listener here, because with no menu entry a new request would have no
                // button to ask for.
                tipsView.showError(null);
            }
        }

        //特定栏目时显示标题，隐藏指示器
        if (showCollections || tags || isSmobaMoment) {
            TextView titleView = (TextView) view.findViewById(R.id.tgt_fragment_title);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
            tabIndicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 还原选中的游戏信息
     */
    private boolean restoreSelectedGame() {
        int gameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
        currentGame = GameStorage.getInstance().getItemByGameId(gameId);
        // The cast reaches BaseContentFragment's buttonId, which this class's private field of the
        // same name hides; the menu item found then overwrites the private fields.
        ButtonInfo buttonInfo = GameMenuManager.getInstance().findMenuItem(gameId, ((BaseContentFragment) this).buttonId);
        if (buttonInfo == null) {
            // currentGame is already set at this point, but returning false makes refreshData show
            // the error view.
            return false;
        }
        eventId = buttonInfo.eventId;
        modId = buttonInfo.modId;
        buttonId = buttonInfo.buttonId;
        subCategory = buttonInfo.subCategory;
        title = buttonInfo.title;
        return true;
    }

    /**
     * 从intent中加载栏目信息
     */
    private boolean loadFromIntent() {
        Activity activity = getActivity();
        Intent intent = activity.getIntent();
        // Missing extras give game 0, event 0, mod 0 and button -1; subCategory and title may be
        // null.
        int gameId = intent.getIntExtra("game_ID", 0);
        currentGame = GameStorage.getInstance().getItemByGameId(gameId);
        eventId = intent.getIntExtra("eventId", 0);
        modId = intent.getIntExtra("modId", 0);
        buttonId = intent.getIntExtra("KEY_INFORMATION_BUTTON_ID", -1);
        subCategory = intent.getStringExtra("information_subcategory");
        title = intent.getStringExtra("KEY_INFORMATION_TITLE");
        return true;
    }

    /**
     * 从提供的Json串中加载对应的栏目信息
     *
     * @param data 栏目信息Json
     * @param isCache 为true时不清空已有栏目
     */
    private void handleChannelResponse(JSONObject data, boolean isCache) {
        // A null body is dropped with no change to the view state.
        if (data != null) {
            int returnCode = data.optInt("returnCode", -1);
            // A missing returnCode reads as -1 and goes to the retry error.
            if (returnCode == 0) {
                tipsView.showContent();
                JSONObject dataObj = data.optJSONObject("data");
                if (dataObj != null) {
                    JSONArray channelsArray = dataObj.optJSONArray("channels");
                    JSONArray bannerArray = dataObj.optJSONArray("banners");
                    // A missing or empty channels array changes nothing: the list is not cleared
                    // and nothing is stored.
                    if (channelsArray != null && channelsArray.length() > 0) {
                        // On the cache pass new channels are appended after any built-in channel
                        // already in the list; the network pass clears first so the list matches
                        // the server.
                        if (!isCache) {
                            channels.clear();
                        }
                        int length = channelsArray.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject json = channelsArray.optJSONObject(i);
                            Channel channel = Channel.parse(json);
                            // Seeds the stored time only the first time a channel is seen, so a
                            // new channel starts without a dot. Example: first reply 100 stores
                            // 100; a later reply with 150 is greater than 100 and shows a dot
                            // until the page is selected.
                            if (channel.lastUpdate > 0) {
                                long lastUpdate = AppPrefs.getInstance().getLong("CHANNEL_LAST_UPDAT_" + channel.channelId);
                                if (lastUpdate <= 0) {
                                    AppPrefs.getInstance().putLong("CHANNEL_LAST_UPDAT_" + channel.channelId, channel.lastUpdate);
                                }
                            }
                            // Each banner goes to the channel whose id equals its subCategory
                            // (missing reads as -1); a banner with subCategory 12 lands only on
                            // channel 12. The list is kept as a JSON string.
                            JSONArray banners = new JSONArray();
                            if (bannerArray != null) {
                                int size = bannerArray.length();
                                for (int j = 0; j < size; j++) {
                                    JSONObject banner = bannerArray.optJSONObject(j);
                                    if (channel.channelId == banner.optLong("subCategory", -1)) {
                                        banners.put(banner);
                                    }
                                }
                            }
                            channel.banners = banners.toString();

                            // Sub-channels get the same last-update seeding and banner matching,
                            // one level deep only.
                            JSONArray subChannelsArray = json.optJSONArray("subChannels");
                            ArrayList<Channel> subChannels = new ArrayList<Channel>();
                            if (subChannelsArray != null && subChannelsArray.length() > 0) {
                                int length1 = subChannelsArray.length();
                                for (int j = 0; j < length1; j++) {
                                    JSONObject sub = subChannelsArray.optJSONObject(j);
                                    Channel subChannel = Channel.parse(sub);
                                    if (subChannel.lastUpdate > 0) {
                                        long lastUpdate = AppPrefs.getInstance().getLong("CHANNEL_LAST_UPDAT_" + subChannel.channelId);
                                        if (lastUpdate <= 0) {
                                            AppPrefs.getInstance().putLong("CHANNEL_LAST_UPDAT_" + subChannel.channelId, subChannel.lastUpdate);
                                        }
                                    }
                                    JSONArray subBanners = new JSONArray();
                                    if (bannerArray != null) {
                                        int size = bannerArray.length();
                                        for (int k = 0; k < size; k++) {
                                            JSONObject banner = bannerArray.optJSONObject(k);
                                            if (subChannel.channelId == banner.optLong("subCategory", -1)) {
                                                subBanners.put(banner);
                                            }
                                        }
                                    }
                                    subChannel.banners = subBanners.toString();
                                    subChannels.add(subChannel);
                                }
                            }
                            channel.subChannels = subChannels;
                            channels.add(channel);
                        }
                        // Comment settings are cleared on every parse that has channels, so a
                        // reply without a comment object leaves none stored.
                        AppPrefs.getInstance().remove("comment_source_value");
                        AppPrefs.getInstance().remove("comment_read_domain");
                        JSONObject commentObj = dataObj.optJSONObject("comment");
                        if (commentObj != null) {
                            int sourceValue = commentObj.optInt("source", -1);
                            String domain = commentObj.optString("domain");
                            if (!domain.isEmpty() && !domain.startsWith("http://") && !domain.startsWith("https://")) {
                                domain = "http://" + domain;
                            }
                            AppPrefs.getInstance().putInt("comment_source_value", sourceValue);
                            AppPrefs.getInstance().putString("comment_read_domain", domain);
                        }
                        // Skips view work once onDestroyView has nulled the adapter or the view is
                        // gone; the storage write below still runs.
                        if (pagerAdapter != null && getView() != null) {
                            //设置首页栏目名
                            TextView titleView = (TextView) getView().findViewById(R.id.tgt_fragment_title);
                            // One channel shows its name as a title with no tabs; more show the
                            // tab strip, refresh the dots and jump to the tab named by
                            // subCategory.
                            if (channels.size() == 1) {
                                titleView.setVisibility(View.VISIBLE);
                                titleView.setText(channels.get(0).channelName);
                                pagerAdapter.notifyDataSetChanged();
                                tabIndicator.setVisibility(View.INVISIBLE);
                            } else {
                                titleView.setVisibility(View.GONE);
                                tabIndicator.setVisibility(View.VISIBLE);
                                pagerAdapter.notifyDataSetChanged();
                                tabIndicator.refresh();
                                selectInitialTab();
                            }
                        }
                        // Saves the whole reply under this game and button; loadCachedChannels
                        // reads it back on the next refresh, and the cache pass writes the same
                        // data again.
                        InformationChannel infoChannel = new InformationChannel();
                        infoChannel.f_buttonId = buttonId;
                        infoChannel.f_gameId = currentGame.f_gameId;
                        infoChannel.f_channelInfo = data.toString();
                        InfoChannelStorage.getInstance().addOrUpdate(infoChannel);
                    }
                }
            } else {
                // A non-zero returnCode shows the error with a retry that sends a new request.
                tipsView.showError(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestChannels();
                    }
                });
            }
        }
    }

    private void showRetryIfEmpty() {
        // On a network failure the error is shown only when nothing is on screen; cached channels
        // stay visible otherwise.
        if (channels.size() == 0) {
            tipsView.showError(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestChannels();
                }
            });
        }
    }

    /**
     * 获得缓存的栏目信息
     */
    private void loadCachedChannels() {

        //加载缓存的首页栏目数组
        List<InformationChannel> list = InfoChannelStorage.getInstance().getChannels("f_gameId = ? AND f_buttonId = ?", new String[]{currentGame.f_gameId + "", buttonId + ""});
        // With nothing cached the loading view stays until the network reply arrives; only the
        // first matching row is used.
        if (list == null || list.size() == 0) {
            tipsView.showLoading();
            return;
        }
        //解析返回json并将请求的数据缓存
        try {
            JSONObject json = new JSONObject(list.get(0).f_channelInfo);
            handleChannelResponse(json, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交栏目请求
     */
    private void requestChannels() {
        // Requires currentGame to be set; uses the button and event ids resolved in refreshData.
        InfoChannelScene scene = new InfoChannelScene(currentGame.f_gameId, buttonId, eventId);
        scene.setOnNetEndListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int errType, final int errCode, String msg, final JSONObject responseObj, Object extra) {
                // The reply is handled through the app handler's queue, not inside the network
                // callback, so view updates run on that handler's thread.
                AppInitializer.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Both errType and errCode must be 0; any other pair keeps what is shown
                        // and only offers retry when empty.
                        if (errType == 0 && errCode == 0) {
                            handleChannelResponse(responseObj, false);
                        } else {
                            showRetryIfEmpty();
                        }

                    }
                });
            }
        });
        NetSceneQueue.getInstance().addScene(scene);
    }

    private void selectInitialTab() {
        int position = 0;
        try {
            // A null or non-numeric subCategory throws NumberFormatException and leaves position
            // 0.
            int index = Integer.valueOf(subCategory);
            //未找到对应栏目时以该值作为位置
            position = index;
            for (int i = 0; i < channels.size(); i++) {
                if (index == channels.get(i).channelId) {
                    viewPager.setCurrentItem(i);
                    position = i;
                    break;
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onDestroyView() {
        // Nulling the adapter tells handleChannelResponse that the view is gone.
        pagerAdapter = null;
        eventManager.unregister();
        super.onDestroyView();
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
    }

    /**
     * 获取主窗口
     */
    private MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tgt_information_iv_back: {
                Activity activity = getActivity();
                // The back button only finishes the activity in phone layout; in pad layout it
                // does nothing.
                if (activity != null && !isPadLayout(activity)) {
                    activity.finish();
                }
            }
            break;
            case R.id.iv_search: {
                startActivity(new Intent(getContext(), InformationSearchActivity.class));
            }
            default:
                break;
        }
    }

    /**
     * 信息事件处理
     */
    @Override
    public void eventProc(EventId id, final Object data) {
        switch (id) {
            case ON_GAME_SELECT_CHANGED: {
                GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
                // Reacts only when the account's current game is the game this fragment shows; the
                // event data is cast to a GameItem array for the skin.
                if (gameItem != null && currentGame != null && gameItem.f_gameId == currentGame.f_gameId) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        // Posted to the UI thread because the event may arrive on another thread.
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                SkinManager.getInstance().applySkin(R.layout.fragment_information, getView(), false, (GameItem[]) data);
                            }
                        });
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * 首页游戏栏目缓存适配器类
     */
    class InfoPagerAdapter extends FragmentStatePagerAdapter implements PageIconProvider {

        /**
         * Page fragments keyed by channel id; the map lives as long as this adapter, which
         * refreshData replaces.
         */
        private Map<Long, BaseFragment> fragmentCache = new HashMap<>();

        @SuppressLint("UseSparseArrays")
        public InfoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getPageIcon(int position) {
            //获取栏目对象
            Channel channel = channels.get(position);
            //从持久化中获取该栏目的最后一次更新时间
            long lastUpdate = AppPrefs.getInstance().getLong("CHANNEL_LAST_UPDAT_" + channel.channelId);
            //栏目有新内容时显示红点
            return channel.lastUpdate > 0 && lastUpdate > 0 && channel.lastUpdate > lastUpdate ? R.drawable.indicator_red_point : 0;
        }

        /**
         * 根据栏目信息设置栏目内容
         */
        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            Channel channel = channels.get(position);
            //从0计算改变为从1计算
            int pos = position + 1;
            //首页栏目已经缓存了就从缓存中获取
            if (fragmentCache.containsKey(channel.channelId)) {
                fragment = fragmentCache.get(channel.channelId);
                // A cached fragment is reused only while it is not added; otherwise a fresh one is
                // made and replaces the cache entry.
                if (fragment.isAdded()) {
                    //已添加的fragment不能复用，重新创建
                    fragment = InfoFragmentFactory.getInstance().createFragment(channel);
                    setupFragmentArguments(fragment, channel, pos);
                    fragmentCache.put(channel.channelId, fragment);
                }
            } else {
                //未缓存时根据栏目创建fragment
                fragment = InfoFragmentFactory.getInstance().createFragment(channel);
                //设置fragment参数
                setupFragmentArguments(fragment, channel, pos);
                //缓存fragment
                fragmentCache.put(channel.channelId, fragment);
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return channels.get(position).channelName;
        }

        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public void notifyDataSetChanged() {
            // After the base call, live fragments get the new Channel objects in place so their
            // pages update without being rebuilt; fragments not yet added pick up data when
            // getItem creates them. Other fragment types are left alone.
            super.notifyDataSetChanged();
            for (Channel channel : channels) {
                if (fragmentCache.containsKey(channel.channelId)) {
                    BaseFragment fragment = fragmentCache.get(channel.channelId);
                    if (fragment != null && fragment.isAdded()) {
                        if (fragment instanceof InformationFragment) {
                            ((InformationFragment) fragment).setChannel(channel);
                        } else if (fragment instanceof SubInfoFragment) {
                            ((SubInfoFragment) fragment).updateChannel(channel);
                        } else if (fragment instanceof WebViewFragment) {
                            ((WebViewFragment) fragment).onLazyLoad();
                        } else if (fragment instanceof LeagueFragment) {
                            ((LeagueFragment) fragment).reload(channel.param);
                        } else if (fragment instanceof ColumnInfoFragment) {
                            ((ColumnInfoFragment) fragment).onLazyLoad();
                        }
                    }
                }
            }
        }

        private void setupFragmentArguments(BaseFragment fragment, Channel channel, int pos) {
            //特定栏目为资讯或者栏目
            if (fragment instanceof InformationFragment || fragment instanceof ColumnInfoFragment) {
                Bundle args = new Bundle();
                args.putInt("modId", modId);
                args.putInt("eventId", eventId);
                args.putSerializable("channel", channel);
                args.putInt("pos1", pos);
                args.putLong("roleId", roleId);
                fragment.setArguments(args);
            } else if (fragment instanceof SubInfoFragment) {
                SubInfoFragment welfareFragment = (SubInfoFragment) fragment;
                welfareFragment.setChannel(channel);
                // The source id is BaseContentFragment's buttonId, not the private field of the
                // same name in this class.
                welfareFragment.setSourceId(((BaseContentFragment) InfoFragment.this).buttonId);
                welfareFragment.setPosition(pos);
            } else if (fragment instanceof WebViewFragment) {
                WebViewFragment webViewFragment = (WebViewFragment) fragment;
                WebViewUtils.setWebArguments(currentGame != null ? currentGame.f_gameId : 0, channel.urlType, channel.url, webViewFragment);
                webViewFragment.setEmbedded(true);
            } else if (fragment instanceof LeagueFragment) {
                LeagueFragment leagueFragment = (LeagueFragment) fragment;
                Bundle args = new Bundle();
                args.putString("league_item", channel.param);
                leagueFragment.setArguments(args);
            }
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // A NullPointerException from the base call is caught and only printed, so the pager
            // keeps running.
            try {
                super.finishUpdate(container);
            } catch (NullPointerException nullPointerException) {
                System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
            }
        }
    }
}
