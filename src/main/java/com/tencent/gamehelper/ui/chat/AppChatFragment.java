/*
 * Builds the chat screen, then binds it to the other user: onViewCreated reads the target id,
 * creates the action bar and the views, and only then calls bindChat, which needs the list and
 * title view to exist. bindChat makes an AppChatScene that serves both as message manager and
 * sender; loading, sending, location and dice all go through it, and its load callback clears the
 * top-loading state. The base class drives refreshList and showNewMessageTip, which re-read the
 * adapter and the manager, and onDestroy shuts the manager's executor.
 */
package com.tencent.gamehelper.ui.chat;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.AppFriendShipManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.AppFriendShip;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.ui.chat.emoji.EmojiItem2;
import com.tencent.gamehelper.ui.chat.emoji.EmojiManager;
import com.tencent.gamehelper.ui.chat.emoji.EmojiPagerAdapter;
import com.tencent.gamehelper.utils.KeyboardUtil;
import com.tencent.gamehelper.utils.NetworkUtil;
import com.tencent.gamehelper.view.CustomRootLayout;
import com.tencent.gamehelper.view.pagerindicator.CirclePageIndicator;

import java.util.List;

/**
 * Chat between two app users (APP_CHAT_SCENES): KEY_CHAT_CONTACT_PRIMARY_KEY is the other user's
 * id. Text, emoji, dice and distance go through AppChatScene; avatars open home pages.
 */
