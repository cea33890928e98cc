/*
 * Runs one chat screen. It reads the contact id and own-role id from the hosting activity's
 * intent, loads or creates the matching Contact and RoleFriendShip records, and hands them to a
 * ChatHelper that loads, sends and stores messages. onViewCreated sets things up in a fixed order:
 * views and action bar, intent data, share handling and broadcast receivers, and then, for
 * friendship types 2 and 3, the chat-room join, the offline-message fetch and the enter statistic.
 * The chatType intent extra and the friendship type decide which title bar, buttons, online-count
 * text and send cooldowns apply. onResume rebuilds the cooldowns from timestamps stored in
 * AppPrefs, and onDestroy reports leaving a room and unregisters the receivers.
 */
package com.tencent.gamehelper.ui.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppFriendShipManager;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.GroupMemberShipManager;
import com.tencent.gamehelper.manager.RemarkManager;
import com.tencent.gamehelper.manager.RoleCardManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.manager.SessionMgr;
import com.tencent.gamehelper.model.AppFriendShip;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleCard;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.model.Session;
import com.tencent.gamehelper.netscene.AddFriendScene2;
import com.tencent.gamehelper.netscene.ContactFetchScene;
import com.tencent.gamehelper.netscene.GroupInfoScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OfflineChatRoomMessageScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SetGroupOnlineScene;
import com.tencent.gamehelper.storage.AppFriendShipStorage;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;
import com.tencent.gamehelper.storage.SessionStorage;
import com.tencent.gamehelper.stats.StatReporter;
import com.tencent.gamehelper.ui.adapter.RecentPicAdapter;
import com.tencent.gamehelper.ui.chat.emoji.EmojiItem2;
import com.tencent.gamehelper.ui.chat.emoji.EmojiManager;
import com.tencent.gamehelper.ui.chat.emoji.EmojiPagerAdapter;
import com.tencent.gamehelper.ui.chat.longconnection.ClientLongConnectionService;
import com.tencent.gamehelper.ui.skin.SkinManager;
import com.tencent.gamehelper.utils.CommonUtils;
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.utils.JsonUtils;
import com.tencent.gamehelper.utils.KeyboardUtil;
import com.tencent.gamehelper.utils.NetworkUtil;
import com.tencent.gamehelper.view.CustomRootLayout;
import com.tencent.gamehelper.view.OfficiallyMessageView;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.view.pagerindicator.CirclePageIndicator;
import com.tencent.gamehelper.webview.RecyclerDividerDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the action-bar and input-area buttons wired in initChatView, initViews and
 * sendShareBroadcast. Fields it uses without declaring them, such as chatTargetId, chatUserId,
 * sendButton and the emoji state, are inherited from BaseChatFragment.
 */
