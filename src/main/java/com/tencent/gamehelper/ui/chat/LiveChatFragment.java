/*
 * Runs a live video room: a player on top and a tab pager below whose tabs come from a menu list
 * the server sends. onCreateView reads the room and role ids from the activity intent, wires the
 * player, and sends one LiveInfoScene request. The reply saves the contact and session, swaps in
 * the menu list on the UI thread, and starts playback either directly on playerView or through
 * playerController. The chat tab and its pop menu share bubbleTitle and chatFragment with the
 * adapter, so renaming or toggling the chat goes through both. Back and key presses go to the chat
 * page only while the pager shows the chat tab.
 */
package com.tencent.gamehelper.ui.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.BaseFragment;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.event.EventCenter2;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.SessionMgr;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Session;
import com.tencent.gamehelper.netscene.LiveInfoScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.SessionStorage;
import com.tencent.gamehelper.ui.league.LeagueContentFactory;
import com.tencent.gamehelper.ui.league.LeagueFragment;
import com.tencent.gamehelper.ui.league.leaguemodel.MenuInfo;
import com.tencent.gamehelper.ui.share.ShareManager;
import com.tencent.gamehelper.video.ChatVisibilityListener;
import com.tencent.gamehelper.video.DanmuListener;
import com.tencent.gamehelper.video.LivePlayerController;
import com.tencent.gamehelper.video.PlayActionListener;
import com.tencent.gamehelper.video.PlayInfo;
import com.tencent.gamehelper.video.PlayerView;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.view.pagerindicator.LiveTabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Live room screen: a video player on top and a pager of tabs below, built from the server's menu
 * list. A menu whose type is 9 is the chat tab and is backed by chatFragment, or by a chat page of
 * its own while chatFragment is shown in another tab.
 */
public class LiveChatFragment extends BaseFragment implements View.OnClickListener, EventListener, ChatFragment {

    /**
     * Created in onCreateView before the player callbacks are bound; every lifecycle hook below
     * forwards to it.
     */
    private PlayerView playerView;
    private EventCenter2 eventManager;
    private GameItem gameItem;

    private LivePagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private LiveTabPageIndicator tabIndicator;

    /**
     * Single chat page used for the chat tab; the player callbacks, the bubble switch and the
     * back-key handling all call into it.
     */
    private PageChatFragment chatFragment;

    /**
     * Empty until the live-info reply arrives, so the adapter has no pages and the lookups below
     * return -1 or false until then.
     */
    private List<MenuInfo> menuList = new ArrayList<>();
    /**
     * Title of the chat tab; starts from a string resource and is replaced by the selected row's
     * text in selectChatTab.
     */
    private String bubbleTitle;
    private long contactId;
    private long roleId;
    private long imageGroupId;
    private LivePlayerController playerController;
    /**
     * Set only when the reply uses playMode 1; onResumeLive resyncs the controller only when it is
     * non-zero.
     */
    private long syncTime;