public class AppChatFragment extends BaseChatFragment implements View.OnClickListener {
    protected AppContact myself;
    /**
     * Set by setAdapter; it is also what the new-message badge uses to scroll to the end.
     */
    protected BaseAdapter messageAdapter;
    /** The message manager of the chat shown, whatever its kind. */
    protected ChatMessageManager manager;
    private AppChatScene chatScene;
    private AppContact friend;
    private AppFriendShip friendShip;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chat_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // -1 stands for a missing extra; bindChat then looks up user -1.
        chatTargetId = getActivity().getIntent().getLongExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", -1L);
        emojiInputMode = true;
        initChatView();
        initViews(view);
        // A chat that cannot be bound closes the activity before the emoji pager is set up.
        if (!bindChat()) {
            getActivity().finish();
            return;
        }
        // The emoji pages are kept in emojiPages, the field the emoji click listener reads.
        emojiPages = EmojiManager.getInstance(AppInitializer.getInstance().getContext()).getData().getPages();
        emojiPager.setAdapter(new EmojiPagerAdapter(emojiPages, emojiClickListener, AppInitializer.getInstance().getContext()));
        emojiIndicator.setViewPager(emojiPager);
        registerCloseDuplicateReceiver();
    }

    /**
     * Finds the chat's parties, sets up its message manager and list and loads the messages;
     * false when the chat cannot be shown. Here: the signed-in user, the friend and the friendship
     * (an unknown one chats as a stranger).
     */
    protected boolean bindChat() {
        myself = AppContactManager.getInstance().getMySelfContact();
        // Without the signed-in user's contact there is no sender, so the chat is not shown.
        if (myself == null) {
            return false;
        }
        chatUserId = myself.f_userId;
        friend = AppContactManager.getInstance().getAppContact(chatTargetId);
        if (friend == null) {
            // An unknown user gets a contact holding only the id, so the title and scene still
            // have an object.
            friend = new AppContact();
            friend.f_userId = chatTargetId;
        }
        friendShip = AppFriendShipManager.getInstance().getShip(chatTargetId, myself.f_userId);
        if (friendShip == null) {
            // A missing friendship is made up with both user ids and f_type 1, so the chat can
            // still proceed with this user.
            friendShip = new AppFriendShip();
            friendShip.f_userId = chatTargetId;
            friendShip.f_belongToUserId = myself.f_userId;
            friendShip.f_type = 1;
        }
        chatScene = new AppChatScene(this);
        chatScene.setAppContact(myself);
        chatScene.peerAppContact = friend;
        chatScene.setAppFriendShip(friendShip);
        // The scene is also the manager, so badge counts and executor shutdown go to the same
        // object.
        manager = chatScene;
        AppChatAdapter adapter = new AppChatAdapter();
        adapter.setAppContact(myself);
        adapter.setFriendShip(friendShip);
        adapter.setUserId(chatTargetId);
        setAdapter(adapter);
        setTitleText(friend.f_nickname);
        // Messages load only after the adapter is set, so the first results have a list to show
        // in.
        chatScene.reloadAppMessages(loadCallback, myself, friendShip, friend);
        clearNewMsgCount(1, chatTargetId, chatUserId);
        return true;
    }

    protected void setAdapter(BaseAdapter adapter) {
        messageAdapter = adapter;
        messageList.setAdapter(adapter);
    }

    protected ChatMessageManager.LoadCallback loadCallback = new ChatMessageManager.LoadCallback() {
        @Override
        public void onLoadComplete(boolean isEnd) {
            // Clearing loadingTop lets the next scroll to the top start another load.
            loadingTop = false;
            if (isEnd && messageList != null) {
                // Once the oldest message is reached no further loads are asked for, and the
                // refresh header's frame and spinner are hidden.
                canLoadMoreTop = false;
                messageList.findViewById(R.id.chat_refresh_frame).setVisibility(View.GONE);
                messageList.findViewById(R.id.chat_refresh_progressbar).setVisibility(View.GONE);
            }
        }
    };

    @SuppressLint("InflateParams")
    @Override
    protected void initChatView() {
        View customView = LayoutInflater.from(getActivity()).inflate(R.layout.chat_action_bar_single, null);
        customView.findViewById(R.id.chat_action_back).setOnClickListener(this);
        toolbarIconRight = (ImageView) customView.findViewById(R.id.chat_action_set);
        toolbarIconRight.setOnClickListener(this);
        // The right toolbar icon is hidden in this chat, though its click is still wired.
        toolbarIconRight.setVisibility(View.GONE);
        titleText = (TextView) customView.findViewById(R.id.chat_title_nickname);
        ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
        actionBar.setCustomView(customView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT));
        actionBar.setDisplayShowCustomEnabled(true);
    }

    @SuppressLint("InflateParams")
    private void initViews(View view) {
        newMsgBadge = (TextView) view.findViewById(R.id.msg_tip_num);
        newMsgBadge.setOnClickListener(this);
        messageList = (ListView) view.findViewById(R.id.listview);
        // The header is added before bindChat sets the adapter, which older ListView versions
        // require; it takes row 0, so message rows are shifted by one.
        messageList.addHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.chat_refresh, null));
        messageList.setOnScrollListener(topScrollListener);
        messageList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideInputPanels();
                KeyboardUtil.hideKeyboard(inputEditText);
                // Returning false lets the list still scroll after the panels and keyboard are
                // hidden.
                return false;
            }
        });
        inputEditText = (EditText) view.findViewById(R.id.chat_msg_input);
        inputEditText.setOnKeyListener(keyListener);
        inputEditText.setOnFocusChangeListener(focusListener);
        inputEditText.addTextChangedListener(emojiWatcher);
        inputEditText.addTextChangedListener(sendTextWatcher);
        sendButton = (TextView) view.findViewById(R.id.chat_action_send);
        sendButton.setOnClickListener(this);
        // The send button starts disabled because the input starts empty.
        sendButton.setEnabled(false);
        emojiPanel = view.findViewById(R.id.tgt_chat_emoji_view);
        emojiPager = (android.support.v4.view.ViewPager) view.findViewById(R.id.tgt_chat_emoji_viewpager);
        emojiIndicator = (CirclePageIndicator) view.findViewById(R.id.tgt_chat_emoji_indicator);
        emojiToggle = (CheckBox) view.findViewById(R.id.function_emoji);
        emojiToggle.setOnClickListener(this);
        ((CustomRootLayout) view.findViewById(R.id.chat_layout_view)).setTouchInterceptor(touchListener);
        // Pictures are not sent in these chats; dice and distance are.
        view.findViewById(R.id.function_pic).setVisibility(View.GONE);
        view.findViewById(R.id.function_camera).setVisibility(View.GONE);
        view.findViewById(R.id.function_distance).setOnClickListener(this);
        view.findViewById(R.id.chat_emoji_dice).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_action_back:
                getActivity().finish();
                break;
            case R.id.chat_action_send:
                String text = replaceMentionsWithText(inputEditText.getText().toString(), emojiSpans);
                // Input and emoji spans are cleared only when the send starts; a failed send keeps
                // what was typed.
                if (sendMessage(text, emojiSpans, 1)) {
                    emojiSpansBackup.clear();
                    emojiSpans.clear();
                    inputEditText.setText("");
                }
                break;
            case R.id.function_emoji:
                // The emoji panel and the keyboard take turns: showing one hides the other.
                if (emojiPanel.getVisibility() == View.VISIBLE) {
                    emojiPanel.setVisibility(View.GONE);
                    KeyboardUtil.showKeyboard(inputEditText);
                } else {
                    KeyboardUtil.hideKeyboard(inputEditText);
                    emojiPanel.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.chat_emoji_dice:
                sendDiceMessage();
                break;
            case R.id.function_distance:
                hideInputPanels();
                sendLocation();
                break;
            case R.id.msg_tip_num:
                // With the header in row 0, index getCount() is the last message: 10 messages fill
                // rows 0 to 10, and row 10 is the newest.
                messageList.setSelectionFromTop(messageAdapter.getCount(), 0);
                newMsgBadge.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    protected void sendLocation() {
        chatScene.sendAppLocation((BaseActivity) getActivity(), myself, friendShip, friend, false);
    }

    @Override
    protected void loadMessages(int loadType, ChatMessageManager.LoadCallback callback, int scrollPos) {
        // loadType is not used; older messages are always fetched through the scene with this
        // chat's parties.
        chatScene.loadOlderAppMessages(callback, scrollPos, myself, friendShip, friend);
    }

    @Override
    protected boolean sendMessage(String text, List<EmojiItem2> emojiList, int msgType) {
        // With no network the user gets a toast and false, so the input is kept.
        if (!NetworkUtil.isNetworkAvailable(AppInitializer.getInstance().getContext())) {
            showToast2(getString(R.string.chat2_network_unavailable));
            return false;
        }
        ChatEmojiPayload payload = chatScene.createSendParams(text, emojiList, msgType);
        // When the scene makes no payload from the text, nothing is sent and false keeps the
        // input.
        if (payload == null) {
            return false;
        }
        chatScene.sendMessage(payload);
        return true;
    }

    @Override
    protected boolean checkSendAllowed(String imgUrl) {
        // No picture is ever allowed, matching the hidden picture and camera buttons.
        return false;
    }

    @Override
    protected String getChatScene() {
        return "APP_CHAT_SCENES";
    }

    @Override
    public void refreshList(int list, int position, int offsetPixels) {
        messageAdapter.notifyDataSetChanged();
        // A negative position only refreshes the list and keeps the current scroll.
        if (position >= 0) {
            // +1 for the refresh header row.
            messageList.setSelectionFromTop(position + 1, offsetPixels);
        }
    }

    @Override
    public void showNewMessageTip(int list) {
        int count = manager != null ? manager.getNewMsgCount() : 0;
        if (count > 0) {
            newMsgBadge.setVisibility(View.VISIBLE);
            // Counts above 99 are capped: 150 shows "99+", 7 shows "7".
            newMsgBadge.setText(count > 99 ? "99+" : "" + count);
        } else {
            newMsgBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isUserScrolling(int list) {
        // Reports a top load in progress, not a finger on the list.
        return loadingTop;
    }

    @Override
    public void showNoticeMessages(List<MsgInfo> messages) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (manager != null) {
            // Called after the base class's onDestroy, and only when bindChat got as far as
            // setting a manager.
            manager.shutdownExecutor();
        }
    }
}