public class GameChatFragment extends BaseChatFragment implements View.OnClickListener {
    /**
     * chatFrame, connectingFrame and inputFrame are swapped while a contact fetch or room join is
     * running: chat and input are hidden and the connecting frame is shown.
     */
    private View chatFrame;
    private View connectingFrame;
    private View inputFrame;
    /**
     * Only assigned for chatType 1, because only the group action-bar layout is searched for it.
     * For any other chat type it stays null.
     */
    private TextView onlineText;
    private ImageView statusIcon;
    private OfficiallyMessageView officialMessageView;
    private ImageView settingButton;
    private TextView funcButton;
    /**
     * Set from the "key_chat_type" extra in initChatView. A value of 1 selects the group title
     * bar, the online-count text and the send cooldowns. A value of 0 selects the single title bar
     * with a status icon and the remark name.
     */
    private int chatType = 0;
    private ChatHelper chatHelper;
    private ChatMessageAdapter messageAdapter;
    private ResponseReceiver responseReceiver;
    private PkgSendReceiver pkgSendReceiver;
    /**
     * True only when the game's f_param JSON has "hasMoney" equal to 1. It shows extraButton and
     * gates the one-time requestPkgMoney prefetch in loadIntentData.
     */
    private boolean hasMoney;
    /**
     * The user's own role, looked up by chatUserId in loadIntentData. If it is null there, the
     * activity is finished, and the chat-room blocks in onViewCreated check for null before using
     * it.
     */
    private Role role;
    /**
     * May be null. Most uses then fall back to game id 0 or -1 instead of reading f_gameId.
     */
    private GameItem gameItem;
    private CustomRootLayout rootLayout;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. The returned view is attached by the fragment machinery after
        // this method returns.
        View view = layoutInflater.inflate(R.layout.chat_layout, null);
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must exist before initViews and loadIntentData run, because loadIntentData stores the
        // contact, friendship and role in it.
        chatHelper = new ChatHelper(this);
        // Read before initViews, which parses this item's f_param to decide whether the pkg and
        // battle entries are shown.
        gameItem = AccountMgr.getInstance().getCurrentGameInfo();//  初始化数据
        emojiInputMode = true;
        // Must run before loadIntentData, which uses messageAdapter, emojiPager and the frames
        // that initViews creates.
        initViews(view, getActivity().getIntent(), false);//  初始化UI
        // Fills chatTargetId, chatUserId and role. If the role is missing it finishes the
        // activity, but the code below still runs, so each later block checks role or chatHelper
        // state first.
        loadIntentData(getActivity().getIntent());//  从intent获取数据
        handleShareIntent(getActivity().getIntent());
        //  注册广播
        IntentFilter filter = new IntentFilter("com.tencent.gamehelper.delete_chatSet_parent");
        // Both receivers are registered on the application-context LocalBroadcastManager and are
        // unregistered in onDestroy.
        responseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(AppInitializer.getInstance().getContext()).registerReceiver(responseReceiver, filter);
        IntentFilter intentFilter = new IntentFilter("ACTION_PKG_SEND_SUCCESS_BY_LICENSE");
        pkgSendReceiver = new PkgSendReceiver();
        LocalBroadcastManager.getInstance(AppInitializer.getInstance().getContext()).registerReceiver(pkgSendReceiver, intentFilter);
        // Only friendship types 2 and 3, with a known contact and own role, look up unread
        // official messages, and that lookup runs on a background thread.
        if (chatHelper != null && chatHelper.getContact() != null && chatHelper.getFriendShip() != null && role != null) {
            RoleFriendShip roleFriendShip = chatHelper.getFriendShip();
            if (roleFriendShip.f_type == 2
                    || roleFriendShip.f_type == 3) {
                countVisibleSecondMessages();//查询未读运营消息
            }
        }
        // Returns early for admins of the contact and for friendship types 0, 4 and 5. In every
        // other case it calls disableInputClipboard on the input box.
        showInputMethod(inputEditText);//  是否显示虚拟键盘
        if (chatHelper != null && chatHelper.getContact() != null
                && chatHelper.getContact().f_roleId == AppPrefs.getInstance().getLong("CLOSE_CHATROOM_MESSAGE")) {
            // A stored id equal to this contact means the room was last left with exitCode 0
            // (see onDestroy). Re-entering that room resets the marker to -1.
            AppPrefs.getInstance().putLong("CLOSE_CHATROOM_MESSAGE", -1L);
        }
        // The join path for types 2 and 3. ClientLongConnectionService is started for these types
        // whether or not the join request below is sent.
        if (chatHelper != null && chatHelper.getContact() != null && chatHelper.getFriendShip() != null && role != null) {
            RoleFriendShip roleFriendShip = chatHelper.getFriendShip();
            if (roleFriendShip.f_type == 2
                    || roleFriendShip.f_type == 3) {
                // The extra defaults to true, so a caller has to pass false explicitly to skip the
                // connecting screen and the join request.
                boolean isJoinChat = getActivity().getIntent()
                        .getBooleanExtra("KEY_CHATROOM_ESTABLISH_CONNECTION", true);
                if (isJoinChat) {
                    // The chat and input frames stay hidden while joining. These frames and the
                    // connecting text view are passed to requestChatRoom together with the message
                    // to show.
                    chatFrame.setVisibility(View.GONE);
                    inputFrame.setVisibility(View.GONE);
                    connectingFrame.setVisibility(View.VISIBLE);
                    TextView textView = (TextView) connectingFrame.findViewById(R.id.connectingtext);
                    final RoleFriendShip finalRshp = roleFriendShip;
                    // The own role id is passed as a string. The game id falls back to 0 when no
                    // game item is loaded.
                    requestChatRoom("" + role.f_roleId, chatHelper.getContact().f_roleId,
                            gameItem != null ? gameItem.f_gameId : 0, new OnNetEndListener() {
                        @Override
                        public void onNetEnd(int reqId, int errCode, String errMsg, JSONObject responseData, Object extra) {
                            // Success means reqId 0, errCode 0 and a body. The "data.onlineNum"
                            // string replaces the online text only when it is not empty.
                            if (reqId == 0 && errCode == 0 && responseData != null) {
                                JSONObject realData = responseData.optJSONObject("data");
                                if (null != realData) {
                                    String onlineNum = realData.optString("onlineNum");
                                    if (!TextUtils.isEmpty(onlineNum)) {
                                        onlineText.setText(onlineNum);
                                    }
                                }
                                // Only type 3 shows the avatar strip, and only after a successful
                                // join.
                                if (finalRshp.f_type == 3) {//设置avatar头像列表
                                    initAvatarList();
                                }
                            }
                        }
                    }, chatFrame, connectingFrame, textView, inputFrame, "正在进入聊天室……", 0L, 0);

                    // 聊天室名称为空时，拉取群信息后更新标题和会话名称
                    if (TextUtils.isEmpty(chatHelper.getContact().f_roleName)) {
                        // When the room has no name, group info is fetched. On success the contact
                        // is read again from ContactManager, the title is refreshed, and the new
                        // name is copied into the session keyed by (0, chatTargetId, chatUserId).
                        GroupInfoScene groupInfoScene = new GroupInfoScene(chatHelper.getContact().f_roleId);
                        groupInfoScene.setCallback(new OnNetEndListener() {
                            @Override
                            public void onNetEnd(final int reqId, final int errCode, String errMsg, final JSONObject responseData, Object extra) {
                                // The callback may run off the UI thread and after the fragment
                                // has detached. It is skipped when there is no activity and
                                // otherwise moved to the UI thread.
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (reqId == 0 && errCode == 0 && responseData != null) {
                                                Contact newCt = ContactManager.getInstance().getContact(chatHelper.getContact().f_roleId);
                                                chatHelper.setContact(newCt);
                                                sendShareBroadcast();
                                                Session session = SessionMgr.getInstance().getSession(0, chatTargetId, chatUserId);
                                                if (session != null) {
                                                    session.f_roleName = newCt.f_roleName;
                                                    SessionStorage.getInstance().update(session);
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        });
                        NetSceneQueue.getInstance().add(groupInfoScene);
                    }
                }
                // Runs for types 2 and 3 even when isJoinChat is false.
                ClientLongConnectionService.startConnectChatRoom(AppInitializer.getInstance().getContext());
            }
        }

        //  获取聊天室的离线消息
        if (chatHelper != null && chatHelper.getContact() != null && chatHelper.getFriendShip() != null && role != null) {
            RoleFriendShip frienShip = chatHelper.getFriendShip();
            if (frienShip.f_type == 2
                    || frienShip.f_type == 3) {
                // Offline room messages are requested with the friendship's f_roleId, which is the
                // room's id.
                OfflineChatRoomMessageScene offlineChatRoomMessageScene = new OfflineChatRoomMessageScene(frienShip.f_roleId);
                NetSceneQueue.getInstance().add(offlineChatRoomMessageScene);
            }
        }

        // Unlike the blocks above, the enter statistic does not require the own role to be loaded.
        if (chatHelper != null && chatHelper.getFriendShip() != null && chatHelper.getContact() != null) {
            RoleFriendShip friend = chatHelper.getFriendShip();
            Contact contact = chatHelper.getContact();
            if (friend.f_type == 2
                    || friend.f_type == 3) {
                StatReporter.reportChatRoomEnter(gameItem == null ? 0 : gameItem.f_gameId, contact.f_roleId);
            }
        }

        // Starts the touch-timing window from view creation. The tap limits that go with it are
        // set in loadIntentData.
        lastTouchTime = System.currentTimeMillis();
        registerCloseDuplicateReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks this chat as active in AppPrefs. KEY_STATE_CHATTING stays true until onStop clears
        // it.
        updateCurrentRole(role);
        AppPrefs.getInstance().putBoolean("KEY_STATE_CHATTING", true);
        AppPrefs.getInstance().putLong("KEY_CHATTING_FRINED_ROLE_ID", chatTargetId);
        ((NotificationManager) (getActivity().getSystemService(Context.NOTIFICATION_SERVICE))).cancel((int) chatTargetId);
        if (chatType == 1) {
            if (null != chatHelper && null != chatHelper.getContact()) {
                // Send times are stored in seconds under a key suffixed with the contact id.
                // Example: f_duration 30, last send 10 s ago, gives 30 - 10 = 20, so a 20-second
                // countdown starts and sending stays disabled.
                long lastSendTime = AppPrefs.getInstance().getLong("KEY_LAST_SEND_TIME" + chatTargetId);
                long curTime = System.currentTimeMillis() / 1000;
                long intervalTime = curTime - lastSendTime;
                int diffTime = (int) (chatHelper.getContact().f_duration - intervalTime);

                if (diffTime > 0) {
                    sendCountdownRunning = true;
                    startMessageCountdown(diffTime);
                    sendEnabled = false;
                } else {
                    sendCountdownRunning = false;
                    sendButton.setText("发送");
                    // When the cooldown is over, the send button is re-enabled only if there is
                    // text and the picture panel is closed. This matches how the function_pic
                    // click disables and restores the button.
                    if (inputEditText.getText().length() > 0 && morePanel.getVisibility() != View.VISIBLE) {
                        sendButton.setEnabled(true);
                    }
                    sendEnabled = true;
                }
                //检测发图时间间隔
                long lastPhotoSendTime = AppPrefs.getInstance().getLong("KEY_LAST_PHOTO_SEND_TIME" + chatTargetId);
                long curPhotoTime = System.currentTimeMillis() / 1000;
                intervalTime = curPhotoTime - lastPhotoSendTime;
                diffTime = (int) (chatHelper.getContact().f_photoDuration - intervalTime);
                if (diffTime > 0) {
                    photoCountdownRunning = true;
                    startPhotoCountdown(diffTime);
                    photoSendEnabled = false;
                } else {
                    photoCountdownRunning = false;
                    photoSendButton.setText("发送");
                    photoSendEnabled = true;
                    // The photo send button comes back only when a recent picture is still
                    // selected in inputAdapter.
                    if (!TextUtils.isEmpty(inputAdapter.getSelectedPath())) {
                        photoSendButton.setEnabled(true);
                    }
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the chatting flag and stops both countdown flags. onResume recomputes the
        // remaining time from the stored timestamps, so a cooldown resumes where it left off.
        AppPrefs.getInstance().putBoolean("KEY_STATE_CHATTING", false);
        sendCountdownRunning = false;
        photoCountdownRunning = false;
    }

    @Override
    protected void initChatView() {

        // Read here because initViews calls this method before loadIntentData. Every later
        // chatType check depends on this value.
        chatType = getActivity().getIntent().getIntExtra("key_chat_type", 0);

        ActionBar actionBar;
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

        // 用customView覆盖掉原来的view
        View customView;
        // Only the group layout is searched for the online-count view. Code that writes onlineText
        // checks chatType or null first, except for the group-only paths.
        if (chatType == 1) {
            customView = layoutInflater.inflate(R.layout.chat_action_bar_group, null);
            onlineText = (TextView) customView.findViewById(R.id.chat_title_online);
        } else {
            customView = layoutInflater.inflate(R.layout.chat_action_bar_single, null);
        }

        // 获取自定义Action Bar上的状态图标
        statusIcon = (ImageView) customView.findViewById(R.id.chat_title_status);

        // 获取自定义Action Bar上的返回按钮
        customView.findViewById(R.id.chat_action_back).setOnClickListener(this);

        settingButton = (ImageView) customView.findViewById(R.id.chat_action_set);
        settingButton.setOnClickListener(this);
        funcButton = (TextView) customView.findViewById(R.id.funcation);
        titleText = (TextView) customView.findViewById(R.id.chat_title_nickname);

        actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
        // The custom view fills the action bar and is centered vertically against the right edge.
        actionBar.setCustomView(customView
                , new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT));
        actionBar.setDisplayShowCustomEnabled(true);
        // Applies the skin's title-bar background to the custom view.
        SkinManager.getInstance().applyDrawable(customView, "base_title_bar_drawable_bg");
    }

    @SuppressLint("InflateParams")
    private void initViews(View view, Intent intent, boolean secondVisit) {
        initChatView();

        newMsgBadge = (TextView) view.findViewById(R.id.msg_tip_num);
        newMsgBadge.setOnClickListener(this);
        messageList = (ListView) view.findViewById(R.id.listview);
        // The header is added only on the first visit, and this fragment always passes false.
        // Positions in refreshList and the msg_tip_num click are offset by one for this header
        // row.
        if (!secondVisit) {
            canLoadMoreTop = true;
            View header = LayoutInflater.from(AppInitializer.getInstance().getContext()).inflate(R.layout.chat_refresh, null);
            messageList.addHeaderView(header);
        }
        messageAdapter = new ChatMessageAdapter();
        messageList.setAdapter(messageAdapter);
        messageList.setOnScrollListener(topScrollListener);
        // Touching the list closes the panels and the keyboard. It returns false so the list still
        // handles the touch and scrolls.
        messageList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideInputPanels();
                KeyboardUtil.hideKeyboard(inputEditText);
                return false;
            }
        });
        inputEditText = (EditText) view.findViewById(R.id.chat_msg_input);//  编辑框
        inputEditText.setOnClickListener(this);
        inputEditText.setOnKeyListener(keyListener);
        // emojiWatcher and, further down, sendTextWatcher are both attached to this same EditText.
        inputEditText.addTextChangedListener(emojiWatcher);
        sendButton = (TextView) view.findViewById(R.id.chat_action_send);//  发送按钮
        sendButton.setOnClickListener(this);
        sendButton.setEnabled(false);
        //  表情布局
        emojiPager = (ViewPager) view.findViewById(R.id.tgt_chat_emoji_viewpager);
        emojiIndicator = (CirclePageIndicator) view.findViewById(R.id.tgt_chat_emoji_indicator);
        emojiToggle = (CheckBox) view.findViewById(R.id.function_emoji);
        emojiToggle.setOnClickListener(this);
        emojiPanel = view.findViewById(R.id.tgt_chat_emoji_view);
        extraButton = (ImageView) view.findViewById(R.id.function_pkg);
        rootLayout = (CustomRootLayout) view.findViewById(R.id.chat_layout_view);
        // The root layout forwards intercepted touches to touchListener before its children see
        // them.
        rootLayout.setTouchInterceptor(touchListener);
        toolbarIconLeft = (ImageView) view.findViewById(R.id.function_open_black);
        //  红包&拉黑
        if (gameItem != null) {
            // A JSON parse error leaves hasMoney false and the pkg and battle entries hidden. Each
            // flag must equal 1 to show its entry.
            try {
                JSONObject jsonObject = new JSONObject(gameItem.f_param);
                hasMoney = jsonObject.optInt("hasMoney") == 1;
                if (hasMoney) {
                    extraButton.setVisibility(View.VISIBLE);//红包入口
                    extraButton.setOnClickListener(this);
                    view.findViewById(R.id.ll_pkg_view).setVisibility(View.VISIBLE);
                }
                boolean canSponsorBattle = jsonObject.optInt("canSponsorBattle") == 1;
                if (canSponsorBattle) {
                    view.findViewById(R.id.ll_open_black).setVisibility(View.VISIBLE);
                    toolbarIconLeft.setOnClickListener(this);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        chatFrame = view.findViewById(R.id.chat_frame);
        connectingFrame = view.findViewById(R.id.connecting);
        inputFrame = view.findViewById(R.id.input_frame);
        view.findViewById(R.id.function_camera).setOnClickListener(this);
        view.findViewById(R.id.function_distance).setOnClickListener(this);
        view.findViewById(R.id.function_pic).setOnClickListener(this);
        view.findViewById(R.id.chat_photo_store).setOnClickListener(this);
        view.findViewById(R.id.chat_emoji_dice).setOnClickListener(this);
        photoSendButton = (TextView) view.findViewById(R.id.chat_pic_send);
        photoSendButton.setOnClickListener(this);
        photoSendButton.setEnabled(false);
        // Same view as the function_pic button wired above, so one onClick case handles both the
        // panel toggle and the checkbox state.
        moreToggle = (CheckBox) view.findViewById(R.id.function_pic);
        moreToggle.setOnClickListener(this);
        morePanel = view.findViewById(R.id.ll_recent_img_view);
        shortcutList = (HorizontalListView) view.findViewById(R.id.hlv_recent_pic);
        titleContainer = view.findViewById(R.id.hlv_recent_pic_empty);
        // Adds 3 dp between recent-picture thumbnails, converted to pixels for the current
        // display.
        shortcutList.setDividerWidth(ImageOptions.dp2px(getActivity().getApplicationContext(), 3));
        // This list is shared with RecentPicAdapter. loadRecentImages fills it in onClick, and
        // request code 6 in onActivityResult indexes into it.
        imagePaths = new ArrayList<>();
        inputAdapter = new RecentPicAdapter(getActivity().getApplicationContext(), imagePaths);
        inputAdapter.setSelectListener(inputStateListener);//  图片选取监听
        shortcutList.setAdapter(inputAdapter);
        shortcutList.setOnItemClickListener(imageClickListener);
        inputEditText.setOnFocusChangeListener(focusListener);
        inputEditText.addTextChangedListener(sendTextWatcher);

        messageRecycler = (RecyclerView) view.findViewById(R.id.avatar_list);

        // Spaces the avatar strip that initAvatarList later shows for type 3 rooms.
        RecyclerDividerDecoration dividerDecoration = new RecyclerDividerDecoration(getContext()
                , 2
                , R.drawable.decoration_transparent);
        messageRecycler.addItemDecoration(dividerDecoration);
    }

    private void loadIntentData(Intent intent) {
        // Both ids default to -1 when the extras are absent.
        chatTargetId = intent.getLongExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", -1L);
        chatUserId = intent.getLongExtra("KEY_CHAT_ROLE_PRIMARY_KEY", -1L);

        Contact initContact = null;
        // A NullPointerException from the lookup is swallowed and treated as "no contact".
        try {
            initContact = ContactManager.getInstance().getContact(chatTargetId);
        } catch (NullPointerException e) {
        }

        boolean contractCreated = false;

        // An unknown contact gets a placeholder record holding only its id, which is stored at
        // once. contractCreated then makes the block below lock the UI until the real contact is
        // fetched.
        if (initContact == null) {
            initContact = new Contact();
            initContact.f_roleId = chatTargetId;
            ContactStorage.getInstance().addOrUpdate(initContact);
            contractCreated = true;
        }

        RoleFriendShip roleFriendShip = RoleFriendShipManager.getInstance().getShipByRoleContact(chatUserId, chatTargetId);
        // An unknown relation is stored as type 4 under chatUserId. Type 4 later triggers the
        // background contact refresh below.
        if (roleFriendShip == null) {
            roleFriendShip = new RoleFriendShip();
            roleFriendShip.f_roleId = chatTargetId;
            roleFriendShip.f_belongToRoleId = chatUserId;
            roleFriendShip.f_type = 4;
            RoleFriendShipStorage.getInstance().addOrUpdate(roleFriendShip);
        }
        chatHelper.setContact(initContact);//  设置聊天对象Contact
        chatHelper.setFriendShip(roleFriendShip);//  设置聊天对象Ship
        role = RoleManager.getInstance().getRoleByRoleId(chatUserId);
        // The own role must exist and have an id other than -1. Otherwise the activity is
        // finished.
        if (role != null && role.f_roleId != -1L) {
            // 这里判断是否为“XGPUSH”字段
            if ("XGPUSH".equals(intent.getStringExtra("XGPUSH"))) {
                if (roleFriendShip.f_type != 0 && roleFriendShip.f_type != 4) {
                    StatReporter.reportEvent(21206, 13, role.f_gameId);
                } else {
                    StatReporter.reportEvent(21205, 13, role.f_gameId);
                }
            }
            //好友申请
            if ("friendNotify".equals(intent.getStringExtra("friendNotify"))) {
                StatReporter.reportEvent(21208, 13, role.f_gameId);
            }
            // Looks up the PendingIntent for this intent, keyed by the contact id as an int,
            // creating it if needed, and cancels it.
            PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), (int) initContact.f_roleId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (null != pendingIntent) {
                pendingIntent.cancel();
            }
            // The helper and the adapter both receive the same role, contact and friendship. Later
            // contact fetches replace only the helper's contact.
            chatHelper.setRole(role);
            messageAdapter.setRole(role);
            messageAdapter.setContact(initContact);
            messageAdapter.setFriendShip(roleFriendShip);
            updateCurrentRole(role);
            sendShareBroadcast(); //更改title栏
            countVisibleMessages();//加载添加好友的条
            // Loads up to 10 recent messages. On success the top refresh header is hidden and
            // canLoadMoreTop is turned off.
            chatHelper.loadMessages(new ChatMessageManager.LoadCallback() {
                @Override
                public void onLoadComplete(boolean success) {
                    if (success) {
                        canLoadMoreTop = false;
                        messageList.findViewById(R.id.chat_refresh_frame).setVisibility(View.GONE);
                        messageList.findViewById(R.id.chat_refresh_progressbar).setVisibility(View.GONE);
                    }
                }
            }, chatHelper.getRole(), chatHelper.getFriendShip(), chatHelper.getContact(), 10);
            // Opening the chat resets the unread count of the session keyed by (0, contact id, own
            // role id).
            Session session = SessionMgr.getInstance().getSession(0, initContact.f_roleId, role.f_roleId);
            if (session != null) {
                session.f_newMsg = 0;
                SessionStorage.getInstance().update(session, true);
            }
            //  初始化emoji表情布局
            emojiPages = EmojiManager.getInstance(AppInitializer.getInstance().getContext()).getData().getPages();
            emojiPager.setAdapter(new EmojiPagerAdapter(emojiPages, emojiClickListener, AppInitializer.getInstance().getContext()));
            emojiIndicator.setViewPager(emojiPager);
            //  新建的联系人先拉取联系人信息，期间不允许进一步操作
            if (contractCreated) {
                chatFrame.setVisibility(View.GONE);
                inputFrame.setVisibility(View.GONE);
                connectingFrame.setVisibility(View.VISIBLE);
                ((TextView) connectingFrame.findViewById(R.id.connectingtext)).setText("正在获取联系人信息");
                ContactFetchScene scene = new ContactFetchScene(initContact.f_roleId);
                scene.setCallback(new OnNetEndListener() {
                    @Override
                    public void onNetEnd(final int reqId, final int errCode, final String errMsg, JSONObject responseData, Object extra) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (reqId == 0 && errCode == 0) {
                                        Contact newCt = ContactManager.getInstance().getContact(chatTargetId);
                                        if (newCt != null) {
                                            chatHelper.setContact(newCt);
                                        }
                                        sendShareBroadcast();
                                        chatFrame.setVisibility(View.VISIBLE);
                                        inputFrame.setVisibility(View.VISIBLE);
                                        connectingFrame.setVisibility(View.GONE);
                                    } else {
                                        TGTToast.showToast("" + errMsg);
                                        Contact contact = ContactManager.getInstance().getContact(chatTargetId);
                                        if (null != contact) {
                                            ArrayList<Contact> aList = new ArrayList<Contact>();
                                            aList.add(contact);
                                            ContactStorage.getInstance().delList(aList);
                                        }
                                        if (getActivity() != null) {
                                            getActivity().finish();
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
                NetSceneQueue.getInstance().add(scene);

            } else if (roleFriendShip.f_type == 4) {
                ContactFetchScene scene = new ContactFetchScene(initContact.f_roleId);
                scene.setCallback(new OnNetEndListener() {
                    @Override
                    public void onNetEnd(final int reqId, final int errCode, String errMsg, JSONObject responseData, Object extra) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (reqId == 0 && errCode == 0) {
                                        Contact newCt = ContactManager.getInstance().getContact(chatTargetId);
                                        if (newCt != null) {
                                            chatHelper.setContact(newCt);
                                        }
                                        sendShareBroadcast();
                                    }
                                }
                            });
                        }
                    }
                });
                NetSceneQueue.getInstance().add(scene);
            }
            // The money configuration is fetched once per game and only when hasMoney is set. The
            // presence of the "<gameId>PKG_MONEY_JSON" key suppresses later fetches.
            if (!AppPrefs.getInstance().contains(role.f_gameId + "PKG_MONEY_JSON")
                    && hasMoney) {
                requestPkgMoney(gameItem, false, 1, role, chatTargetId, chatHelper.getFriendShip(), chatHelper.getContact());
            }
            // Expects four dash-separated integers. Example: "2-40-10-200" gives tapWindowMillis
            // 2000, tapCountLimit 40, tapRangePercent 10 and tapCountThreshold 200. Without the
            // key, the defaults are one minute, 50, 20 and 300.
            String CHAT_CLICK_MONITOR_CONFIG = AppPrefs.getInstance().getString("KEY_CHAT_CLICK_MONITOR_CONFIG");
            if (!TextUtils.isEmpty(CHAT_CLICK_MONITOR_CONFIG)) {
                String configs[] = CHAT_CLICK_MONITOR_CONFIG.split("-");
                tapWindowMillis = Integer.valueOf(configs[0]) * 1000;
                tapCountLimit = Integer.valueOf(configs[1]);
                tapRangePercent = Integer.valueOf(configs[2]);
                tapCountThreshold = Integer.valueOf(configs[3]);
            } else {
                tapWindowMillis = 1 * 60 * 1000;
                tapCountLimit = 50;
                tapRangePercent = 20;
                tapCountThreshold = 300;
            }
        } else {
            getActivity().finish();
        }
    }

    /**
     * Receives ACTION_PKG_SEND_SUCCESS_BY_LICENSE and acts only when the receiving role id equals
     * this chat's contact id. It then sends the order id and message text into the chat.
     */
    private class PkgSendReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            long roleId = intent.getLongExtra("PKG_RECEIVE_ROLE_ID", -1L);
            if (roleId == chatTargetId) {
                String orderId = intent.getStringExtra("PKG_ORDER_ID");
                String pkgMsg = intent.getStringExtra("PKG_MSG");
                sendPkgOrderMessage(orderId, pkgMsg);
            }
        }
    }