    /**
     * Opens the live video room contactId (LIVE_VIDEO_CHAT_SCENES) for the role roleId, with the
     * extras the room reads: imageGroupId and the online count to show until the room's own
     * arrives. intent may carry more extras (a share bundle).
     */
    public static void startLiveVideoChat(Context context, Intent intent, long contactId, long imageGroupId,
                                          long roleId, String groupOnlineNum) {
        // The room is hosted by ChatActivity, and these extras are the keys onCreateView reads
        // back.
        intent.setClass(context, ChatActivity.class);
        intent.putExtra("KEY_CHAT_SCENES", "LIVE_VIDEO_CHAT_SCENES");
        intent.putExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", contactId);
        intent.putExtra("KEY_CHAT_ROLE_PRIMARY_KEY", roleId);
        intent.putExtra("imageGroupId", imageGroupId);
        intent.putExtra("groupOnlineNum", groupOnlineNum);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's own layout params are not resolved against
        // container.
        View rootView = inflater.inflate(R.layout.live_chat_layout, null);
        eventManager = new EventCenter2();
        // Paired with unregisterAll in onDestroyView.
        eventManager.register(EventId.ON_LIVE_PLAY_INFO_CHANGE, this);
        chatFragment = new PageChatFragment();
        bubbleTitle = getResources().getString(R.string.live_chat_bubble);
        initViews(rootView);
        gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        Intent intent = getActivity().getIntent();
        imageGroupId = intent.getLongExtra("imageGroupId", 0);
        // -1 marks a missing room or role id; the request is still sent with it.
        contactId = intent.getLongExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", -1);
        roleId = intent.getLongExtra("KEY_CHAT_ROLE_PRIMARY_KEY", -1);
        String groupOnlineNum = intent.getStringExtra("groupOnlineNum");
        playerView = (PlayerView) rootView.findViewById(R.id.live_video);
        playerView.setActivity(getActivity());
        // Shows the online count from the intent until the server reply sets the room's own.
        playerView.setTotalCount(groupOnlineNum);
        // Listeners are attached before playerView.init() and before playerController exists, so
        // the callbacks null-check playerController.
        bindPlayerCallbacks();
        playerView.init();
        playerController = new LivePlayerController(playerView, contactId);
        // Network reply arrives later; everything that needs the menu list or play info waits for
        // it.
        requestLiveInfo();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Screen stays on while the room is shown; cleared again in onDestroyView.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ((BaseActivity) getActivity()).getSupportActionBar().hide();
        // Runs before any menu is loaded, with the bubble row preselected.
        selectChatTab(true);
    }

    @Override
    public void onExtraPanelHide() {
        chatFragment.onExtraPanelHide();
    }

    @Override
    public void onResume() {
        super.onResume();
        playerView.onActivityResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        playerView.onActivityPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        playerView.pausePlayback();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the flag set in onViewCreated so the window can sleep after the room closes.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        playerView.onActivityDestroy();
        eventManager.unregisterAll();
    }

