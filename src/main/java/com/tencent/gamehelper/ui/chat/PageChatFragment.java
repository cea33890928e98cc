/*
 * A chat-room screen that sits inside a parent fragment whose view holds the live video player,
 * and pairs the room's messages with a two-team cheer bar. onViewCreated builds the views, then
 * loadChatArguments resolves the contact, friendship and role from intent extras and finishes the
 * activity when any of them is missing. With all three resolved, it requests the room connection,
 * joins the TIM group, starts the long-connection service and queues offline messages. onResume
 * rebuilds the text and photo send cooldowns from timestamps saved in AppPrefs. onDestroy reports
 * the user offline, quits the group or reopens the chat. Cheer state lives in cheerInfo, is
 * changed by setCheerInfo, onCheerMessage and the support buttons, and is drawn by
 * refreshCheerView on the main handler.
 */
package com.tencent.gamehelper.ui.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.TIMCallBack;
import com.tencent.TIMGroupManager;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.manager.SessionMgr;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.model.Session;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OfflineChatRoomMessageScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SetGroupOnlineScene;
import com.tencent.gamehelper.netscene.SupportTeamScene;
import com.tencent.gamehelper.stats.StatReporter;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.SessionStorage;
import com.tencent.gamehelper.ui.adapter.RecentPicAdapter;
import com.tencent.gamehelper.ui.chat.emoji.EmojiItem2;
import com.tencent.gamehelper.ui.chat.emoji.EmojiManager;
import com.tencent.gamehelper.ui.chat.emoji.EmojiPagerAdapter;
import com.tencent.gamehelper.ui.chat.longconnection.ClientLongConnectionService;
import com.tencent.gamehelper.utils.CommonUtils;
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.utils.KeyboardUtil;
import com.tencent.gamehelper.utils.NetworkUtil;
import com.tencent.gamehelper.video.PlayerView;
import com.tencent.gamehelper.view.CustomRootLayout;
import com.tencent.gamehelper.view.OfficiallyMessageView;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.view.pagerindicator.CirclePageIndicator;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：视频聊天Fragment
 */
public class PageChatFragment extends BaseChatFragment implements View.OnClickListener {
    /**
     * Registered in onViewCreated on the application-context LocalBroadcastManager for
     * ACTION_PKG_SEND_SUCCESS_BY_LICENSE. It is unregistered in onDestroy inside a try block that
     * swallows any exception.
     */
    private PkgOrderReceiver pkgOrderReceiver;
    /**
     * The chat frame, input frame and connecting frame are hidden or shown as a group. They are
     * handed to requestChatRoom while the room connection is being set up, and chatFrame also
     * becomes the parent of the official message view.
     */
    private View chatFrame;
    private View inputFrame;
    private View connectingFrame;
    /**
     * Set in initViews from the "hasMoney" flag in gameItem.f_param; it is true only when the flag
     * equals 1. It shows the package button and block, and gates the package-money prefetch in
     * loadChatArguments.
     */
    private boolean hasMoney;
    /**
     * Resolved in loadChatArguments from rolePrimaryKey. It stays null when lookup fails, and
     * every later block in onViewCreated that needs the room checks it before running.
     */
    private Role role;
    /**
     * Read from the KEY_CHAT_ROLE_PRIMARY_KEY intent extra, with -1 when absent. It is also used
     * for stats, the battle dialog, list item updates and the chat restart in onDestroy.
     */
    private long rolePrimaryKey;
    private PageChatHelper presenter;
    private BaseChatFragment.ChatMessageAdapter adapter;
    private GameItem gameItem;
    /**
     * Starts true and is copied into the presenter in loadChatArguments. refreshList re-applies it
     * through setChatEnabled on every scroll refresh, so list items follow it.
     */
    private boolean chatEnabled = true;
    private View liveCheerUnfoldedView;
    private View liveCheerKeepView;
    /**
     * Current cheer-bar state. null hides both cheer views. The object is replaced or changed in
     * place by setCheerInfo, onCheerMessage and the support-button callbacks.
     */
    private CheerInfo cheerInfo;
    private CustomRootLayout rootLayout;