    /**
     * Refreshes the action bar from the helper's current contact and friendship. Because it checks
     * for an attached activity and view first, late network callbacks do nothing after detach.
     */
    private void sendShareBroadcast() {

        if (getActivity() != null && getView() != null) {
            Contact contact = chatHelper.getContact();
            RoleFriendShip roleFriendShip = chatHelper.getFriendShip();
            if (roleFriendShip != null) {
                // Types 2 and 3 hide settings and show funcButton, whose click finishes the chat
                // with exitCode 0.
                if (roleFriendShip.f_type == 2
                        || roleFriendShip.f_type == 3) {
                    //  在会话内聊天（包括讨论组和聊天室）不显示设置按钮
                    if (settingButton != null) {
                        settingButton.setVisibility(View.GONE);
                    }
                    // 显示申请成员按钮
                    if (funcButton != null) {
                        funcButton.setVisibility(View.VISIBLE);
                        funcButton.setOnClickListener(this);
                    }
                } else {
                    if (settingButton != null) {
                        settingButton.setVisibility(View.VISIBLE);
                    }
                    if (funcButton != null) {
                        funcButton.setVisibility(View.GONE);
                    }
                }
            }

            // Chat type 0 shows the remark name and passes f_roleName to the remark lookup. Other
            // types show the contact name directly.
            if(chatType == 0) {
                String title = RemarkManager.getInstance().getRemarkName(contact, contact.f_roleName);
                titleText.setText(title);
            } else {
                titleText.setText(contact.f_roleName);
            }

            // For group chats, types 1, 7 and 8 show a count of online members from
            // GroupMemberShipManager. Types 2 and 3 show text instead of a computed count.
            if (null != onlineText && chatType == 1) {
                String onlineNum = "";
                if (null != roleFriendShip) {
                    if (roleFriendShip.f_type == 1
                            || roleFriendShip.f_type == 7
                            || roleFriendShip.f_type == 8) {
                        onlineNum = getString(R.string.member_online, GroupMemberShipManager.getInstance().getGroupMemberOnlineCount(contact.f_roleId));
                    } else if (roleFriendShip.f_type == 2
                            || roleFriendShip.f_type == 3) {
                        // 优先使用跳转时传入的在线人数
                        Intent oldIntent = getActivity().getIntent();
                        if (oldIntent.hasExtra("KEY_ONLINE_MEMBER")) {
                            onlineNum = oldIntent.getStringExtra("KEY_ONLINE_MEMBER");
                            oldIntent.removeExtra("KEY_ONLINE_MEMBER");
                            if (TextUtils.isEmpty(onlineNum)) {
                                onlineNum = contact.f_friendGroupCountStr;
                            }
                        } else {
                            onlineNum = contact.f_friendGroupCountStr;
                        }
                    }
                    // Type 3 adds the ic_talk icon to the right of the title.
                    if (null != roleFriendShip && roleFriendShip.f_type == 3) {
                        Drawable drawable = getResources().getDrawable(R.drawable.ic_talk);
                        titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    }
                }
                onlineText.setText(onlineNum);

            } else if (null != statusIcon && chatType == 0) {
                int resId = R.drawable.contact_offline;
                switch (contact.f_onlineStatus) {
                    case 1: // 好友在手机在线
                        resId = R.drawable.contact_moblie_online;
                        break;
                    case 2: // 好友在聊天
                        resId = R.drawable.contact_chatting;
                        break;
                    case 3: // 好友在游戏内但在线
                        resId = R.drawable.contact_game_online;
                        break;
                    case 4: // 好友在游戏内且在游戏
                        resId = R.drawable.contact_gaming;
                        break;
                }
                statusIcon.setImageResource(resId);
                // Job and level are looked up in the activity's view tree and not inside this
                // fragment's view.
                TextView jobText = (TextView) getActivity().findViewById(R.id.job);
                TextView levelText = (TextView) getActivity().findViewById(R.id.level);
               jobText.setText("" + contact.f_roleJob);
               levelText.setText("Lv" + contact.f_stringLevel);
            }
        }
    }