    private void initViews(View rootView) {
        rootView.findViewById(R.id.live_popview).setOnClickListener(this);
        rootView.findViewById(R.id.live_chat_bubble).setOnClickListener(this);
        rootView.findViewById(R.id.live_chat_text).setOnClickListener(this);
        rootView.findViewById(R.id.live_tab_content).setOnClickListener(this);
        TextView switchTextView = (TextView) rootView.findViewById(R.id.switchstyle);
        // Starting label matches the chat being enabled; onClick flips between the two labels.
        switchTextView.setText("关闭气泡");
        switchTextView.setOnClickListener(this);
        viewPager = (ViewPager) rootView.findViewById(R.id.tgt_live_viewpager);
        tabIndicator = (LiveTabPageIndicator) rootView.findViewById(R.id.tgt_live_indicator);
        pagerAdapter = new LivePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager);
        // Adapter starts with zero pages; the live-info reply fills menuList and notifies again.
        pagerAdapter.notifyDataSetChanged();
    }

    private void requestLiveInfo() {
        LiveInfoScene liveInfoScene = new LiveInfoScene(contactId);
        liveInfoScene.setOnNetEndListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int errCode, int errSubCode, String errMsg, JSONObject response, Object reserver) {
                // Only a reply with both codes zero and a body is parsed; every other result falls
                // to the error branch.
                if (errCode == 0 && errSubCode == 0 && response != null) {
                    JSONObject data = response.optJSONObject("data");
                    if (data != null) {
                        JSONObject currentMatch = data.optJSONObject("currentMatch");
                        // Cheer info is handed to the chat page before the menu or player are set
                        // up.
                        PageChatFragment.CheerInfo cheerInfo = PageChatFragment.parseCheerInfo(currentMatch, null);
                        if (chatFragment != null) {
                            chatFragment.setCheerInfo(cheerInfo);
                        }
                        final Contact contact = Contact.parseGroupContact(data);
                        if (contact != null) {
                            contact.f_vid = data.optString("vid");
                            contact.f_title = data.optString("sTitle");
                            contact.f_imageAddr = data.optString("sImageAddr");
                            // Stores the room contact with its video id, title and image so the
                            // share action can read them later via ContactManager.
                            ContactStorage.getInstance().addOrUpdate(contact);

                            // Copies the role name from the reply into the existing session, if
                            // one exists for this room and role.
                            Session session = SessionMgr.getInstance().getSession(0, contactId, roleId);
                            if (session != null) {
                                session.f_roleName = contact.f_roleName;
                                SessionStorage.getInstance().update(session);
                            }
                            String videoMenuList = data.optString("videoMenuList");
                            final int showIGroup = data.optInt("showIGroup", 0);
                            final List<MenuInfo> menus = parseMenuList(videoMenuList);
                            // A missing or bad videoMenuList parses to an empty list, so a single
                            // chat menu (type 9) is added and the room still has a page.
                            if (menus.size() == 0) {// 兜底：菜单为空时只显示聊天页
                                MenuInfo fallBackMenu = new MenuInfo();
                                fallBackMenu.buttonId = 1;
                                fallBackMenu.type = 9;
                                menus.add(fallBackMenu);
                            }
                            if (getActivity() != null) {
                                // View and adapter changes are posted to the UI thread with
                                // runOnUiThread, and menuList is swapped there so the adapter's
                                // count changes just before it is notified.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        menuList = menus;
                                        if (getView() != null) {
                                            // A lone chat menu shows the plain bar and divider
                                            // instead of the tab indicator; two or more menus show
                                            // the indicator.
                                            if (menuList.size() == 1 && menuList.get(0).type == 9) {
                                                getView().findViewById(R.id.normal_live_bar).setVisibility(View.VISIBLE);
                                                getView().findViewById(R.id.tgt_live_indicator).setVisibility(View.GONE);
                                                getView().findViewById(R.id.live_chat_divider).setVisibility(View.VISIBLE);
                                            } else {
                                                getView().findViewById(R.id.normal_live_bar).setVisibility(View.GONE);
                                                getView().findViewById(R.id.tgt_live_indicator).setVisibility(View.VISIBLE);
                                                getView().findViewById(R.id.live_chat_divider).setVisibility(View.GONE);
                                            }
                                            pagerAdapter.notifyDataSetChanged();
                                            tabIndicator.notifyDataSetChanged();
                                            // contact is captured from the enclosing scope, so the
                                            // title and count come from this reply.
                                            playerView.setGroupId(contactId).setTotalCount(contact.f_friendGroupCountStr).setTitle(contact.f_title).setShowIGroup(showIGroup).setImageGroupId(imageGroupId);
                                        }
                                    }
                                });
                            }
                            int playMode = data.optInt("playMode", 0);
                            // Any mode other than 1 plays a source built from the reply directly;
                            // mode 1 hands playUrl to playerController and keeps syncTime for
                            // later resyncs.
                            if (playMode != 1) {
                                final PlayInfo playInfo = buildPlayInfo(data);
                                if (playInfo == null) {
                                    // buildPlayInfo returns null when the reply has no usable
                                    // source, so nothing is played.
                                    showToast2("获取视频源出错！");
                                } else if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            playerView.setSource(playInfo.urlMode)
                                                    .setUpdateUrl(playInfo.isUpdate)
                                                    .setPlayUrl(playInfo.playUrl)
                                                    .setVideoId(playInfo.vid);
                                            playerView.play();
                                        }
                                    });
                                }
                            } else {
                                String playUrl = data.optString("playUrl");
                                syncTime = data.optLong("syncTime");
                                playerController.start(playUrl);
                            }
                        }
                    }
                } else {
                    Activity activity = getActivity();
                    // This sub-code opens KickOutUserActivity with the reason from data (or an
                    // empty reason) and closes the room.
                    if (errSubCode == -30175 && response != null && activity != null) { // 被踢出直播间
                        JSONObject jsonData = response.optJSONObject("data");
                        Intent intent = new Intent(activity, KickOutUserActivity.class);
                        intent.putExtra("punish_reason", jsonData != null ? jsonData.optString("kickOutReason") : "");
                        intent.putExtra("GROUP_ID", contactId);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        activity.finish();
                    } else if (errSubCode == -30191 && response != null) {
                        getActivity().finish();
                    }
                    // The server message is shown for any failed reply that has one.
                    if (!TextUtils.isEmpty(errMsg)) {
                        TGTToast.showToast(errMsg);
                    }
                }
            }
        });
        NetSceneQueue.getInstance().add(liveInfoScene);
    }

    /**
     * Reads the play fields from a live-info data object and returns null when the chosen mode has
     * no source. Example: sIsUrl 1 with an empty playUrl gives urlMode 1 and returns null; sIsUrl
     * absent gives urlMode 0, and if vid is empty the value of sVid is used, so sVid "0" also
     * returns null.
     */
    public static PlayInfo buildPlayInfo(JSONObject data) {
        PlayInfo ret = new PlayInfo();
        ret.isUpdate = data.optInt("sIsUpdate") == 1;
        // Any value other than 1, including a missing key, selects mode 0.
        ret.urlMode = data.optInt("sIsUrl") == 1 ? 1 : 0;
        String vid = data.optString("vid");
        ret.vid = TextUtils.isEmpty(vid) ? data.optString("sVid") : vid;
        ret.playUrl = data.optString("playUrl");
        if ((ret.urlMode == 0 && TextUtils.equals(ret.vid, "0"))
                || (ret.urlMode == 1 && TextUtils.isEmpty(ret.playUrl))) {
            // 没有可用的视频源
            return null;
        }
        return ret;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // pop_view opens the chat tab's pop menu; the cover and the tab content close it.
            case R.id.pop_view:
                togglePopView(true);
                break;
            case R.id.live_popview:
                togglePopView(false);
                break;
            case R.id.switchstyle:
                // sendShareBroadcast's result is negated to get the new chat state; the label and
                // chatFragment are both set from it.
                boolean isChecked = !chatFragment.sendShareBroadcast();
                TextView textView = (TextView) getView().findViewById(R.id.switchstyle);
                if (isChecked) {
                    textView.setText("关闭气泡");
                } else {
                    textView.setText("开启气泡");
                }
                chatFragment.setChatEnabled(isChecked);
                // Returns instead of breaking; nothing follows the switch, so the effect is the
                // same.
                return;
            case R.id.live_tab_content:
                togglePopView(false);
                break;
            case R.id.live_chat_bubble:
                selectChatTab(true);
                break;
            case R.id.live_chat_text:
                selectChatTab(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void eventProc(EventId eventId, Object oj) {
        switch (eventId) {
            case ON_LIVE_PLAY_INFO_CHANGE: {
                if (playerController != null) {
                    // A play-info change event resyncs the controller whenever it exists.
                    playerController.sync();
                }
                break;
            }
        }
    }

    /**
     * Marks one row of the pop menu as selected and greys the others. Row 0 is the bubble choice
     * and row 2 the text choice; children that are not ViewGroups are skipped. Each row holds its
     * text at child 0 and a check image at child 1.
     */
    private void selectChatTab(boolean isBubbleSelected) {
        ViewGroup viewGroup = (ViewGroup) getView().findViewById(R.id.live_popview_content);
        int selectedIndex = isBubbleSelected ? 0 : 2;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                ViewGroup rowView = (ViewGroup) child;
                TextView textView = (TextView) rowView.getChildAt(0);
                ImageView imageView = (ImageView) rowView.getChildAt(1);
                if (selectedIndex == i) {
                    textView.setTextColor(getResources().getColor(R.color.league_orange_color));
                    imageView.setVisibility(View.VISIBLE);
                    // The selected row's text becomes the chat tab's title and bubbleTitle, so a
                    // later adapter refresh keeps the same title through getPageTitle.
                    CharSequence title = textView.getText();
                    int chatIndex = findChatTabIndex();
                    if (chatIndex < 0) return;
                    ViewGroup layout = tabIndicator.getTabView(chatIndex);
                    TextView titleView = (TextView) layout.getChildAt(0);
                    titleView.setText(title);
                    bubbleTitle = title.toString();
                } else {
                    textView.setTextColor(getResources().getColor(R.color.c_a9a9a9));
                    imageView.setVisibility(View.GONE);
                }
            }
        }
        togglePopView(false);
        // Bubble selected enables chat and text selected disables it.
        chatFragment.setChatEnabled(isBubbleSelected);
    }

    /**
     * Shows or hides the pop menu under the chat tab and flips the tab's arrow icon; it does
     * nothing while no chat tab exists.
     */
    private void togglePopView(boolean toShow) {
        View coverView = getView().findViewById(R.id.live_popview);
        int index = findChatTabIndex();
        if (index >= 0) {
            ViewGroup layout = tabIndicator.getTabView(index);
            ImageView imageView = (ImageView) layout.getChildAt(1);
            if (toShow && index >= 0) {
                // Pop content takes the chat tab's width and left offset so it lines up under that
                // tab.
                int width = layout.getWidth();
                LinearLayout popView = (LinearLayout) getView().findViewById(R.id.live_popview_content);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = layout.getLeft();
                popView.setLayoutParams(layoutParams);
                coverView.setVisibility(View.VISIBLE);
                getView().findViewById(R.id.live_tab_content).setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.live_tab_up);
            } else {
                coverView.setVisibility(View.GONE);
                getView().findViewById(R.id.live_tab_content).setVisibility(View.GONE);
                imageView.setImageResource(R.drawable.live_tab_down);
            }
        }
    }

    /**
     * Builds one MenuInfo per array item, passing the game id and a 1-based position. If parsing
     * fails, the items parsed so far are returned; an empty or non-array string gives an empty
     * list.
     */
    private List<MenuInfo> parseMenuList(String jsonString) {
        List<MenuInfo> menuInfoList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                // gameItem is read in onCreateView before the request is sent, so it is set by the
                // time the reply is parsed.
                MenuInfo menuInfo = new MenuInfo(item, gameItem.f_gameId, 0L, i + 1, 0);
                menuInfoList.add(menuInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return menuInfoList;
    }

    private void bindPlayerCallbacks() {
        playerView.setChatListener(new ChatVisibilityListener() {
            @Override
            public void showChat() {
                // Showing and hiding the chat on the player call two different counters on the
                // chat page.
                chatFragment.countVisibleMessages();
            }

            @Override
            public void hideChat() {
                chatFragment.countVisibleSecondMessages();
            }

            @Override
            public void onPauseLive() {
                if (playerController != null) playerController.pause();
            }

            @Override
            public void onResumeLive() {
                // Only controller-driven playback (syncTime set by playMode 1) is resynced on
                // resume.
                if (playerController != null && syncTime != 0) {
                    playerController.sync();
                }
            }

            @Override
            public void onVideoError() {
                if (playerController != null) playerController.stop();
            }
        });

        playerView.setDanmuListener(new DanmuListener() {
            @Override
            public void onDanmu(String text) {
                // Danmu typed on the player is sent as a chat message with type 1 and no extra
                // payload.
                chatFragment.sendMessage(text, null, 1);
            }
        });

        playerView.setPlayActionListener(new PlayActionListener() {
            @Override
            public void onPlayAction() {
                // Shares the room from the contact cached by the live-info reply; before that
                // reply there may be no contact and nothing is shared.
                Contact contact = ContactManager.getInstance().getContact(contactId);
                if (contact != null) {
                    Bundle extBundle = new Bundle();
                    extBundle.putString("KEY_CHAT_SCENES", "GAME_CHAT_SCENES");
                    extBundle.putLong("KEY_CHAT_CONTACT_PRIMARY_KEY", contactId);
                    extBundle.putString("groupOnlineNum", contact.f_friendGroupCountStr);
                    ShareManager.getInstance().share(getActivity(), contact.f_title, "", "live",
                            contact.f_imageAddr, extBundle, roleId);
                }
            }
        });
    }

    @Override
    public void setResumedState(boolean isResumed) {
        if (chatFragment != null) chatFragment.setResumedState(isResumed);
    }

    @Override
    public boolean onBackKeyPressed(KeyEvent event) {
        // Key presses go to the chat page only while the pager shows the chat tab.
        return isChatTabSelected() ? chatFragment.onBackKeyPressed(event) : false;
    }

    @Override
    public boolean handleBackPress() {
        // video_full_id exists only in full-screen mode; leaving full screen consumes the back
        // press.
        if (getView().findViewById(R.id.video_full_id) != null) {
            playerView.exitFullScreen();
            return true;
        }
        return isChatTabSelected() ? chatFragment.handleBackPress() : false;
    }

    private boolean isChatTabSelected() {
        // Returns false until menus arrive; afterwards it checks the menu at the pager's current
        // index.
        if (chatFragment != null && menuList.size() > 0) {
            int currentItemIndex = viewPager.getCurrentItem();
            MenuInfo menuInfo = menuList.get(currentItemIndex);
            return menuInfo.type == 9;
        }
        return false;
    }

    /**
     * Index of the first chat menu (type 9), or -1 when there is none.
     */
    private int findChatTabIndex() {
        for (int i = 0; i < menuList.size(); i++) {
            MenuInfo menuInfo = menuList.get(i);
            if (menuInfo.type == 9)
                return i;
        }
        return -1;
    }

    /**
     * Pager adapter over menuList that also gives the tab indicator its titles, icons and click
     * listener.
     */
    public class LivePagerAdapter extends FragmentStatePagerAdapter implements LiveTabPageIndicator.TabProvider {
        /**
         * Cache of page fragments keyed by LeagueFragment.menuKey, used by getItem.
         */
        private Map<String, BaseFragment> fragmentMap = new HashMap<>();
        private LeagueContentFactory fragmentFactory = new LeagueContentFactory();

        public LivePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Follows menuList directly, so the count changes only when menuList is replaced and
            // the adapter is notified.
            return menuList.size();
        }

        /**
         * Fragments are cached by menu key. A cached one is reused only when it is not attached;
         * otherwise a new one is made and replaces it. A chat tab gets chatFragment, or a new chat
         * page while chatFragment is added in another page.
         */
        @Override
        public Fragment getItem(int position) {
            MenuInfo menu = menuList.get(position);
            String key = LeagueFragment.menuKey(menu);
            BaseFragment fragment = null;
            if (fragmentMap.containsKey(key)) fragment = fragmentMap.get(key);
            if (fragment == null || fragment.isAdded()) {
                // Example: if chatFragment is already added under another page, a second chat tab
                // gets a fresh PageChatFragment, which then replaces the cached entry for its key.
                fragment = (menu.type == 9) ? (chatFragment.isAdded() ? new PageChatFragment() : chatFragment)
                        : fragmentFactory.createFragment(menu);
                fragmentMap.put(key, fragment);
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The chat tab shows bubbleTitle; every other tab shows the menu's own name.
            String title = (menuList.get(position).type == 9) ?
                    bubbleTitle : menuList.get(position).name;
            return title;
        }

        public int getTabIconRes(int position) {
            MenuInfo menu = menuList.get(position);
            // The chat tab gets the down arrow that togglePopView swaps; other tabs get 0.
            return (menu.type == 9) ?
                    R.drawable.live_tab_down : 0;
        }

        public View.OnClickListener getClickListener() {
            // Tab clicks go to this fragment's onClick.
            return LiveChatFragment.this;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // A NullPointerException thrown by the base finishUpdate is caught and printed rather
            // than propagated.
            try {
                super.finishUpdate(container);
            } catch (NullPointerException nullPointerException) {
                System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
            }
        }
    }
}