    /**
     * Stores the new state at once but defers drawing to mainHandler, because refreshCheerView
     * touches views.
     */
    public void setCheerInfo(final CheerInfo cheerInfo) {
        this.cheerInfo = cheerInfo;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // By the time the posted runnable runs, the fragment may have lost its activity or
                // view, so it returns without drawing. The stored cheerInfo is still drawn later
                // by the refreshCheerView call at the end of onViewCreated.
                if(getActivity() == null || getView() == null) return;

                refreshCheerView();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root view's layout_ attributes from the XML are not applied
        // against the container.
        return inflater.inflate(R.layout.plugin_chat_layout, null);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The presenter must exist before loadChatArguments runs, because that method fills it
        // with the contact, friendship and role.
        presenter = new PageChatHelper(this);
        // gameItem must be set before initViews, because initViews reads gameItem.f_param to
        // decide whether the package and battle blocks are shown.
        gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        emojiInputMode = true;
        initViews(view, getActivity().getIntent(), false);
        // This call may finish the activity and return early, leaving the presenter's contact or
        // friendship and role unset. That is why each block below checks all of them.
        loadChatArguments(getActivity().getIntent());
        handleShareIntent(getActivity().getIntent());

        // Package-send broadcasts are delivered to PkgOrderReceiver, which forwards only those
        // whose target matches chatTargetId.
        IntentFilter filter = new IntentFilter("ACTION_PKG_SEND_SUCCESS_BY_LICENSE");
        pkgOrderReceiver = new PkgOrderReceiver();
        LocalBroadcastManager.getInstance(AppInitializer.getInstance().getContext()).registerReceiver(pkgOrderReceiver, filter);

        // Unread official messages are fetched on a background thread only when the room
        // identities resolved.
        if (presenter != null && presenter.getContact() != null && presenter.getFriendShip() != null && role != null) {
            loadOfficialMessages();
        }
        if (presenter != null && presenter.getContact() != null && presenter.getFriendShip() != null && role != null) {
            // The extra defaults to true, so the room connection is requested unless the caller
            // explicitly passes false.
            if (getActivity().getIntent().getBooleanExtra("KEY_CHATROOM_ESTABLISH_CONNECTION", true)) {
                // Chat and input stay hidden behind the connecting frame. The same three frames
                // and the connecting text are passed to requestChatRoom along with the "entering
                // room" message.
                chatFrame.setVisibility(View.GONE);
                inputFrame.setVisibility(View.GONE);
                connectingFrame.setVisibility(View.VISIBLE);
                TextView connectingText = connectingFrame.findViewById(R.id.connectingtext);
                // The role ID is passed as a string, then the contact's f_roleId, then the game
                // ID, or 0 when no current game is known.
                requestChatRoom(role.f_roleId + "", presenter.getContact().f_roleId, gameItem != null ? gameItem.f_gameId : 0,
                        new OnNetEndListener() {
                            @Override
                            public void onNetEnd(int type, int code, String message, JSONObject json, Object obj) {
                                // The result counts as success only when type and code are both 0
                                // and a JSON body is present. Any other result leaves the stored
                                // contact unchanged.
                                if (type == 0 && code == 0 && json != null) {
                                    JSONObject data = json.optJSONObject("data");
                                    if (data != null) {
                                        // The "data" object is parsed as a group contact and
                                        // written to ContactStorage. When updateFriendShipType
                                        // reports a change and the activity still exists, the
                                        // room-upgrade dialog is shown.
                                        Contact contact = Contact.parseGroupContact(data);
                                        if (contact != null) {
                                            ContactStorage.getInstance().addOrUpdate(contact);
                                            if (updateFriendShipType(contact) && getActivity() != null) {
                                                showRoomUpgradeDialog();
                                            }

                                            // The live video PlayerView lives in the parent
                                            // fragment's view. Its total count is set from the
                                            // freshly parsed contact's f_friendGroupCountStr.
                                            Fragment parent = getParentFragment();
                                            if(parent != null && parent.getView() != null) {
                                                PlayerView playerView = parent.getView().findViewById(R.id.live_video);
                                                if(playerView != null) {
                                                    playerView.setTotalCount(contact.f_friendGroupCountStr);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }, chatFrame, connectingFrame, connectingText, inputFrame, "正在进入聊天室……", 0, 0);

                // Both callbacks are empty, so the outcome of the group join is ignored here.
                TIMCallBack callBack = new TIMCallBack() {
                    @Override
                    public void onError(final int i, final String s) {

                    }

                    @Override
                    public void onSuccess() {

                    }

                };
                // The TIM group is joined using chatTargetId as a decimal string with an empty
                // second argument. The same ID string is used for quitGroup in onDestroy.
                TIMGroupManager.getInstance().applyJoinGroup(chatTargetId + "", "", callBack);
            }
            // The long-connection service starts whenever the identities resolved, including when
            // the intent turned off the room request above.
            ClientLongConnectionService.startConnectChatRoom(AppInitializer.getInstance().getContext());
        }

        // Admin contacts return early; for all others the input's clipboard handling is disabled.
        focusInputIfAllowed(inputEditText);

        if (presenter != null && presenter.getContact() != null && presenter.getFriendShip() != null && role != null) {
            OfflineChatRoomMessageScene offlineChatRoomMessageScene;
            // Offline chat-room messages are requested with the friendship's f_roleId as the room
            // key.
            offlineChatRoomMessageScene = new OfflineChatRoomMessageScene(presenter.getFriendShip().f_roleId);
            NetSceneQueue.getInstance().addScene(offlineChatRoomMessageScene);
        }

        // The enter-room stat uses game ID 0 when no current game is known.
        if(presenter != null && presenter.getFriendShip() != null && presenter.getContact() != null) {
            Contact contact = presenter.getContact();
            StatReporter.reportEnterChatRoom(gameItem == null ? 0 : gameItem.f_gameId, contact.f_roleId);
        }

        // Seeds the last-touch time with the moment the view was created.
        lastTouchTime = System.currentTimeMillis();

        registerCloseDuplicateReceiver();

        // 聊天室助威逻辑
        refreshCheerView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the current role each time the fragment resumes.
        updateCurrentRole(role);

        if(presenter != null && presenter.getContact() != null) {
            // 聊天冷却逻辑
            long lastSendMsgTime = AppPrefs.getInstance().getLong("KEY_LAST_SEND_TIME" + chatTargetId);
            long toNowSend = (System.currentTimeMillis() / 1000) - lastSendMsgTime;
            int canSendMsgTime = (int)(presenter.getContact().f_duration - toNowSend);
            if(canSendMsgTime > 0) {
                // 冷却中
                sendCountdownRunning = true;
                startMessageCountdown(canSendMsgTime);
                sendEnabled = false;
            } else {
                sendCountdownRunning = false;
                sendButton.setText("发送");
                // The send button is re-enabled only when text is typed and the image panel is
                // closed, the same rule the function_pic close branch uses.
                if (inputEditText.getText().length() > 0 && morePanel.getVisibility() != View.VISIBLE) {
                    sendButton.setEnabled(true);
                }
                sendEnabled = true;
            }
            long lastSendPhotoTime = AppPrefs.getInstance().getLong("KEY_LAST_PHOTO_SEND_TIME" + chatTargetId);
            long toNowPhoto = (System.currentTimeMillis() / 1000) - lastSendPhotoTime;
            // Same computation as above, but for photos, using f_photoDuration and the photo
            // timestamp key.
            int canSendPhotoTime = (int)(presenter.getContact().f_photoDuration - toNowPhoto);
            if (canSendPhotoTime > 0) {
                // 冷却中
                photoCountdownRunning = true;
                startPhotoCountdown(canSendPhotoTime);
                photoSendEnabled = false;
            } else {
                photoCountdownRunning = false;
                photoSendButton.setText("发送");
                photoSendEnabled = true;
                // The photo send button is enabled only when a recent image is already selected;
                // otherwise the photoSendEnabled flag alone is set.
                if (!TextUtils.isEmpty(inputAdapter.getSelectedPath())) {
                    photoSendButton.setEnabled(true);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onExtraPanelHide() {
        super.onExtraPanelHide();
    }

    /**
     * The running flags are cleared here. onResume restarts any remaining countdown from the
     * stored timestamps rather than from these flags.
     */
    @Override
    public void onStop() {
        super.onStop();
        sendCountdownRunning = false;
        photoCountdownRunning = false;
    }

    /**
     * Binds every view and listener. When onNewIntent is false, a refresh header is added to the
     * list. The header count of 1 is assumed by the +1 offsets in refreshList and in the
     * msg_tip_num handler.
     */
    private void initViews(View view, Intent intent, boolean onNewIntent)
    {
        initChatView();
        newMsgBadge = (TextView) view.findViewById(R.id.msg_tip_num);
        newMsgBadge.setOnClickListener(this);

        messageList = (ListView) view.findViewById(R.id.listview);
        if (!onNewIntent) {
            canLoadMoreTop = true;
            final LayoutInflater inflater = LayoutInflater.from(AppInitializer.getInstance().getContext());
            View refreshLayout = inflater.inflate(R.layout.chat_refresh, null);
            // This header row at position 0 shifts every message's list position by one.
            messageList.addHeaderView(refreshLayout);
        }
        adapter = new BaseChatFragment.ChatMessageAdapter();
        messageList.setAdapter(adapter);
        messageList.setOnScrollListener(topScrollListener);
        // Any touch on the message list closes the input panels and the keyboard. Returning false
        // lets the list still scroll and handle taps.
        messageList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                hideInputPanels();
                KeyboardUtil.hideKeyboard(inputEditText);
                return false;
            }
        });

        inputEditText = (EditText) view.findViewById(R.id.chat_msg_input);
        inputEditText.setOnClickListener(this);
        inputEditText.setOnKeyListener(keyListener);
        inputEditText.addTextChangedListener(emojiWatcher);
        sendButton = (TextView) view.findViewById(R.id.chat_action_send);
        sendButton.setOnClickListener(this);
        // Sending starts disabled and is enabled later by the text watcher or by onResume once
        // text exists and no cooldown runs.
        sendButton.setEnabled(false);

        emojiPager = (ViewPager) view.findViewById(R.id.tgt_chat_emoji_viewpager);
        emojiIndicator = (CirclePageIndicator) view.findViewById(R.id.tgt_chat_emoji_indicator);
        emojiToggle = (CheckBox) view.findViewById(R.id.function_emoji);
        emojiToggle.setOnClickListener(this);
        emojiPanel = view.findViewById(R.id.tgt_chat_emoji_view);
        extraButton = (ImageView) view.findViewById(R.id.function_pkg);

        rootLayout = (CustomRootLayout)view.findViewById(R.id.chat_layout_view);
        // The root layout forwards touches to touchListener before its children see them.
        rootLayout.setTouchInterceptor(touchListener);

        toolbarIconLeft = (ImageView) view.findViewById(R.id.function_open_black);

        // f_param must be a JSON object. If parsing fails, the error is printed and both optional
        // blocks stay hidden with hasMoney left false.
        if (gameItem != null) {
            try {
                JSONObject params = new JSONObject(gameItem.f_param);
                hasMoney = (params.optInt("hasMoney") == 1);
                if(hasMoney) {
                    extraButton.setVisibility(View.VISIBLE);
                    extraButton.setOnClickListener(this);
                    // 礼包
                    View rightBlock = view.findViewById(R.id.ll_pkg_view);
                    rightBlock.setVisibility(View.VISIBLE);
                }
                // 开黑
                if (params.optInt("canSponsorBattle") == 1) {
                    View rightBlock = view.findViewById(R.id.ll_open_black);
                    rightBlock.setVisibility(View.VISIBLE);
                    toolbarIconLeft.setOnClickListener(this);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        chatFrame = view.findViewById(R.id.chat_frame);
        inputFrame = view.findViewById(R.id.input_frame);
        connectingFrame = view.findViewById(R.id.connecting);

        // The cheer bar has an expanded view and a compact view. Tapping the expanded view
        // collapses it, and tapping the compact view toggles the expanded one.
        liveCheerUnfoldedView = view.findViewById(R.id.live_cheer_unfloded);
        liveCheerKeepView = view.findViewById(R.id.live_cheer_keep);
        liveCheerUnfoldedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                liveCheerUnfoldedView.setVisibility(View.GONE);
            }
        });
        liveCheerKeepView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(liveCheerUnfoldedView.getVisibility() == View.VISIBLE) {
                    liveCheerUnfoldedView.setVisibility(View.GONE);
                } else {
                    liveCheerUnfoldedView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Each function button below routes its clicks to this fragment's onClick switch by view
        // ID.
        View functionCamera = view.findViewById(R.id.function_camera);
        functionCamera.setOnClickListener(this);

        View chatPicStore = view.findViewById(R.id.function_pic);
        chatPicStore.setOnClickListener(this);

        View chatPhotoAlbum = view.findViewById(R.id.chat_photo_store);
        chatPhotoAlbum.setOnClickListener(this);

        View chatDice = view.findViewById(R.id.function_distance);
        chatDice.setOnClickListener(this);

        View chatEmojiDice = view.findViewById(R.id.chat_emoji_dice);
        chatEmojiDice.setOnClickListener(this);

        photoSendButton = (TextView) view.findViewById(R.id.chat_pic_send);
        photoSendButton.setOnClickListener(this);
        photoSendButton.setEnabled(false);

        // function_pic is looked up again here as a CheckBox. It is the same view as chatPicStore
        // above, and both lookups register this fragment as its click listener.
        moreToggle = (CheckBox) view.findViewById(R.id.function_pic);
        moreToggle.setOnClickListener(this);
        morePanel = view.findViewById(R.id.ll_recent_img_view);
        shortcutList = (HorizontalListView) view.findViewById(R.id.hlv_recent_pic);
        titleContainer = view.findViewById(R.id.hlv_recent_pic_empty);

        // The divider between recent-picture items is 3 dp converted to pixels.
        shortcutList.setDividerWidth(ImageOptions.dip2px(getActivity().getApplicationContext(), 3));
        // This list is shared with RecentPicAdapter and filled by presenter.loadRecentImages.
        // Result code 6 in onActivityResult indexes into it.
        imagePaths = new ArrayList<String>();
        inputAdapter = new RecentPicAdapter(getActivity().getApplicationContext(), imagePaths);
        inputAdapter.setSelectListener(inputStateListener);
        shortcutList.setAdapter(inputAdapter);
        shortcutList.setOnItemClickListener(imageClickListener);

        inputEditText.setOnFocusChangeListener(focusListener);
        inputEditText.addTextChangedListener(sendTextWatcher);
    }

    @Override
    public void initChatView() {
    }

    /**
     * Returns the current chat-enabled flag.
     */
    public boolean sendShareBroadcast() {
        return chatEnabled;
    }

    /**
     * Resolves the chat participants from intent extras. The activity is finished in three cases:
     * no contact, a friendship that is missing or whose f_type is not 6, or a role that is missing
     * or has f_roleId -1. The tap-monitor settings at the end are only reached after all checks
     * pass.
     */
    private void loadChatArguments(Intent intent) {
        chatTargetId = intent.getLongExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", -1);
        rolePrimaryKey = intent.getLongExtra("KEY_CHAT_ROLE_PRIMARY_KEY", -1);

        Contact contact = null;
        // A NullPointerException from the lookup is swallowed and treated the same as a missing
        // contact.
        try {
            contact = ContactManager.getInstance().getContact(chatTargetId);
        } catch (NullPointerException e) {
        }

        if(contact == null) {
            getActivity().finish();
            return;
        }

        RoleFriendShip friendShip = RoleFriendShipManager.getInstance().getShipByRoleContact(rolePrimaryKey, chatTargetId);
        // Only a friendship whose f_type equals 6 continues to the role lookup and message load.
        if (friendShip != null && friendShip.f_type == 6) {
            presenter.setContact(contact);
            presenter.setFriendShip(friendShip);
            presenter.setEnabled(chatEnabled);
            role = RoleManager.getInstance().getRoleByRoleId(rolePrimaryKey);
            if (role != null && role.f_roleId != -1) {
                presenter.setRole(role);
                adapter.setRole(role);
                adapter.setContact(contact);
                adapter.setFriendShip(friendShip);
                updateCurrentRole(role);
                // Loads the newest 20 messages. When the callback reports that everything is
                // loaded, top loading stops and the refresh header's frame and progress bar are
                // hidden.
                presenter.loadMessages(new ChatMessageManager.LoadCallback() {
                    @Override
                    public void onLoadComplete(boolean allLoaded) {
                        if (allLoaded) {
                            canLoadMoreTop = false;
                            messageList.findViewById(R.id.chat_refresh_frame).setVisibility(View.GONE);
                            messageList.findViewById(R.id.chat_refresh_progressbar).setVisibility(View.GONE);
                        }
                    }
                }, presenter.getRole(), presenter.getFriendShip(), presenter.getContact(), 20);
                // The session is looked up with type 0, the contact's ID and the role's ID. Its
                // unread count is reset and the change is written to storage.
                Session session = SessionMgr.getInstance().getSession(0, contact.f_roleId, role.f_roleId);
                if (session != null) {
                    session.f_newMsg = 0;
                    SessionStorage.getInstance().update(session, true);
                }

                emojiPages = EmojiManager.getInstance(AppInitializer.getInstance().getContext()).getData().getPages();
                emojiPager.setAdapter(new EmojiPagerAdapter(emojiPages, emojiClickListener, AppInitializer.getInstance().getContext()));
                emojiIndicator.setViewPager(emojiPager);

                // Package money is prefetched only when it is not yet cached under the game ID
                // plus "PKG_MONEY_JSON" and the game has money.
                if (!AppPrefs.getInstance().contains(role.f_gameId + "PKG_MONEY_JSON") && hasMoney) {
                    requestPkgMoney(gameItem, false, 1, role, chatTargetId, presenter.getFriendShip(), presenter.getContact());
                }
            } else {
                getActivity().finish();
                return;
            }
        } else {
            getActivity().finish();
            return;
        }

        // The config must hold four dash-separated integers: window in seconds, count limit, range
        // percent and count threshold. Example: "30-40-10-200" gives a 30000 ms window, limit 40,
        // range 10 and threshold 300 replaced by 200. When the key is empty, the defaults are
        // 60000, 50, 20 and 300.
        String result = AppPrefs.getInstance().getString("KEY_CHAT_CLICK_MONITOR_CONFIG");
        if (!TextUtils.isEmpty(result)) {
            String[] split = result.split("-");
            int interval = Integer.valueOf(split[0]);
            tapWindowMillis = interval * 1000;
            tapCountLimit = Integer.valueOf(split[1]);
            tapRangePercent = Integer.valueOf(split[2]);
            tapCountThreshold = Integer.valueOf(split[3]);
        } else {
            tapWindowMillis = 60000;
            tapCountLimit = 50;
            tapRangePercent = 20;
            tapCountThreshold = 300;
        }
    }

    /**
     * Handles every function button, the input, the badge and the send buttons by view ID. The
     * photo-related cases return early with a toast when a check fails.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.function_pkg:
                hideInputPanels();
                // Here the second argument is true, while the prefetch in loadChatArguments passes
                // false.
                requestPkgMoney(gameItem, true, 1, role, chatTargetId, presenter.getFriendShip(), presenter.getContact());
                if(presenter.getFriendShip() != null) {
                    StatReporter.reportPkgClick(gameItem.f_gameId, rolePrimaryKey);
                }
                break;

            case R.id.chat_emoji_dice:
                sendDiceMessage();
                break;

            case R.id.chat_msg_input:
            {
                // Tapping the input unchecks the emoji toggle so the toggle matches the keyboard
                // now in use.
                if (emojiToggle.isChecked()) {
                    emojiToggle.setChecked(false);
                }
            }
            break;
            case R.id.function_emoji:
            {
                // When the emoji panel is showing, only the keyboard is raised. Otherwise the
                // keyboard and image panel are closed and the emoji panel opens with its toggle
                // checked.
                if(emojiPanel.getVisibility() == View.VISIBLE) {
                    KeyboardUtil.showKeyboard(inputEditText);
                } else {
                    KeyboardUtil.hideKeyboard(inputEditText);
                    moreToggle.setChecked(false);
                    morePanel.setVisibility(View.GONE);
                    emojiPanel.setVisibility(View.VISIBLE);
                    emojiToggle.setChecked(true);
                }
                StatReporter.reportEmojiClick(gameItem != null ? gameItem.f_gameId : 0);
            }
            break;
            case R.id.function_distance: {
                hideInputPanels();
                presenter.showDistance((BaseActivity) getActivity(), role, presenter.getFriendShip(), presenter.getContact(), false);
            }
            break;
            case R.id.function_open_black: {
                // Opens the battle dialog with this role and chat target plus the fixed arguments
                // 0 and 1.
                openBattleDialog(rolePrimaryKey, chatTargetId, 0, 1);
            }
            break;
            case R.id.function_camera: {

                // Camera checks run in a fixed order, each with its own toast: function limit 2
                // for the role, then canSendPhoto, then the photo cooldown flag.
                if(!RoleManager.getInstance().checkFunctionLimit(2, presenter.getRole())) {
                    showToast2(getResources().getString(R.string.function_limit));
                    return;
                }
                if (!canSendPhoto()) {
                    showToast2("暂时无法发送图片哦");
                    return;
                }

                if(!photoSendEnabled) {
                    showToast2(photoDelaySeconds + "秒后才能继续发图哦");
                    return;
                }

                hideInputPanels();
                // The value the presenter returns is kept in pendingText and sent through
                // checkSendAllowed when result code 10001 comes back.
                pendingText = presenter.openCamera(getActivity(), this, true);
            }
            break;

            case R.id.msg_tip_num:
            {
                // Scrolls to the last message, offset by the single header row. Example: with 25
                // messages the target position is 25 - 1 + 1 = 25. The runnable is posted at 10,
                // 50 and 100 ms so the selection is applied again if the list lays out between
                // posts.
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if(presenter != null && presenter.getMessages() != null) {
                            if (messageList != null) {
                                int count = presenter.getMessages().size();
                                int headerCount = 1;
                                messageList.setSelectionFromTop(count - 1 + headerCount, 0);
                            }
                        }
                    }
                };
                mainHandler.postDelayed(runnable, 10);
                mainHandler.postDelayed(runnable, 50);
                mainHandler.postDelayed(runnable, 100);

                newMsgBadge.setVisibility(View.GONE);
                presenter.setNewMsgCount(0);
            }
            break;
            case R.id.function_pic: {
                // Opening the recent-image panel requires function limit 1 for the role. On
                // refusal the toggle is unchecked again.
                if(!RoleManager.getInstance().checkFunctionLimit(1, presenter.getRole())) {
                    showToast2(getResources().getString(R.string.function_limit));
                    moreToggle.setChecked(false);
                    return;
                }
                // Opening the panel closes the keyboard and emoji panel and disables text sending.
                // Closing it restores the keyboard and re-enables sending only when text exists
                // and no cooldown is running.
                if (morePanel.getVisibility() == View.GONE) {
                    KeyboardUtil.hideKeyboard(inputEditText);
                    emojiPanel.setVisibility(View.GONE);
                    emojiToggle.setChecked(false);
                    morePanel.setVisibility(View.VISIBLE);

                    sendButton.setEnabled(false);
                    presenter.loadRecentImages(getActivity().getApplicationContext(), imagePaths, inputAdapter);

                    // An empty path list shows the placeholder in place of the horizontal list.
                    if (imagePaths.size() == 0) {
                        shortcutList.setVisibility(View.GONE);
                        titleContainer.setVisibility(View.VISIBLE);
                    } else {
                        shortcutList.setVisibility(View.VISIBLE);
                        titleContainer.setVisibility(View.GONE);
                    }
                } else if (morePanel.getVisibility() == View.VISIBLE) {
                    if(inputEditText.getText().length() > 0 && sendEnabled) {
                        sendButton.setEnabled(true);
                    }
                    morePanel.setVisibility(View.GONE);
                    KeyboardUtil.showKeyboard(inputEditText);
                }
            }
            break;
            case R.id.chat_action_send: {
                // A negative f_duration blocks sending for non-admins (f_belongToAdmin below 1);
                // admins can always send. A countdown is stored and started only when the duration
                // is above 1 and the contact is not admin. Example: duration 1 sends with no
                // countdown, and duration -1 shows the "cannot speak" toast.
                int sendDuration = presenter.getContact().f_duration;
                if(sendDuration >= 0 || presenter.getContact().f_belongToAdmin >= 1) {
                    List<EmojiItem2> spans = emojiSpans;
                    // Mentions in the text are replaced before sending. When sendMessage returns
                    // false, the text and emoji spans are kept for another try.
                    if (!sendMessage(replaceMentionsWithText(inputEditText.getText().toString(), spans), spans, 1)) {

                    } else {
                        emojiSpansBackup.clear();
                        emojiSpans.clear();
                        inputEditText.setText("");
                        if (sendDuration > 1 && presenter.getContact().f_belongToAdmin < 1) {
                            sendCountdownRunning = true;
                            AppPrefs.getInstance().putLong("KEY_LAST_SEND_TIME" + chatTargetId, System.currentTimeMillis() / 1000);
                            startMessageCountdown(sendDuration);
                        }

                        KeyboardUtil.hideKeyboard(inputEditText);
                        if (emojiPanel.getVisibility() == View.VISIBLE) {
                            emojiPanel.setVisibility(View.GONE);
                            emojiToggle.setChecked(false);
                            // After closing the emoji panel, the list jumps to its end so the sent
                            // message is visible.
                            messageList.setSelection(messageList.getAdapter().getCount());
                        }
                    }
                } else {
                    showToast2("暂时无法发言哦");
                }
            }
            break;
            case R.id.chat_photo_store: {
                // The album path runs the same canSendPhoto and cooldown checks as the camera, but
                // no function-limit check.
                if (!canSendPhoto()) {
                    showToast2("暂时无法发送图片哦");
                    return;
                }

                if(!photoSendEnabled) {
                    showToast2(photoDelaySeconds + "秒后才能继续发图哦");
                    return;
                }

                presenter.openAlbum(getActivity(), this, true);
                hideInputPanels();
            }
            break;
            case R.id.chat_pic_send: {
                // A recent image must be selected. It is sent through checkSendAllowed and the
                // selection is then cleared.
                String selectedPath = inputAdapter.getSelectedPath();
                if (TextUtils.isEmpty(selectedPath)) {
                    showToast2("请选择图片");
                    return;
                }
                checkSendAllowed(selectedPath);
                inputAdapter.clearSelection();
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void sendDiceMessage() {
        super.sendDiceMessage();
        hideInputPanels();
    }

    /**
     * Created lazily by showOfficialMessageView; showNoticeMessages reuses it once it exists.
     */
    private     OfficiallyMessageView  officialMessageView;
    private void loadOfficialMessages() {
        // The unread official messages are queried off the main thread, and the view is built on
        // the main handler only when the list is non-empty.
        new Thread("getOfficiallyMsgList") {
            @Override
            public void run() {
                if(presenter != null && presenter.getFriendShip() != null) {
                    final List<MsgInfo> officiallyMsg = ChatMsgHelper.listOfficialUnreadMsgs(presenter.getFriendShip().f_roleId, presenter.getFriendShip().f_belongToRoleId);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (officiallyMsg != null && officiallyMsg.size() > 0) {
                                showOfficialMessageView(officiallyMsg);
                            }
                        }
                    });
                }
            }
        }.start();
    }

    @Override
    public void showNoticeMessages(List<MsgInfo> officiallyMessages) {
        if(officiallyMessages != null && officiallyMessages.size() > 0) {
            if(officialMessageView == null) {
                showOfficialMessageView(officiallyMessages);
            } else {
                officialMessageView.setVisibility(View.VISIBLE);
                officialMessageView.updateMessages(officiallyMessages);
            }
        }
    }

    @Override
    public void onMsgClick(MsgInfo officialMsgInfo,int dur) {
        // The clicked official message is shown as a danmu on the parent fragment's live video
        // player for the given duration.
        PlayerView playerView = getParentFragment().getView().findViewById(R.id.live_video);
        if(playerView != null) {
            playerView.addDanmu(officialMsgInfo,dur);
        }
    }

    @SuppressLint("InflateParams")
    private void showOfficialMessageView(List<MsgInfo> officiallyMessages) {
        if(getActivity() == null || getView() == null) return;
        officialMessageView = (OfficiallyMessageView) LayoutInflater.from(AppInitializer.getInstance().getContext()).inflate(R.layout.officially_message_layout, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewGroup activityRootView = getActivity().findViewById(R.id.chat_frame);
        if(activityRootView != null) {
            activityRootView.addView(officialMessageView,layoutParams);
        }

        officialMessageView.setMessages(officiallyMessages);
    }

    // 滚动到指定索引
    @Override
    public void refreshList(int topMsgId, final int adapterPosition, final int topOffsetInPix) {
        // Each refresh re-applies chatEnabled so newly loaded items get the matching view type.
        setChatEnabled(chatEnabled);

        if (adapterPosition < 0) {
            return;
        }
        // Adds 1 for the refresh header row. A negative adapterPosition returns before scrolling.
        messageList.setSelectionFromTop(adapterPosition + 1, topOffsetInPix);
        int index = presenter.getMessages().size();
        if(index == 0) return;
        if (presenter.getNewMsgCount() > 0) {
            // Reaching the last message clears the badge. Example: with 10 messages,
            // adapterPosition 9 equals index - 1, so the badge hides and the counter resets to 0.
            if (index - 1 == adapterPosition) {
                newMsgBadge.setVisibility(View.GONE);
                presenter.setNewMsgCount(0);
            }
        }
    }

    @Override
    public void showNewMessageTip(int lastVisibleItem){
        if(presenter != null && presenter.getNewMsgCount() > 0) {
            newMsgBadge.setVisibility(View.VISIBLE);
            if (presenter.getNewMsgCount() > 99) {
                newMsgBadge.setText("99+");
            } else {
                newMsgBadge.setText(presenter.getNewMsgCount() + "");
            }
        } else {
            newMsgBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isUserScrolling(int lastVisibleItem){
        return loadingTop;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unless the room was left or closed as a duplicate, every role linked to this contact is
        // reported offline. Their IDs are joined with "|". Example: f_belongToRoleId values 11 and
        // 22 give "11|22".
        if (!leftRoom && presenter != null && presenter.getContact() != null && presenter.getFriendShip() != null && !closedByDuplicate) {
            Contact contact = presenter.getContact();

            List<RoleFriendShip> relations = RoleFriendShipManager.getInstance().getShipByContact(contact.f_roleId);
            if (relations != null && relations.size() > 0) {
                String roleIds = "";
                for (int i = 0; i < relations.size(); i++) {
                    roleIds += relations.get(i).f_belongToRoleId;
                    if (i < relations.size() - 1) {
                        roleIds += "|";
                    }
                }
                SetGroupOnlineScene onlineScene = new SetGroupOnlineScene(roleIds, contact.f_roleId, 0, 0, gameItem != null ? gameItem.f_gameId : 0, 0, 0);
                NetSceneQueue.getInstance().addScene(onlineScene);
            }
        }

        if(presenter != null) {
            presenter.shutdownExecutor();
        }

        // Any exception from unregistering or clearing the unread count is swallowed so the rest
        // of the tear-down still runs.
        try {
            LocalBroadcastManager.getInstance(AppInitializer.getInstance().getContext()).unregisterReceiver(pkgOrderReceiver);
            clearNewMsgCount(0, chatTargetId, rolePrimaryKey);
        } catch (Exception e) {
        }

        // Quits the TIM group with the same ID string used when joining; the result callbacks are
        // empty.
        if (!leftRoom && !closedByDuplicate) {
            TIMCallBack callBack = new TIMCallBack() {
                @Override
                public void onError(final int i, final String s) {

                }

                @Override
                public void onSuccess() {

                }

            };
            TIMGroupManager.getInstance().quitGroup(chatTargetId + "", callBack);
        }
        // After a duplicate close, the chat is started again with the same role, contact,
        // friendship and intent extras ("imageGroupId", "groupOnlineNum" and the share bundle).
        if (closedByDuplicate && presenter != null && presenter.getContact() != null && presenter.getFriendShip() != null && getActivity() != null &&
                getActivity().getIntent() != null) {
            ChatActivity.startChatWithId(getActivity(), rolePrimaryKey, chatTargetId,
                    getActivity().getIntent().getLongExtra("imageGroupId", 0),
                    getActivity().getIntent().getStringExtra("groupOnlineNum"),
                    presenter.getFriendShip(), getActivity().getIntent().getBundleExtra("KEY_SHARE_BUNDLE"));
        }

        // Both cheer views hold their own "dao" animation, and each is stopped separately.
        if(liveCheerUnfoldedView != null) {
            ImageView daoImageView = liveCheerUnfoldedView.findViewById(R.id.dao);
            if(daoImageView != null && daoImageView.getDrawable() instanceof AnimationDrawable ) {
                ((AnimationDrawable) daoImageView.getDrawable()).stop();
            }
        }

        if(liveCheerKeepView != null) {
            ImageView daoImageView = liveCheerKeepView.findViewById(R.id.dao);
            if(daoImageView != null && daoImageView.getDrawable() instanceof AnimationDrawable ) {
                ((AnimationDrawable) daoImageView.getDrawable()).stop();
            }
        }
    }

    public void setChatEnabled(final boolean enabled) {
        // Does nothing until both presenter and adapter exist. viewType is 1 (chat bubbles) when
        // enabled and 0 (compact rows) when disabled. Content is set again so each item re-renders
        // for the new state.
        if(presenter != null && adapter != null) {
            chatEnabled = enabled;
            presenter.setEnabled(chatEnabled);

            for (ChatItem chatItem : presenter.getMessages()) {
                chatItem.viewType = presenter.isEnabled() ? 1 : 0;
                // Items without msgInfo keep only the new viewType; items with msgInfo are rebuilt
                // for rolePrimaryKey.
                if (chatItem.msgInfo != null) {
                    chatItem.update(chatItem.msgInfo, rolePrimaryKey);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Admin contacts (f_belongToAdmin above 0) return unchanged; for everyone else
     * disableInputClipboard is applied to the field.
     */
    private void focusInputIfAllowed(EditText edit) {
        if (edit != null)
        {
            if (presenter != null) {
                Contact contact = presenter.getContact();
                if(contact != null && contact.f_belongToAdmin > 0) {
                    return;
                }
            }
            disableInputClipboard(edit);
        }
    }

    /**
     * Returns false with a toast when there is no network, or silently when the presenter builds
     * no payload, so the caller keeps the typed text. Returns true once the payload is handed to
     * the presenter.
     */
    @Override
    public boolean sendMessage(String message, List<EmojiItem2> spans, int cmd)
    {
        if(!NetworkUtil.isNetworkAvailable(AppInitializer.getInstance().getContext())) {
            showToast2("网络不可用，请检查网络");
            return false;
        }
        ChatEmojiPayload payload = presenter.createSendParams(message, spans, cmd);
        if(payload != null) {
            presenter.sendMessage(payload, presenter.getRole(), presenter.getFriendShip(), presenter.getContact());
            return true;
        }
        return false;
    }

    /**
     * Only closes the keyboard when the input exists.
     */
    public void countVisibleMessages() {
        if(inputEditText != null) {
            KeyboardUtil.hideKeyboard(inputEditText);
        }
    }

    /**
     * Simulates a badge tap, which scrolls to the newest message and clears the new-message count.
     */
    public void countVisibleSecondMessages() {
        if(newMsgBadge != null) {
            newMsgBadge.performClick();
        }

    }

    @Override
    protected String getChatScene()
    {
        return "LIVE_VIDEO_CHAT_SCENES";
    }

    @Override
    protected void loadMessages(int delaySeconds, ChatMessageManager.LoadCallback loadCallback, int limit) {
        presenter.loadMoreMessages(loadCallback, limit, presenter.getRole(), presenter.getFriendShip(), presenter.getContact());
    }

    /**
     * Any result other than RESULT_OK is ignored. Codes 1000, 2000 and 3000 carry a package order,
     * 10000 an album image, 10001 the camera capture held in pendingText, and 6 an index into
     * imagePaths.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK)
        {
            return;
        }

        switch (requestCode)
        {
            case 1000:
            case 2000:
            case 3000:
            {
                sendPkgOrder(data.getStringExtra("PKG_ORDER_ID"), data.getStringExtra("PKG_MSG"));
                StatReporter.reportPkgSent(gameItem.f_gameId, rolePrimaryKey);

            } break;
            case 10000:
            {
                String imagePath = CommonUtils.getImagePath(getActivity().getApplicationContext(), data);
                if (!TextUtils.isEmpty(imagePath))
                {
                    checkSendAllowed(imagePath);
                }
            }
            break;
            case 10001:
                checkSendAllowed(pendingText);
                break;
            case 6: {
                // The index must fall inside imagePaths; -1 or out-of-range values send nothing.
                int selectIndex = data.getIntExtra("CHAT_IMG_SELECTED_INDEX", -1);
                if(selectIndex >=0 && selectIndex < imagePaths.size()) {
                    checkSendAllowed(imagePaths.get(selectIndex));
                }

            } break;
            default:

                break;
        }
    }

    /**
     * Sends the package order as a text message with the order ID as its message ID.
     */
    private void sendPkgOrder(String messageId, String pkgMsg) {
        presenter.sendTextMessage(messageId, pkgMsg, presenter.getRole(), presenter.getFriendShip(), presenter.getContact());
    }

    /**
     * Despite its name, this sends the image. An empty path returns false silently, and no network
     * returns false with a toast. Otherwise the image goes out, the image panel closes, a cooldown
     * starts for non-admins when f_photoDuration is above 1, and true is returned.
     */
    @Override
    protected boolean checkSendAllowed(String imagePath) {
        if (TextUtils.isEmpty(imagePath))
        {
            return false;
        }

        if(!NetworkUtil.isNetworkAvailable(AppInitializer.getInstance().getContext())) {
            showToast2("网络不可用，请检查网络");
            return false;
        }

        presenter.sendEmojiMessage(imagePath, presenter.getRole(), presenter.getFriendShip(), presenter.getContact());

        int duration = presenter.getContact().f_photoDuration;
        moreToggle.setChecked(false);
        morePanel.setVisibility(View.GONE);

        if(duration > 1 && presenter.getContact().f_belongToAdmin < 1) {
            photoCountdownRunning = true;
            AppPrefs.getInstance().putLong("KEY_LAST_PHOTO_SEND_TIME" + chatTargetId, System.currentTimeMillis() / 1000);
            startPhotoCountdown(duration);
        }
        return true;
    }

    /**
     * Forwards package-send broadcasts only when PKG_RECEIVE_ROLE_ID (default -1) equals this
     * fragment's chatTargetId, so other open chats ignore them.
     */
    private class PkgOrderReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            long chatTargetId = intent.getLongExtra("PKG_RECEIVE_ROLE_ID", -1);
            if (chatTargetId == PageChatFragment.this.chatTargetId)
            {
                String messageId = intent.getStringExtra("PKG_ORDER_ID");
                String pkgMsg = intent.getStringExtra("PKG_MSG");
                sendPkgOrder(messageId, pkgMsg);
            }

        }

    }

    /**
     * Null messages or empty f_data are dropped. Otherwise the JSON is parsed on the main handler,
     * and a parse error is printed and dropped.
     */
    public void onCheerMessage(final MsgInfo msg) {
        if(msg == null || TextUtils.isEmpty(msg.f_data)) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject(msg.f_data);
                    // Older updates never overwrite newer state. Example: with a stored
                    // currentTime of 100, a message stamped 90 is ignored while one stamped 100 or
                    // later is applied. A message without currentTime reads as 0.
                    if(cheerInfo == null || object.optLong("currentTime") >= cheerInfo.currentTime) {
                        // A message without "mId" clears the cheer state and hides the bar.
                        if (!object.has("mId")) {
                            cheerInfo = null;
                            refreshCheerView();
                        } else {
                            // The parse merges into the existing object. If "eId" is missing, the
                            // current state comes back unchanged and is only redrawn.
                            CheerInfo info = parseCheerInfo(object, cheerInfo);
                            cheerInfo = info;
                            refreshCheerView();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    // 助威
    private void refreshCheerView() {

        // Draws both cheer views from cheerInfo: visibility, the split bar, scores, logos, names
        // and the support buttons.
        if(cheerInfo == null) {
            liveCheerUnfoldedView.setVisibility(View.GONE);
            liveCheerKeepView.setVisibility(View.GONE);
        } else {
            // The compact view is shown only when neither view is visible, so a user's choice to
            // expand is kept across refreshes.
            if(liveCheerUnfoldedView.getVisibility() != View.VISIBLE && liveCheerKeepView.getVisibility() != View.VISIBLE) {
                liveCheerUnfoldedView.setVisibility(View.GONE);
                liveCheerKeepView.setVisibility(View.VISIBLE);
            }

            // Team A's share of the bar in thousandths, from 0 to 1000, or -1 when neither team
            // has support.
            int leftProgress = -1; // 0-1000
            if(cheerInfo.teamASupportCount > 0 && cheerInfo.teamBSupportCount > 0) {
                // When both teams have support, the share is clamped so the half-width "dao"
                // marker stays inside the bar. Example: a 300 px bar with a 30 px marker clamps to
                // 0.05 through 0.95. A:B of 1:2 gives 0.3333, rounded up at 3 decimals to 334, and
                // 1:99 clamps to 50.
                double percent = cheerInfo.teamASupportCount * 1.0 / (cheerInfo.teamASupportCount + cheerInfo.teamBSupportCount);

                float progressWidth = AppInitializer.getInstance().getContext().getResources().getDimension(R.dimen.cheer_progress_width);
                float daoWidth = AppInitializer.getInstance().getContext().getResources().getDimension(R.dimen.cheer_dao_width);

                double progress = daoWidth / 2.0f / progressWidth;
                double rightProgress = (progressWidth - daoWidth / 2.0f) / progressWidth;

                percent = percent < progress ? progress : (percent > rightProgress ? rightProgress : percent);

                leftProgress = (int) (new BigDecimal(percent).setScale(3, RoundingMode.UP).doubleValue() * 1000);
            } else if(cheerInfo.teamASupportCount > 0 && cheerInfo.teamBSupportCount <= 0) {
                leftProgress = 1000;

            } else if(cheerInfo.teamASupportCount <= 0 && cheerInfo.teamBSupportCount > 0) {
                leftProgress = 0;

            } else if(cheerInfo.teamASupportCount <= 0 && cheerInfo.teamBSupportCount <= 0) {
                leftProgress = -1;

            }

            ImageView daoImageView = null;
            ImageView leftImageView = null;
            TextView leftTextView = null;
            TextView rightTextView = null;
            TextView leftScore = null;
            TextView rightScore = null;
            ImageView rightImageView = null;
            TextView leftNameView = null;
            TextView rightNameView = null;
            View progressFrameView = null;
            View progress1View = null;
            View progress2View = null;

            leftImageView = liveCheerUnfoldedView.findViewById(R.id.team1icon);
            leftNameView = liveCheerUnfoldedView.findViewById(R.id.team1name);
            leftTextView = liveCheerUnfoldedView.findViewById(R.id.team1cheer);
            leftScore = liveCheerUnfoldedView.findViewById(R.id.team1count);
            rightScore =liveCheerUnfoldedView.findViewById(R.id.team2count);
            rightImageView = liveCheerUnfoldedView.findViewById(R.id.team2icon);
            rightNameView = liveCheerUnfoldedView.findViewById(R.id.team2name);
            rightTextView = liveCheerUnfoldedView.findViewById(R.id.team2cheer);
            progressFrameView = liveCheerUnfoldedView.findViewById(R.id.progress_frame);
            progress1View = liveCheerUnfoldedView.findViewById(R.id.progress1);
            progress2View = liveCheerUnfoldedView.findViewById(R.id.progress2);
            daoImageView = liveCheerUnfoldedView.findViewById(R.id.dao);

            // The marker animation restarts on every refresh; onDestroy stops it.
            if(daoImageView.getDrawable() instanceof AnimationDrawable) {
                ((AnimationDrawable) daoImageView.getDrawable()).start();
            }

            // -1 makes the bar INVISIBLE, which keeps its space in the layout.
            if(leftProgress < 0) {
                progressFrameView.setVisibility(View.INVISIBLE);
            } else {
                progressFrameView.setVisibility(View.VISIBLE);
                // At either end the marker is hidden and the whole weight goes to one side.
                if(leftProgress == 0) {
                    daoImageView.setVisibility(View.INVISIBLE);
                    if(progress1View.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                        ((LinearLayout.LayoutParams) progress1View.getLayoutParams()).weight = 0.0f;
                    }
                    if(progress2View.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                        ((LinearLayout.LayoutParams) progress2View.getLayoutParams()).weight = 1.0f;
                    }
                } else if(leftProgress >= 1000) {
                    daoImageView.setVisibility(View.INVISIBLE);
                    if(progress1View.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                        ((LinearLayout.LayoutParams) progress1View.getLayoutParams()).weight = 1.0f;
                    }
                    if(progress2View.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                        ((LinearLayout.LayoutParams) progress2View.getLayoutParams()).weight = 0.0f;
                    }
                } else {
                    daoImageView.setVisibility(View.VISIBLE);
                    // The weights split the bar. The marker's left margin centres it on the
                    // boundary. Example: weight 0.75, a 300 px bar and a 30 px marker give 225 -
                    // 15 = 210 px.
                    float weight = leftProgress * 1.0f / 1000.0f;
                    if(progress1View.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                        ((LinearLayout.LayoutParams) progress1View.getLayoutParams()).weight = weight;
                    }
                    if(progress2View.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                        ((LinearLayout.LayoutParams) progress2View.getLayoutParams()).weight = 1.0f - weight;
                    }

                    if(daoImageView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                        ((RelativeLayout.LayoutParams) daoImageView.getLayoutParams()).leftMargin =
                                (int)(weight * AppInitializer.getInstance().getContext().getResources().getDimension(R.dimen.cheer_progress_width) - (AppInitializer.getInstance().getContext().getResources().getDimension(R.dimen.cheer_dao_width) / 2.0f));
                    }

                }
            }

            // Scores show the raw support counts followed by "次".
            leftScore.setText(cheerInfo.teamASupportCount + "次");
            rightScore.setText(cheerInfo.teamBSupportCount + "次");

            ImageLoader.getInstance().displayImage(cheerInfo.teamALogo, leftImageView, ImageOptions.defaultOptions);
            leftNameView.setText(cheerInfo.teamAName);

            ImageLoader.getInstance().displayImage(cheerInfo.teamBLogo, rightImageView, ImageOptions.defaultOptions);
            rightNameView.setText(cheerInfo.teamBName);

            // Once the user has supported either team, both buttons are disabled. The chosen side
            // reads "already cheered" with no background, and the other keeps its normal style.
            if (TextUtils.equals(cheerInfo.supportedTeamId, cheerInfo.teamAId)) {
                leftTextView.setEnabled(false);
                rightTextView.setEnabled(false);

                leftTextView.setText("已助威");
                leftTextView.setBackgroundDrawable(null);
                leftTextView.setTextColor(AppInitializer.getInstance().getContext().getResources().getColor(R.color.c5));

                rightTextView.setText("助威");
                rightTextView.setTextColor(AppInitializer.getInstance().getContext().getResources().getColor(R.color.c9));
                rightTextView.setBackgroundResource(R.drawable.c9_btn_bg_shape);
            } else if (TextUtils.equals(cheerInfo.supportedTeamId, cheerInfo.teamBId)) {
                leftTextView.setEnabled(false);
                rightTextView.setEnabled(false);

                rightTextView.setText("已助威");
                rightTextView.setBackgroundDrawable(null);
                rightTextView.setTextColor(AppInitializer.getInstance().getContext().getResources().getColor(R.color.c5));

                leftTextView.setText("助威");
                leftTextView.setTextColor(AppInitializer.getInstance().getContext().getResources().getColor(R.color.c8));
                leftTextView.setBackgroundResource(R.drawable.c8_btn_bg_shape);
            } else {
                leftTextView.setText("助威");
                rightTextView.setText("助威");

                leftTextView.setBackgroundResource(R.drawable.c8_btn_bg_shape);
                rightTextView.setBackgroundResource(R.drawable.c9_btn_bg_shape);

                leftTextView.setTextColor(AppInitializer.getInstance().getContext().getResources().getColor(R.color.c8));
                rightTextView.setTextColor(AppInitializer.getInstance().getContext().getResources().getColor(R.color.c9));

                leftTextView.setEnabled(true);
                rightTextView.setEnabled(true);

                leftTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clicks are ignored until the presenter has a contact.
                        if (presenter == null || presenter.getContact() == null) {
                            return;
                        }

                        showProgress2(AppInitializer.getInstance().getContext().getResources().getString(R.string.loading));

                        // The request uses the current game's ID, the event and match IDs, and
                        // team A's ID. The progress dialog is hidden on every result.
                        SupportTeamScene netScene = new SupportTeamScene(AccountMgr.getInstance().getCurrentGameInfo().f_gameId,
                                cheerInfo.eventId, cheerInfo.matchId, cheerInfo.teamAId);
                        netScene.setCallback(new OnNetEndListener() {
                            @Override
                            public void onNetEnd(int type, int code, String message, JSONObject json, Object object) {

                                hideProgress2();
                                // On failure the server message is shown as a toast. On success
                                // the local state marks team A as chosen and adds one to its
                                // count, then redraws; later cheer messages with newer currentTime
                                // replace these values.
                                if (type != 0 || code != 0) {
                                    TGTToast.showToast("" + message);
                                } else {
                                    // 更新助威状态
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            cheerInfo.supportedTeamId = cheerInfo.teamAId;
                                            cheerInfo.teamASupportCount = cheerInfo.teamASupportCount + 1;

                                            refreshCheerView();
                                        }
                                    });
                                }
                            }
                        });
                        NetSceneQueue.getInstance().addScene(netScene);


                    }
                });

                rightTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (presenter == null || presenter.getContact() == null) {
                            return;
                        }

                        showProgress2(AppInitializer.getInstance().getContext().getResources().getString(R.string.loading));

                        // Same flow as the left button, but for team B's ID and count.
                        SupportTeamScene netScene = new SupportTeamScene(AccountMgr.getInstance().getCurrentGameInfo().f_gameId,
                                cheerInfo.eventId, cheerInfo.matchId, cheerInfo.teamBId);
                        netScene.setCallback(new OnNetEndListener() {
                            @Override
                            public void onNetEnd(int type, int code, String message, JSONObject json, Object object) {

                                hideProgress2();

                                if (type != 0 || code != 0) {
                                    TGTToast.showToast("" + message);
                                } else {
                                    // 更新助威状态
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            cheerInfo.supportedTeamId = cheerInfo.teamBId;
                                            cheerInfo.teamBSupportCount = cheerInfo.teamBSupportCount + 1;

                                            refreshCheerView();
                                        }
                                    });
                                }
                            }
                        });
                        NetSceneQueue.getInstance().addScene(netScene);



                    }
                });

            }

            // The compact view repeats the names, scores and bar from the expanded view, but has
            // no support buttons.
            TextView keepLeftScore = liveCheerKeepView.findViewById(R.id.team1count);
            TextView keepRightScore = liveCheerKeepView.findViewById(R.id.team2count);
            TextView keepLeftNameView = liveCheerKeepView.findViewById(R.id.team1name);
            TextView keepRightNameView = liveCheerKeepView.findViewById(R.id.team2name);

            keepLeftNameView.setText(cheerInfo.teamAName);
            keepRightNameView.setText(cheerInfo.teamBName);
            keepLeftScore.setText(cheerInfo.teamASupportCount + "次");
            keepRightScore.setText(cheerInfo.teamBSupportCount + "次");

            View keepProgressFrameView = liveCheerKeepView.findViewById(R.id.progress_frame);
            View keepProgress1View = liveCheerKeepView.findViewById(R.id.progress1);
            View keepProgress2View = liveCheerKeepView.findViewById(R.id.progress2);
            ImageView keepDao = liveCheerKeepView.findViewById(R.id.dao);
            if(keepDao.getDrawable() instanceof AnimationDrawable) {
                ((AnimationDrawable) keepDao.getDrawable()).start();
            }

            // Same bar rules as the expanded view, using the same leftProgress value.
            if(leftProgress < 0) {
                keepProgressFrameView.setVisibility(View.INVISIBLE);
            } else {
                keepProgressFrameView.setVisibility(View.VISIBLE);
                if(leftProgress == 0) {
                    keepDao.setVisibility(View.INVISIBLE);
                    if(keepProgress1View.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                        ((LinearLayout.LayoutParams)keepProgress1View.getLayoutParams()).weight = 0.0f;
                    }
                    if(keepProgress2View.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                        ((LinearLayout.LayoutParams)keepProgress2View.getLayoutParams()).weight = 1.0f;

                    }
                } else if(leftProgress >= 1000) {
                    keepDao.setVisibility(View.INVISIBLE);
                    if(keepProgress1View.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                        ((LinearLayout.LayoutParams)keepProgress1View.getLayoutParams()).weight = 1.0f;
                    }
                    if(keepProgress2View.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                        ((LinearLayout.LayoutParams)keepProgress2View.getLayoutParams()).weight = 0.0f;
                    }
                } else {
                    keepDao.setVisibility(View.VISIBLE);
                    float weight = leftProgress * 1.0f / 1000.0f;

                    if(keepProgress1View.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                        ((LinearLayout.LayoutParams)keepProgress1View.getLayoutParams()).weight = weight;
                    }
                    if(keepProgress2View.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                        ((LinearLayout.LayoutParams)keepProgress2View.getLayoutParams()).weight = 1.0f - weight;
                    }

                    if(keepDao.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                        ((RelativeLayout.LayoutParams)keepDao.getLayoutParams()).leftMargin =
                                (int)(weight * AppInitializer.getInstance().getContext().getResources().getDimension(R.dimen.cheer_progress_width) -
                                        AppInitializer.getInstance().getContext().getResources().getDimension(R.dimen.cheer_dao_width) / 2.0f);
                    }
                }
            }
        }
    }

    /**
     * Needs both "mId" and "eId", otherwise the given object is returned as is, which may be null.
     * A null input creates a new CheerInfo. Keys that are present overwrite fields and absent keys
     * keep the old values. Example: only mId, eId and aSupNum 5 updates team A's count and keeps
     * the names and logos.
     */
    public static CheerInfo parseCheerInfo(JSONObject data, CheerInfo cheerInfo) {
        if(data == null || !data.has("mId") || !data.has("eId")) {
            return cheerInfo;
        }

        if(cheerInfo == null) {
            cheerInfo = new CheerInfo();
        }

        cheerInfo.matchId = data.optString("mId");
        cheerInfo.eventId = data.optString("eId");

        if(data.has("namea")) {
            cheerInfo.teamAName = data.optString("namea");
        }
        if(data.has("nameb")) {
            cheerInfo.teamBName = data.optString("nameb");
        }

        if(data.has("logoa")) {
            cheerInfo.teamALogo = data.optString("logoa");
        }
        if(data.has("logob")) {
            cheerInfo.teamBLogo = data.optString("logob");
        }

        if(data.has("aid")) {
            cheerInfo.teamAId = data.optString("aid");
        }
        if(data.has("bid")) {
            cheerInfo.teamBId = data.optString("bid");
        }

        if(data.has("aSupNum")) {
            cheerInfo.teamASupportCount = data.optInt("aSupNum");
        }
        if(data.has("bSupNum")) {
            cheerInfo.teamBSupportCount = data.optInt("bSupNum");
        }

        if(data.has("supTeamId")) {
            cheerInfo.supportedTeamId = data.optString("supTeamId");
        }
        if (data.has("currentTime")) {
            cheerInfo.currentTime = data.optLong("currentTime");
        }

        return cheerInfo;

    }
    /**
     * Mutable cheer state, changed in place by parseCheerInfo and by the support-button callbacks.
     */
    public static class CheerInfo {
        String eventId;
        String matchId;
        String teamAName;
        String teamBName;
        String teamALogo;
        String teamBLogo;
        String teamAId;
        String teamBId;
        int teamASupportCount;
        int teamBSupportCount;
        /**
         * Compared with teamAId and teamBId to decide which button shows "already cheered"; any
         * other value enables both buttons.
         */
        String supportedTeamId;
        /**
         * Server stamp used by onCheerMessage to reject updates older than the stored one.
         */
        long currentTime;
    }

}