    /**
     * Decides whether the add-friend bar is shown. The target's user id comes from the cached role
     * card's "data.userId" when one exists for this game, and otherwise from the contact's
     * f_userId. A user id of 0 leaves the bar untouched.
     */
    private void countVisibleMessages() {
        //先获取所需的userId用于后面生成好友ship
        long roleId = chatTargetId;
        long userId = 0;
        RoleCard roleCard = RoleCardManager.getInstance().getRoleCardByRoleId(roleId, gameItem != null ? gameItem.f_gameId : -1);
        if (roleCard == null) {
            userId = chatHelper.getContact().f_userId;
        } else {
            try {
                JSONObject roleCardJson = new JSONObject("" + roleCard.f_jsonData);
                JSONObject roleCardData = roleCardJson.optJSONObject("data");
                userId = JsonUtils.getLong(roleCardData, "userId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (0 != userId) {
            // Stays -1 when no platform account is loaded. Otherwise the account's userId string
            // is parsed to a long.
            long belongUserId = -1;
            AccountMgr.PlatformAccountInfo acc = AccountMgr.getInstance().getPlatformAccountInfo();
            if (acc != null) {
                belongUserId = Long.valueOf(acc.userId);
            }
            AppFriendShip ssp = AppFriendShipManager.getInstance().getShip(userId, belongUserId);
            if (null != getView()) {
                int friendReq = 0;
                try {
                    if (gameItem != null) {
                        JSONObject jsonObject = new JSONObject(gameItem.f_param);
                        friendReq = jsonObject.optInt("friendReq", 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // When the game's "friendReq" flag is 1, a type 0 role friendship also hides the
                // bar.
                RoleFriendShip roleFriendShip = RoleFriendShipManager.getInstance().getShipByRoleContact(chatUserId, chatTargetId);
                boolean isSameGame = false;
                // True only when chatTargetId is one of the user's own roles in that role's game.
                // In that case the bar is hidden.
                Role my = RoleManager.getInstance().getRoleByRoleId(chatTargetId);
                if (my != null) {
                    for (Role role : RoleManager.getInstance().getRolesByGameId(my.f_gameId)) {
                        if (role.f_roleId == chatTargetId) {
                            isSameGame = true;
                            break;
                        }
                    }
                }

                // Permission check for the add-friend function (limit id 6) against the own role.
                boolean isShow = RoleManager.getInstance().checkFunctionLimit(6, role);//添加好友功能的权限

                // Every condition must hold for the bar to show. Example: no app friendship,
                // friendReq 0, permitted, and not an own role, so the bar is shown and its button
                // is wired.
                if (!isSameGame && isShow && (null == ssp || ssp.f_type != 0)
                        && (1 != friendReq || roleFriendShip == null || roleFriendShip.f_type != 0)) {
                    getView().findViewById(R.id.addfriendframe).setVisibility(View.VISIBLE);
                    final long finalBelongUserId = belongUserId;
                    final long finalUserId = userId;
                    getView().findViewById(R.id.addfriend).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            int gameId = gameItem != null ? gameItem.f_gameId : -1;
                            AddFriendScene2 addFriendScene = new AddFriendScene2(gameId, chatUserId, chatTargetId, 2);
                            addFriendScene.setCallback(new OnNetEndListener() {
                                @Override
                                public void onNetEnd(final int reqId, final int errCode, final String errMsg, JSONObject responseData, Object extra) {
                                    if (getActivity() != null && getView() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (reqId == 0 && errCode == 0) {
                                                    if (getActivity() != null && getView() != null) {

                                                        // 添加好友之后，手动添加好友关系
                                                        AppFriendShip ssp = new AppFriendShip();
                                                        ssp.f_belongToUserId = finalBelongUserId;
                                                        ssp.f_userId = finalUserId;
                                                        ssp.f_type = 0;
                                                        AppFriendShipStorage.getInstance().addOrUpdate(ssp);

                                                        showToast2("添加好友成功");
                                                        getView().findViewById(R.id.addfriendframe).setVisibility(View.GONE);
                                                        if (chatHelper != null && chatHelper.getFriendShip() != null) {
                                                            chatHelper.addLocalTextMessage("添加好友成功", chatHelper.getFriendShip().f_belongToRoleId);

                                                        }
                                                    }
                                                }else{
                                                  showToast2(errMsg);
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                            NetSceneQueue.getInstance().add(addFriendScene);
                        }
                    });
                } else {
                    getView().findViewById(R.id.addfriendframe).setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Broadcasts "destory_chat_setting_activity" so an open settings screen closes too,
            // then finishes this activity.
            case R.id.chat_action_back:
                Intent intent = new Intent("destory_chat_setting_activity");
                LocalBroadcastManager.getInstance(AppInitializer.getInstance().getContext()).sendBroadcast(intent);
                getActivity().finish();
                break;
            case R.id.chat_action_send:
                int duration = chatHelper.getContact().f_duration;
                // In group chats a negative f_duration blocks sending for everyone whose
                // f_belongToAdmin is below 1.
                if (chatType == 1 && duration < 0 && chatHelper.getContact().f_belongToAdmin < 1) {
                        showToast2("暂时无法发言哦");
                        return;
                    }
                String content = inputEditText.getText().toString();
                // Mentions are replaced before sending. The emoji spans and the text are cleared
                // only after sendMessage returns true, so a failed send keeps the draft.
                String newContent = replaceMentionsWithText(content, emojiSpans);
                if (sendMessage(newContent, emojiSpans, 1)) {
                    emojiSpansBackup.clear();
                    emojiSpans.clear();
                    inputEditText.setText("");
                    // Only group non-admins with a duration above 1 second get a cooldown. The
                    // send time is stored in seconds, which onResume reads back.
                    if (chatType == 1 && duration > 1 && chatHelper.getContact().f_belongToAdmin < 1) {
                        sendCountdownRunning = true;
                        AppPrefs.getInstance().putLong("KEY_LAST_SEND_TIME" + chatTargetId, System.currentTimeMillis() / 1000);
                        startMessageCountdown(duration);
                    }
                }
                break;
            // 打开聊天设置
            case R.id.chat_action_set:
                Contact temp = chatHelper.getContact();
                openChatSetting(temp.f_roleId, true, temp.f_roleName);
                break;
            case R.id.funcation:
                // Leaving through this button sets exitCode 0. onDestroy reports it and records
                // the room in CLOSE_CHATROOM_MESSAGE.
                exitCode = 0;
                getActivity().finish();
                break;
            case R.id.function_pic://发照片
                // Blocked only when both hold: the function-1 limit fails for the role and the
                // contact's f_groupType is above 20000. The toggle is unchecked so it does not
                // stay checked.
                if (!RoleManager.getInstance().checkFunctionLimit(1, chatHelper.getRole()) && chatHelper.getContact().f_groupType > 20000) {
                    showToast2(getResources().getString(R.string.function_limit));
                    moreToggle.setChecked(false);
                    return;
                }
                // Opening the picture panel closes the keyboard and the emoji panel and disables
                // text send. The empty-state view replaces the strip when no recent images were
                // loaded.
                if (morePanel.getVisibility() == View.GONE) { //底部展开图片预览
                    KeyboardUtil.hideKeyboard(inputEditText);
                    emojiPanel.setVisibility(View.GONE);
                    emojiToggle.setChecked(false);
                    morePanel.setVisibility(View.VISIBLE);
                    sendButton.setEnabled(false);
                    chatHelper.loadRecentImages(getActivity().getApplicationContext(), imagePaths, inputAdapter);
                    if (imagePaths.size() == 0) {
                        shortcutList.setVisibility(View.GONE);
                        titleContainer.setVisibility(View.VISIBLE);
                    } else {
                        shortcutList.setVisibility(View.VISIBLE);
                        titleContainer.setVisibility(View.GONE);
                    }
                } else if (morePanel.getVisibility() == View.VISIBLE) {
                    // Closing the panel re-enables send only when there is text and no text
                    // cooldown is running.
                    if (inputEditText.getText().length() > 0 && sendEnabled) {
                        sendButton.setEnabled(true);
                    }
                    morePanel.setVisibility(View.GONE);
                    KeyboardUtil.showKeyboard(inputEditText);
                }
                break;
            case R.id.function_camera: //拍照
                // 判断是否有权限拍摄照片
                if (!RoleManager.getInstance().checkFunctionLimit(2, chatHelper.getRole()) && chatHelper.getContact().f_groupType > 20000) {
                    showToast2(getResources().getString(R.string.function_limit));
                    return;
                }
                if (canSendPhoto()) {
                    if (photoSendEnabled) {
                        hideInputPanels();
                        pendingText = chatHelper.openCamera(getActivity(), this, true);
                    } else {
                        showToast2(photoDelaySeconds + "秒后才能继续发图哦");
                    }
                } else {
                    showToast2("暂时无法发送图片哦");
                }
                break;
            case R.id.chat_emoji_dice:
                sendDiceMessage();
                break;
            case R.id.function_distance:
                hideInputPanels();
                chatHelper.showDistance((BaseActivity) getActivity(), role, chatHelper.getFriendShip(), chatHelper.getContact(), false);
                break;
            case R.id.function_pkg:
                hideInputPanels();
                // Statistics are reported by friendship type: single for 0, 4 and 5, group for 1,
                // and chat room for 2 and 3.
                requestPkgMoney(gameItem, true, chatType, role, chatTargetId, chatHelper.getFriendShip(), chatHelper.getContact());
                RoleFriendShip roleFriendShip = chatHelper.getFriendShip();
                if (roleFriendShip != null) {
                    if (roleFriendShip.f_type == 0
                            || roleFriendShip.f_type == 4
                            || roleFriendShip.f_type == 5) {
                        StatReporter.reportPkgClickSingle(gameItem.f_gameId, chatUserId);
                    } else if (roleFriendShip.f_type == 1) {
                        StatReporter.reportPkgClickGroup(gameItem.f_gameId, chatUserId);
                    } else if (roleFriendShip.f_type == 3 || roleFriendShip.f_type == 2) {
                        StatReporter.reportPkgClickChatRoom(gameItem.f_gameId, chatUserId);
                    }
                }
                break;
            case R.id.msg_tip_num:
                // Jumps to the last row, where the header makes the row index equal to the message
                // count. It also clears the new-message badge and the helper's count.
                int size = chatHelper.getMessages().size();
                int position = size - 1 + 1;
                messageList.setSelectionFromTop(position, 0);
                newMsgBadge.setVisibility(View.GONE);
                chatHelper.setNewMsgCount(0);
                break;
            case R.id.function_emoji: //展开表情界面
                // When the emoji panel is already open, only the keyboard is shown here. Otherwise
                // the keyboard and the picture panel close and the emoji panel opens.
                if (emojiPanel.getVisibility() == View.VISIBLE) {
                    KeyboardUtil.showKeyboard(inputEditText);
                } else {  // 关闭输入法
                    KeyboardUtil.hideKeyboard(inputEditText);
                    moreToggle.setChecked(false);
                    morePanel.setVisibility(View.GONE);
                    emojiPanel.setVisibility(View.VISIBLE);
                }
                StatReporter.reportEmojiClick(gameItem != null ? gameItem.f_gameId : 0);//  埋点统计
                break;
            case R.id.chat_photo_store:
                if (canSendPhoto()) {
                    if (photoSendEnabled) {
                        chatHelper.openAlbum(getActivity(), this, true);
                        hideInputPanels();
                    } else {
                        showToast2(photoDelaySeconds + "秒后才能继续发图哦");
                    }
                } else {
                    showToast2("暂时无法发送图片哦");
                }
                break;
            case R.id.chat_pic_send:
                // The selection is cleared after the send attempt whether or not checkSendAllowed
                // sent anything.
                String selectedPath = inputAdapter.getSelectedPath();
                if (TextUtils.isEmpty(selectedPath)) {
                    showToast2("请选择图片");
                    return;
                }
                checkSendAllowed(selectedPath);
                inputAdapter.clearSelection();
                break;
            case R.id.function_open_black: //拉黑入口
                // Opens the battle dialog for own role and contact, passing 0L and 1.
                openBattleDialog(chatUserId, chatTargetId, 0L, 1);
                break;
        }
    }

    @Override
    public void onChatReady() {
        // Refreshes the title bar once the chat reports it is ready.
        sendShareBroadcast();
    }

    //  查询未读运营消息
    private void countVisibleSecondMessages() {
        // Reads unread official messages on a new thread and posts the view update to mainHandler.
        // addOfficialMessageView then checks again that the fragment is still attached.
        final Thread thread = new Thread("getOfficiallyMsgList") {
            @Override
            public void run() {
                if (chatHelper != null && chatHelper.getFriendShip() != null) {
                    final List<MsgInfo> unread = ChatMsgHelper.listOfficialUnreadMsgs(chatHelper.getFriendShip().f_roleId,
                            chatHelper.getFriendShip().f_belongToRoleId);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != unread && unread.size() > 0) {
                                addOfficialMessageView(unread);
                            }
                        }
                    });
                }
            }
        };
        thread.start();
    }

    @Override
    public void showNoticeMessages(List<MsgInfo> messages) {
        // The first non-empty call creates the official-message view. Later calls reuse it, making
        // it visible and replacing its messages.
        if (null != messages && messages.size() > 0) {
            if (officialMessageView == null) {
                addOfficialMessageView(messages);
            } else {
                officialMessageView.setVisibility(View.VISIBLE);
                officialMessageView.updateMessages(messages);
            }
        }
    }

    //  运营信息
    @SuppressLint("InflateParams")
    private void addOfficialMessageView(List<MsgInfo> messages) {
        // Returns when the fragment has detached, because the view is appended to the activity's
        // chat_frame.
        if (getActivity() == null || getView() == null) return;
        officialMessageView = (OfficiallyMessageView) LayoutInflater.from(AppInitializer.getInstance().getContext()).inflate(R.layout.officially_message_layout, null);
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
        ViewGroup rootView = (ViewGroup) getActivity().findViewById(R.id.chat_frame);
        // When chat_frame is absent, the view still receives the messages but is never shown.
        if (rootView != null) {
            rootView.addView(officialMessageView, layoutParams);
        }
        officialMessageView.setMessages(messages);
    }

    //  打开聊天设置
    private void openChatSetting(long roleId, boolean isChat, String title) {
        // Group chats use request code 3, which onActivityResult checks for dissolve and
        // member-add results. Other chats use code 1, where a RESULT_OK finishes the chat. onClick
        // always passes isChat true.
        Intent intent = new Intent(getActivity(), ChatSettingActivity.class);
        if (chatType == 1) { //会话内的设置
            if (isChat) { // setting in chat group
                intent.putExtra("chat_type", true);
                intent.putExtra("chat_group_id", chatHelper.getContact().f_roleId);
            } else { // 会话内查看个人信息
                intent.putExtra("chat_type", false);
                intent.putExtra("chat_setting_role", roleId);
                intent.putExtra("KEY_FROM_SETTING_BUTTON", true);
                intent.putExtra("CHAT_SETTING_TITLE", title);
            }
            startActivityForResult(intent, 3);
        } else {
            intent.putExtra("chat_type", false);
            intent.putExtra("chat_setting_role", roleId);
            intent.putExtra("CHAT_SETTING_TITLE", title);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void refreshList(int inserted, int position, int lastCount) {
        // position is an index into the helper's message list. The +1 skips the refresh header
        // row.
        messageAdapter.notifyDataSetChanged();
        if (position >= 0) {
            messageList.setSelectionFromTop(position + 1, lastCount);
             int size = chatHelper.getMessages().size();
            if (0 == size) {
                return;
            }
            // A scroll to the last message means the user is at the bottom, so the badge and the
            // new-message count are cleared. Example: 5 messages at position 4 selects row 5 and
            // clears the badge.
            if (size - 1 == position) {
                newMsgBadge.setVisibility(View.GONE);
                chatHelper.setNewMsgCount(0);
            }
            List<ChatItem> tempChatItemList = chatHelper.getMessages();
            MsgInfo msg = tempChatItemList.get(size - 1).getMsgInfo();
            // In group chats, the newest message's non-empty f_onlineNum updates the online text
            // for types 1, 2 and 3.
            if(chatType == 1 && msg != null && null !=msg.f_onlineNum && !TextUtils.isEmpty(msg.f_onlineNum)){
                RoleFriendShip roleFriendShip = chatHelper.getFriendShip();
                if (roleFriendShip.f_type == 1
                        || roleFriendShip.f_type== 2
                        ||roleFriendShip.f_type== 3) {
                    onlineText.setText(msg.f_onlineNum);
                }
            }

        }
    }

    //  管理"新消息"悬浮提醒
    @Override
    public void showNewMessageTip(int count) {
        // Reads the count from chatHelper. Counts above 99 are capped in the text, so 150 shows
        // "99+", and zero hides the badge.
        if (chatHelper != null && chatHelper.getNewMsgCount() > 0) {
            newMsgBadge.setVisibility(View.VISIBLE);
            if (chatHelper.getNewMsgCount() > 99) {
                newMsgBadge.setText("99+");
            } else {
                newMsgBadge.setText("" + chatHelper.getNewMsgCount());
            }
        } else {
            newMsgBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isUserScrolling(int second) {
        // Reports whether a top load is in progress, from the inherited loadingTop flag.
        return loadingTop;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //  退出聊天室
        if(!leftRoom && chatHelper!=null&& chatHelper.getContact() != null
                && chatHelper.getFriendShip() != null && (chatHelper.getFriendShip().f_type== 2
                || chatHelper.getFriendShip().f_type== 3)){
            Contact contact = chatHelper.getContact();
            List<RoleFriendShip> shipList = RoleFriendShipManager.getInstance().getShipByContact(contact.f_roleId);
            if (shipList != null && shipList.size() > 0) {
                // Joins the belong role ids with '|'. Example: relations owned by 11, 22 and 33
                // give "11|22|33".
                String belongRoleIds = "";
                for (int i = 0; i < shipList.size(); ++i) {
                    RoleFriendShip tmp = shipList.get(i);
                    belongRoleIds += tmp.f_belongToRoleId;
                    if (i < shipList.size() - 1) {
                        belongRoleIds += "|";
                    }
                }
                SetGroupOnlineScene sgosScene = new SetGroupOnlineScene(belongRoleIds, contact.f_roleId, 0, exitCode, gameItem != null ? gameItem.f_gameId : 0, 0L, 0);
                NetSceneQueue.getInstance().add(sgosScene);
            }
            // Records the room left with exitCode 0 so the next entry into it clears the marker.
            if (exitCode == 0) {
                AppPrefs.getInstance().putLong("CLOSE_CHATROOM_MESSAGE", contact.f_roleId);
            }
        }

        if (chatHelper != null) {
            // Stops the helper's executor once the fragment is destroyed.
            chatHelper.shutdownExecutor();
        }
        // Unregistering and clearing the count share one try block. An exception during
        // unregistering is swallowed and skips clearNewMsgCount.
        try {
            LocalBroadcastManager.getInstance(AppInitializer.getInstance().getContext()).unregisterReceiver(responseReceiver);
            LocalBroadcastManager.getInstance(AppInitializer.getInstance().getContext()).unregisterReceiver(pkgSendReceiver);
            clearNewMsgCount(0, chatTargetId, chatUserId);
        } catch (Exception exception) {
        }
    }

    // 是否显示输入法
    private void showInputMethod(EditText editText) {
        if (editText == null) {
            return;
        }
        if (chatHelper != null) {
            Contact contact = chatHelper.getContact();
            RoleFriendShip roleFriendShip = chatHelper.getFriendShip();
            // && binds tighter than ||, so the method returns for any contact admin
            // (f_belongToAdmin above 0) and for any friendship of type 0, 4 or 5.
            if (contact != null && contact.f_belongToAdmin > 0
                    || roleFriendShip != null && (roleFriendShip.f_type == 0
                    || roleFriendShip.f_type == 4 || roleFriendShip.f_type == 5)) {
                return;
            }
        }

        disableInputClipboard(editText);
    }

    @Override
    public boolean sendMessage(String content, List<EmojiItem2> emojis, int contentType) {
        boolean sendResult = false;
        // The network check runs first and returns false with a toast, so the caller keeps the
        // draft.
        if (!NetworkUtil.isNetworkAvailable(AppInitializer.getInstance().getContext())) {
            showToast2("网络不可用，请检查网络");
            return false;
        }
        // Returns true as soon as a payload is built and handed to chatHelper, before any server
        // reply. A null payload returns false.
        ChatEmojiPayload payload = chatHelper.createSendParams(content, emojis, contentType);
        if (payload != null) {
            chatHelper.sendMessage(payload, chatHelper.getRole(), chatHelper.getFriendShip(), chatHelper.getContact());
            sendResult = true;
        }
        return sendResult;
    }

    @Override
    protected String getChatScene() {
        return "GAME_CHAT_SCENES";
    }

    @Override
    protected void loadMessages(int count, ChatMessageManager.LoadCallback loadCallback, int max) {
        // Delegates loading older messages to chatHelper with the same role, friendship and
        // contact, limited by max.
        chatHelper.loadMoreMessages(loadCallback, max, chatHelper.getRole(), chatHelper.getFriendShip(), chatHelper.getContact());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String content = null, remark = null;
        if (Activity.RESULT_OK == resultCode) {
            // Code 1 is the single-chat settings screen. A RESULT_OK from it closes the chat.
            if (requestCode == 1) {
                getActivity().finish();
            } else if (requestCode == 1000
                    || requestCode == 2000
                    || requestCode == 3000) {
                // Codes 1000, 2000 and 3000 return a completed pkg order. It is sent as a chat
                // message and reported.
                content = data.getStringExtra("PKG_ORDER_ID");
                remark = data.getStringExtra("PKG_MSG");
                sendPkgOrderMessage(content, remark);
                StatReporter.reportPkgSent(gameItem.f_gameId, chatUserId);
            } else if (requestCode == 3) {
                // A dissolved group finishes the chat. A successful member add recounts the online
                // members for the title.
                if (data.getBooleanExtra("EXIT_BY_DISSOLVE_SELF_GROUP", false)) {
                    getActivity().finish();
                }
                // 添加人员成功
                if (data.getBooleanExtra("ADD_SELF_GROUP_MEMBER_SUCCESS", false)) {
                    Contact contactTemp = chatHelper.getContact();
                    if (contactTemp != null) {
                        int count = GroupMemberShipManager.getInstance().getGroupMemberOnlineCount(contactTemp.f_roleId);
                        onlineText.setText(getString(R.string.member_online, count));
                    }
                }
                // 发送相册选取的图片
            } else if (requestCode == 10000) {
                // 10000 is the album result, whose image path comes from CommonUtils. 10001 is the
                // camera result, which uses the path saved in pendingText.
                String path = CommonUtils.getImagePath(getActivity().getApplicationContext(), data);
                if (!TextUtils.isEmpty(path)) {
                    checkSendAllowed(path);
                }
            } else if (requestCode == 10001) {//启动相机后返回
                checkSendAllowed(pendingText);
            } else if (requestCode == 6) {// 最近照片选择
                int position = data.getIntExtra("CHAT_IMG_SELECTED_INDEX", -1);
                // Out-of-range indexes, including the -1 default, are ignored.
                if (position >= 0 && position < imagePaths.size()) {
                    String imagePath = imagePaths.get(position);
                    checkSendAllowed(imagePath);
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Returning from single-chat settings without RESULT_OK recounts the add-friend bar,
            // since the relation may have changed there.
            if (requestCode == 1) {
                //从聊天设置返回后重新加载添加好友的条
                countVisibleMessages();
            }
        }
    }

    // 监听自建群成员变化和解散操作
    @Override
    protected void onSelfGroupEvent(EventId eventId, Object data) {
        switch (eventId) {
            case ON_SELF_GROUP_MEMBER_MODIFY:
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (chatHelper != null && onlineText != null) {
                                RoleFriendShip roleFriendShip = chatHelper.getFriendShip();
                                if (roleFriendShip != null) {
                                    // Only types 7 and 8 react. The recount runs on the UI thread
                                    // because the event may arrive on another thread.
                                    if (roleFriendShip.f_type == 7 || roleFriendShip.f_type == 8) {
                                        Contact contactTemp = chatHelper.getContact();
                                        if (contactTemp != null) {
                                            int count = GroupMemberShipManager.getInstance().getGroupMemberOnlineCount(contactTemp.f_roleId);
                                            onlineText.setText(getString(R.string.member_online, count));
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
                break;
            case ON_SELF_GROUP_DISSOLVE:
                final Activity activity2 = getActivity();
                if (activity2 != null) {
                    activity2.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 群解散后显示无人在线
                            if (chatHelper != null && onlineText != null) {
                                RoleFriendShip roleFriendShip = chatHelper.getFriendShip();
                                if (roleFriendShip != null) {
                                    // For a dissolved group of type 7 or 8, the online text
                                    // switches to the group_no_online string.
                                    if (roleFriendShip.f_type == 7 || roleFriendShip.f_type == 8) {
                                        onlineText.setText(getString(R.string.group_no_online));
                                    }
                                }
                            }
                        }
                    });
                }
                break;
        }
    }

    // 发送红包消息
    private void sendPkgOrderMessage(String content, String remark) {
        // The order id is sent as the content and the pkg message as the remark.
        chatHelper.sendTextMessage(content, remark, chatHelper.getRole(), chatHelper.getFriendShip(), chatHelper.getContact());
    }

    //  发送图片，群内非管理员发图后开始倒计时
    @Override
    protected boolean checkSendAllowed(String pendingText) {
        boolean sendResult = false;
        if (!TextUtils.isEmpty(pendingText)) {
            if (!NetworkUtil.isNetworkAvailable(AppInitializer.getInstance().getContext())) {
                showToast2("网络不可用，请检查网络");
            } else {
                // Sends the image path through sendEmojiMessage. It returns false only for an
                // empty path or no network.
                chatHelper.sendEmojiMessage(pendingText, chatHelper.getRole(), chatHelper.getFriendShip(), chatHelper.getContact());

                int duration = chatHelper.getContact().f_photoDuration;
                // Group non-admins get a photo cooldown when f_photoDuration is above 1. Example:
                // 60 stores the current time in seconds under KEY_LAST_PHOTO_SEND_TIME plus the
                // contact id and starts a 60-second countdown, which onResume recomputes later.
                if (chatType == 1 && duration > 1 && chatHelper.getContact().f_belongToAdmin < 1) {
                    photoCountdownRunning = true;
                    AppPrefs.getInstance().putLong("KEY_LAST_PHOTO_SEND_TIME" + chatTargetId, System.currentTimeMillis() / 1000);
                    startPhotoCountdown(duration);
                }
                sendResult = true;
            }
        }
        return sendResult;
    }

    /**
     * Called only after a successful type 3 join. It shows the avatar strip and loads it for the
     * current friendship with refresh and click enabled.
     */
    private void initAvatarList() {
        messageRecycler.setVisibility(View.VISIBLE);
        mediaHelper = new AvatarListHelper();
        mediaHelper.setFriendShip(chatHelper.getFriendShip());
        mediaHelper.setRecyclerView(messageRecycler);
        mediaHelper.load();
        mediaHelper.enableRefresh(true);
        mediaHelper.enableClick(true);
    }
}
