/*
 * Abstract base fragment that gives every chat scene the same message lists, input box and send
 * controls, while subclasses supply the scene name, message loading and sending. Emoji and
 * @mention spans typed into inputEditText are kept in emojiSpans by UTF-8 byte offset. The insert
 * and delete helpers and the TextWatcher members shift, back up and rebuild those offsets on each
 * edit. The adapters draw rows from the ChatMessageManager passed to setChatDataSource, and the
 * scroll listeners load older pages and update unread badges from that same source. Local
 * broadcasts close duplicate screens, network scenes post their results to the main handler, and
 * AsyncTask countdowns lock the send buttons between sends; onDestroy releases what onCreate and
 * onViewCreated register.
 */
package com.tencent.gamehelper.ui.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.BaseFragment;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.event.EventCenter2;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.GameManager;
import com.tencent.gamehelper.manager.GroupMemberShipManager;
import com.tencent.gamehelper.manager.OrderManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.manager.SessionMgr;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.AppFriendShip;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.OfficialAccountsItem;
import com.tencent.gamehelper.model.Orders;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.model.Session;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.NetSceneRedPackageList;
import com.tencent.gamehelper.netscene.NetSceneSendPkgMoney;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SetGroupOnlineScene;
import com.tencent.gamehelper.stats.StatReporter;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.OrderStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;
import com.tencent.gamehelper.storage.SessionStorage;
import com.tencent.gamehelper.ui.adapter.RecentPicAdapter;
import com.tencent.gamehelper.ui.chat.emoji.EmojiClickListener;
import com.tencent.gamehelper.ui.chat.emoji.EmojiItem;
import com.tencent.gamehelper.ui.chat.emoji.EmojiItem2;
import com.tencent.gamehelper.ui.chat.emoji.EmojiParser;
import com.tencent.gamehelper.ui.chat.openblack.BattleDialog;
import com.tencent.gamehelper.ui.chat.pkg.PkgGroupActivity;
import com.tencent.gamehelper.ui.chat.pkg.PkgLicenseActivity;
import com.tencent.gamehelper.ui.chat.pkg.PkgLoadingDialog;
import com.tencent.gamehelper.ui.chat.pkg.PkgRecordActivity;
import com.tencent.gamehelper.ui.chat.pkg.PkgSingleActivity;
import com.tencent.gamehelper.ui.personhomepage.HomePageActivity;
import com.tencent.gamehelper.utils.JsonUtils;
import com.tencent.gamehelper.utils.KeyboardUtil;
import com.tencent.gamehelper.utils.NetworkUtil;
import com.tencent.gamehelper.view.CustomDialogFragment;
import com.tencent.gamehelper.view.CustomRootLayout;
import com.tencent.gamehelper.view.InfoShareDialog;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.view.pagerindicator.CirclePageIndicator;
import com.tencent.gamehelper.view.photoview.ImgUri;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天片段基类
 */
public abstract class BaseChatFragment extends BaseFragment implements EventListener, ChatFragment, ChatPanelHost {

    /**
     * Message source shared by the adapters, watchers, scroll listeners and send paths. It is set
     * through setChatDataSource, and many members check it for null and do nothing, or count zero,
     * until it is set.
     */
    private ChatMessageManager chatDataSource;
    /**
     * Id of the conversation target. It is matched against duplicate-close broadcasts and kick-out
     * events, and it is appended to the preference keys that store the last send times. This class
     * never assigns it.
     */
    protected long chatTargetId;
    protected long chatUserId;
    /**
     * These flags record why the screen closed. closedByDuplicate is set when another screen
     * announced the same scene and target, and leftRoom is set when the user confirms the
     * room-upgrade dialog. exitCode drops from 1 to 0 when the scene-only broadcast closes the
     * screen. This class writes them but never reads them.
     */
    protected boolean closedByDuplicate = false;
    protected boolean leftRoom = false;
    protected String pendingText = null;
    protected List<EmojiItem2> emojiSpans = new ArrayList<>();
    protected List<EmojiItem2> emojiSpansBackup = new ArrayList<>();
    protected List<List<EmojiItem>> emojiPages;

    protected ListView messageList;
    protected TextView newMsgBadge;
    protected ListView secondMessageList;
    protected TextView secondNewMsgBadge;

    protected View titleContainer;
    protected ImageView toolbarIconLeft;
    protected TextView titleText;
    protected ImageView toolbarIconRight;
    protected ImageView toolbarIconMid;
    protected View bottomBar;
    protected EditText inputEditText;
    protected View emojiPanel;
    protected ViewPager emojiPager;
    protected CirclePageIndicator emojiIndicator;
    protected CheckBox emojiToggle;
    protected TextView sendButton;
    protected ImageView extraButton;
    protected View morePanel;
    protected CheckBox moreToggle;
    protected HorizontalListView shortcutList;
    protected LinearLayout leftPanel;
    protected LinearLayout centerPanel;
    protected LinearLayout rightPanel;
    protected RecyclerView messageRecycler;
    protected RecentPicAdapter inputAdapter;
    protected TextView photoSendButton;

    protected ChatMediaHelper mediaHelper;
    /**
     * Handler on the main looper. Network callbacks post to it before touching any views.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    protected boolean hasPendingChange = false;

    /**
     * Tap counters for the interceptor. Index 0 holds the ACTION_DOWN count of the previous time
     * window and index 1 the count of the current window. EmojiInputWatcher resets both to 0 after
     * an edit in the middle of the text.
     */
    protected int[] touchCounts = new int[]{0, 0};
    protected int gameLevelLimit = 0;
    protected EventCenter2 eventCenter;
    /**
     * Limits read by the touch interceptor. This class never assigns them, so they stay 0 unless a
     * subclass sets them. tapRangePercent widens the previous window's count into a band, and
     * tapWindowMillis is the window length in milliseconds.
     */
    protected int tapCountThreshold;
    protected int tapCountLimit;
    protected int tapWindowMillis;
    protected int tapRangePercent;

    /**
     * Cleared while a countdown is showing seconds on the button. The text watcher, the focus
     * listener and the photo selection listener check these flags before enabling a send button.
     */
    protected boolean sendEnabled = true;
    protected boolean photoSendEnabled = true;
    protected boolean isResumed = false;
    protected int exitCode = 1;

    /**
     * Countdown tasks and their state. The Running flags are the loop conditions inside the tasks.
     * The DelaySeconds fields hold the last second shown, and eventProc reads them to tell whether
     * a countdown is in progress.
     */
    protected MessageDelayTask messageDelayTask;
    protected PhotoDelayTask photoDelayTask;
    protected boolean sendCountdownRunning;
    protected boolean photoCountdownRunning;
    protected int messageDelaySeconds;
    protected int photoDelaySeconds;

    /**
     * touchDownY is the y of the last ACTION_DOWN, used for the 60-pixel drag test. lastTouchTime
     * is the start of the current tap-counting window, in milliseconds.
     */
    protected float touchDownY;
    protected long lastTouchTime;

    private BroadcastReceiver closeDuplicateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String sceneName = intent.getStringExtra("KEY_CLOSE_DUPLICATE_CHATACTIVITY_CHATSCENE");
            long targetId = intent.getLongExtra("KEY_CLOSE_DUPLICATE_CHATACTIVITY_ROLEID", 0L);
            int callerHash = intent.getIntExtra("KEY_CLOSE_DUPLICATE_CHATACTIVITY_HASHCODE", 0);
            // Finishes this screen when another chat screen announces the same scene and target
            // id. LocalBroadcastManager also delivers the broadcast to the sender's own receiver,
            // and the hash-code check makes that sender ignore it. A missing target extra reads as
            // 0 and a missing scene as null.
            if (TextUtils.equals(getChatScene(), sceneName)
                    && chatTargetId == targetId
                    && getActivity() != null
                    && getActivity().hashCode() != callerHash) {
                closedByDuplicate = true;
                getActivity().finish();
            }
        }
    };

    private BroadcastReceiver closeDuplicateSceneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String sceneName = intent.getStringExtra("KEY_CLOSE_DUPLICATE_CHATACTIVITY_CHATSCENE");
            int callerHash = intent.getIntExtra("KEY_CLOSE_DUPLICATE_CHATACTIVITY_HASHCODE", 0);
            // Works like the receiver above but matches on scene only, so any other screen of the
            // same scene closes whatever its target. It records exitCode 0 instead of setting
            // closedByDuplicate.
            if (TextUtils.equals(getChatScene(), sceneName)
                    && getActivity() != null
                    && getActivity().hashCode() != callerHash) {
                exitCode = 0;
                getActivity().finish();
            }
        }
    };

    private BroadcastReceiver resendDistanceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int callerHash = intent.getIntExtra("KEY_ACTIVITY_HASH", 0);
            // Acts only for the activity whose hash code the broadcast carries. An app contact
            // wins: if one is present the app location is resent, otherwise showDistance runs with
            // the role-side data when a contact exists. With neither, nothing is sent. Both calls
            // pass true as the last argument.
            if (getActivity() != null && getActivity().hashCode() == callerHash && chatDataSource != null) {
                if (chatDataSource.getAppContact() != null) {
                    chatDataSource.sendAppLocation((BaseActivity) getActivity(),
                            chatDataSource.getAppContact(),
                            chatDataSource.getAppFriendShip(),
                            chatDataSource.getPeerAppContact(),
                            true);
                } else if (chatDataSource.getContact() != null) {
                    chatDataSource.showDistance((BaseActivity) getActivity(),
                            chatDataSource.getRole(),
                            chatDataSource.getFriendShip(),
                            chatDataSource.getContact(),
                            true);
                }
            }
        }
    };

    private BroadcastReceiver groupNameReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String groupName = intent.getStringExtra("MODIFIED_GROUP_NAME");
            // Empty or missing names are ignored, and setTitleText also ignores empty text, so the
            // title keeps its old value.
            if (!TextUtils.isEmpty(groupName)) {
                setTitleText(groupName);
            }
        }
    };

    protected List<String> imagePaths;
    protected AdapterView.OnItemClickListener imageClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (imagePaths == null || imagePaths.size() == 0) {
                return;
            }
            ArrayList<ImgUri> list = new ArrayList<>();
            for (int i = 0; i < imagePaths.size(); i++) {
                list.add(new ImgUri("" + i, "", "file://" + imagePaths.get(i), 0));
            }
            // getActivity() is not null-checked here, so the listener must only fire while the
            // fragment is attached.
            Context context = getActivity().getApplicationContext();
            Intent intent = new Intent(context, ChatPreviewImageActivity.class);
            intent.putExtra("CHAT_IMG_PREVIEW_INDEX", position);
            intent.putExtra("CHAT_IMG_PREVIEW_DATA", list);
            startActivityForResult(intent, 6);
        }
    };

    /**
     * Hook called after the long-press mention insert changes the input. It is empty here.
     */
    public void onInputUpdated() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The resend-location and group-name receivers stay registered for the whole fragment
        // lifetime, and onDestroy unregisters them. The two duplicate-close receivers are
        // registered only when registerCloseDuplicateReceiver or registerCloseSceneReceiver is
        // called.
        IntentFilter filter = new IntentFilter("RESEND_DISTANCE_ACTION");
        LocalBroadcastManager.getInstance(AppInitializer.getInstance().getContext()).registerReceiver(resendDistanceReceiver, filter);
        IntentFilter filter2 = new IntentFilter("ACTION_MODIFY_SELF_GROUP_NAME");
        LocalBroadcastManager.getInstance(AppInitializer.getInstance().getContext()).registerReceiver(groupNameReceiver, filter2);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new EventCenter2 is made each time the view is created. The five events registered
        // here reach eventProc, and onDestroy calls unregisterAll on it.
        eventCenter = new EventCenter2();
        eventCenter.register(EventId.ON_SEND_MESSAGE_DELAY_CHANGE, this);
        eventCenter.register(EventId.ON_SEND_PHOTO_DELAY_CHANGE, this);
        eventCenter.register(EventId.ON_SELF_GROUP_DISSOLVE, this);
        eventCenter.register(EventId.ON_SELF_GROUP_MEMBER_MODIFY, this);
        eventCenter.register(EventId.ON_GROUP_KICK_OUT_USER, this);

        GameItem gameInfo = AccountMgr.getInstance().getCurrentGameInfo();
        // gameLevelLimit comes from the current game and is not read anywhere else in this class.
        gameLevelLimit = GameManager.getInstance().getGameLevelLimit(gameInfo);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Asks the server about stored orders whose red packets may still need sending; see
        // loadUnsentRedPackets.
        loadUnsentRedPackets();
    }

    /**
     * A subclass must call this before the adapters or watchers run. In the app and official
     * scenes, sendDiceMessage casts this object to AppChatScene or OfficialChatScene, so the
     * source must be of that type there.
     */
    protected void setChatDataSource(ChatMessageManager source) {
        chatDataSource = source;
    }

    @Override
    public boolean onBackKeyPressed(KeyEvent event) {
        // Back closes the emoji panel, if it is open, and reports the key as consumed. The more
        // panel is handled by handleBackPress instead.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (emojiPanel != null && emojiPanel.getVisibility() == View.VISIBLE) {
                if (emojiToggle != null) {
                    emojiToggle.setChecked(false);
                }
                emojiPanel.setVisibility(View.GONE);
                return true;
            }
        }
        return false;
    }

    protected void sendDiceMessage() {
        // The dice value from JsonUtils.getDiceValue goes in a one-span list with message type 13
        // and empty text. If createSendParams returns null, nothing is sent and no stat is
        // reported. App and official scenes send through their scene types. Other scenes send with
        // the current role, friendship and contact, and the keyboard is then hidden.
        if (!NetworkUtil.isNetworkAvailable(AppInitializer.getInstance().getContext())) {
            showToast2("网络不可用，请检查网络");
        } else {
            if (chatDataSource != null) {
                List<EmojiItem2> spans = new ArrayList<>();
                Map<String, Object> diceInfo = new HashMap<>();
                diceInfo.put("diceValue", JsonUtils.getDiceValue());
                EmojiItem2 diceItem = ChatMsgHelper2.createEmojiInfo(13, 0, 2, diceInfo);
                spans.add(diceItem);
                ChatEmojiPayload payload = chatDataSource.createSendParams("", spans, 13);
                if (payload != null) {
                    if ("APP_CHAT_SCENES".equals(getChatScene())) {
                        ((AppChatScene) chatDataSource).sendMessage(payload);
                    } else if ("OFFICAL_CHAT_SCENES".equals(getChatScene())) {
                        ((OfficialChatScene) chatDataSource).sendMessage(payload);
                    } else {
                        chatDataSource.sendMessage(payload, chatDataSource.getRole(),
                                chatDataSource.getFriendShip(), chatDataSource.getContact());
                    }
                    if (inputEditText != null) {
                        KeyboardUtil.hideSoftInput(inputEditText);
                    }
                    StatReporter.reportDiceSend();
                }
            }
        }
    }

    /**
     * Synchronized on the fragment. It saves the received role's name, then compares the role with
     * the saved current game and role. A different game sends a global, not local, change-game
     * broadcast with the role and game ids. The same game with a different role switches the
     * current role directly. If both match, nothing else happens.
     */
    protected synchronized void updateCurrentRole(Role role) {
        AppPrefs.getInstance().putString("KEY_CHAT_RECEIVED_ROLE_NAME", role.f_roleName);
        int currentGameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
        long currentRoleId = UserConfigManager.getInstance().getLong("key_current_selected_roleid_" + currentGameId);
        if (currentGameId != role.f_gameId) {
            Intent intent = new Intent("change_game_broadcast_action");
            intent.putExtra("KEY_CHANGE_CURRENT_ROLE", role.f_roleId);
            intent.putExtra("key_change_current_game", role.f_gameId);
            getActivity().sendBroadcast(intent);
        } else if (currentRoleId != role.f_roleId) {
            AccountMgr.getInstance().setCurrentRole(role);
        }
    }

    /**
     * Static, so all chat fragments in the process share it. The touch interceptor clears it on
     * repeated taps and sets it again on a vertical drag.
     */
    public static boolean sAllowAutoScroll = true;

    public static boolean isAutoScrollAllowed() {
        return sAllowAutoScroll;
    }

    // --- 表情点击 ---
    protected EmojiClickListener emojiClickListener = new EmojiClickListener() {
        @Override
        public void onEmojiClick(EmojiItem item) {
            // The delete icon in the emoji grid acts as backspace for an emoji span. Other items
            // are inserted only when they carry text.
            if (item.resId == R.drawable.face_del_ico_dafeult) {
                deleteEmojiBeforeCursor();
            } else if (!TextUtils.isEmpty(item.text)) {
                insertEmoji(item);
            }
        }
    };

    protected void insertEmoji(EmojiItem emojiItem) {
        if (chatDataSource != null) {
            String text = inputEditText.getText().toString();
            // Without the long-message permission, an insert is refused once the text already has
            // more than 98 chars.
            if (!chatDataSource.canSendLongMessage() && text.length() > 98) {
                showToast2("已达到字数上限");
                return;
            }
            // Two bookkeeping modes, chosen by emojiInputMode. In plain mode the offset is the
            // UTF-8 length of the text before the cursor, and a span already at that offset ends
            // up after the new one. In emoji-input mode the offset is measured with the existing
            // spans, the old list is backed up, and the new span is appended and sorted into
            // place.
            if (!emojiInputMode) {
                // Set before the insert so the text watcher that runs during insert() does not
                // shift the span just added at the cursor by the length of its own text.
                emojiPendingShift = true;
                int cursorPos = inputEditText.getSelectionStart();
                int utf8Pos = ChatMsgHelper2.getUtf8Length(text.substring(0, cursorPos));

                EmojiItem2 item2 = new EmojiItem2(1, utf8Pos, 2, emojiItem.code);
                int insertIdx = -1;
                for (int i = 0; i < emojiSpans.size(); i++) {
                    if (emojiSpans.get(i).position == utf8Pos) {
                        insertIdx = i;
                        break;
                    }
                }
                if (insertIdx != -1) {
                    emojiSpans.add(insertIdx, item2);
                } else {
                    emojiSpans.add(item2);
                }

                SpannableString spannableText = EmojiParser.getEmojiSpan(emojiItem.resId, "em");
                inputEditText.getText().insert(cursorPos, spannableText);
            } else {
                emojiPendingShift = true;
                int cursorPos = inputEditText.getSelectionStart();
                String textAtCursor = text.substring(0, cursorPos);
                int utf8Pos = ChatMsgHelper2.getUtf8Length(textAtCursor, emojiSpans);

                EmojiItem2 item = new EmojiItem2(1, utf8Pos, 2, emojiItem.code);

                emojiSpansBackup = copyEmojiList(emojiSpans);
                emojiSpans.add(item);
                sortEmojiSpans();

                SpannableString spannableText = EmojiParser.getEmojiSpan(emojiItem.resId, "em");
                inputEditText.getText().insert(cursorPos, spannableText);
            }
        }
    }

    protected void sortEmojiSpans() {
        // One backward pass of adjacent swaps. It fully sorts only a list that was sorted before
        // its last element was appended, which is how the callers use it. The new span moves left
        // past every span with a greater or equal position. Example: positions [0,4,9,4] become
        // [0,4,4,9], with the new 4 ahead of the old one.
        for (int i = emojiSpans.size() - 1; i > 0; i--) {
            if (emojiSpans.get(i).position <= emojiSpans.get(i - 1).position) {
                EmojiItem2 temp = emojiSpans.get(i);
                emojiSpans.set(i, emojiSpans.get(i - 1));
                emojiSpans.set(i - 1, temp);
            }
        }
    }

    protected List<EmojiItem2> copyEmojiList(List<EmojiItem2> source) {
        // Shallow copy: the new list holds the same EmojiItem2 objects. Shifting a span's position
        // through one list therefore also changes it in the other list.
        List<EmojiItem2> dest = new ArrayList<>();
        dest.addAll(source);
        return dest;
    }

    // 删除键
    protected boolean deleteEmojiBeforeCursor() {
        // Returns true after removing a span and its text, so the key listener consumes DEL.
        // Returning false lets the EditText delete normally. Nothing is removed when the cursor is
        // at 0 or there are no spans.
        if (emojiInputMode) {
            int selectionStart = inputEditText.getSelectionStart();
            if (selectionStart != 0 && emojiSpans.size() != 0) {
                Editable currentText = inputEditText.getText();
                String textAtCursor = currentText.toString().substring(0, selectionStart);
                // In emoji-input mode only a type-1 span whose end offset equals the cursor's
                // offset matches. That span is removed, after a backup for EmojiInputWatcher,
                // along with emoji.length chars before the cursor.
                int utf8Pos = ChatMsgHelper2.getUtf8Length(textAtCursor, emojiSpans);
                for (int i = 0; i < emojiSpans.size(); i++) {
                    EmojiItem2 emoji = emojiSpans.get(i);
                    int emojiEndPos = emoji.position + emoji.length;
                    if (emoji.type == 1 && emojiEndPos == utf8Pos) {
                        emojiSpansBackup = copyEmojiList(emojiSpans);
                        emojiSpans.remove(i);
                        currentText.delete(selectionStart - emoji.length, selectionStart);
                        return true;
                    }
                }
            }
            return false;
        } else {
            int selectionStart = inputEditText.getSelectionStart();
            if (selectionStart != 0 && emojiSpans.size() != 0) {
                Editable currentText = inputEditText.getText();
                String textAtCursor = currentText.toString().substring(0, selectionStart);
                // In plain mode, a span of any type matches when its end equals the cursor's UTF-8
                // offset. Its start offset is turned back into a char index with
                // getPrefixByUtf8Offset (0 when that returns null), and emoji.length chars are
                // deleted from there.
                int utf8Pos = ChatMsgHelper2.getUtf8Length(textAtCursor);
                for (int i = 0; i < emojiSpans.size(); i++) {
                    EmojiItem2 emoji = emojiSpans.get(i);
                    if (emoji.position + emoji.length == utf8Pos) {
                        emojiSpans.remove(i);
                        String fullStr = currentText.toString();
                        String charBefore = EmojiParser.getPrefixByUtf8Offset(fullStr, emoji.position);
                        int offset = charBefore != null ? charBefore.length() : 0;
                        currentText.delete(offset, emoji.length + offset);
                        return true;
                    }
                }
            }
            return false;
        }
    }

    // --- 一次输入超过15个字符时的处理 ---
    private boolean clearInputIfOverLimit(int beforeLen, int afterLen) {
        // Returns true to let the caller continue and false after clearing the input. A change
        // that adds at most 15 chars passes; going from 3 to 20 chars adds 17, which is over. A
        // larger insert is still allowed for a type-0 app friendship with an interacting contact,
        // or for a role friendship of type 0. Otherwise the text and both span lists are cleared.
        // The nested setText("") shrinks the text, so it passes this check when the watchers run
        // again.
        if (afterLen - beforeLen <= 15) {
            return true;
        }
        AppFriendShip appBinding = chatDataSource.getAppFriendShip();
        if (appBinding != null && appBinding.f_type == 0) {
            AppContact appContact = AppContactManager.getInstance().getAppContact(appBinding.f_userId);
            if (appContact != null && appContact.f_isInteract == 1) {
                return true;
            }
        }
        RoleFriendShip roleBinding = chatDataSource.getFriendShip();
        if ((roleBinding == null || roleBinding.f_type != 0) && inputEditText != null) {
            inputEditText.setText("");
            emojiSpans.clear();
            emojiSpansBackup.clear();
            return false;
        }
        return true;
    }

    protected TextWatcher sendTextWatcher = new TextWatcher() {
        // Captured before each change so afterTextChanged can measure how many chars one change
        // added.
        int lengthBefore;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lengthBefore = s.length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // When the limit check passes, the send button follows the text. Non-empty text with
            // no countdown enables it, unless function 0 is limited for the role in a group whose
            // type is above 20000; then the text is cleared with a toast. The contact is
            // dereferenced only when that limit check fails. Empty text or a countdown disables
            // the button.
            if (clearInputIfOverLimit(lengthBefore, s.length())) {
                if (sendEnabled && sendButton != null && s.length() > 0) {
                    if (!RoleManager.getInstance().checkFunctionLimit(0, chatDataSource.getRole())
                            && chatDataSource.getContact().f_groupType > 20000) {
                        sendButton.setEnabled(false);
                        inputEditText.setText("");
                        showToast2(getResources().getString(R.string.function_limit));
                    } else {
                        sendButton.setEnabled(true);
                    }
                } else if (sendButton != null) {
                    sendButton.setEnabled(false);
                }
            }
        }
    };

    // --- 表情/@输入监听 ---
    protected EmojiInputWatcher emojiWatcher = new EmojiInputWatcher();
    protected boolean emojiInputMode = false;

    protected TextWatcher emojiTextWatcher = new TextWatcher() {
        int utf8Before;
        int cursorDelta;
        int lengthBefore;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Records the UTF-8 length before each change so afterTextChanged can tell how many
            // bytes were added or removed.
            utf8Before = ChatMsgHelper2.getUtf8Length(s);
            lengthBefore = s.length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!clearInputIfOverLimit(lengthBefore, s.length())) {
                return;
            }
            int cursorPos = inputEditText.getSelectionStart();
            // Typing at the end of the text cannot move any span, and with no spans there is
            // nothing to shift. Both cases just reset the pending flag.
            if (cursorPos == inputEditText.getText().toString().length() || emojiSpans.size() == 0) {
                emojiPendingShift = false;
                return;
            }
            // Example: in "abcd" with a span at offset 3, typing "x" at index 2 gives a delta of 1
            // and a cursor of 3. That gives textBeforeCursor 3-1=2, so the span moves to 4. For a
            // deletion the subtraction yields the offset where the removed text ended. A span
            // exactly at the edit point also moves, unless a pending emoji or mention insert made
            // it.
            cursorDelta = ChatMsgHelper2.getUtf8Length(s) - utf8Before;
            int textBeforeCursor = ChatMsgHelper2.getUtf8Length(
                    inputEditText.getText().toString().substring(0, cursorPos)) - cursorDelta;
            for (int i = 0; i < emojiSpans.size(); i++) {
                EmojiItem2 span = emojiSpans.get(i);
                if (span.position > textBeforeCursor) {
                    span.position += cursorDelta;
                } else if (span.position == textBeforeCursor) {
                    if (cursorDelta > 0 && emojiPendingShift) {
                        emojiPendingShift = false;
                    } else {
                        span.position += cursorDelta;
                    }
                }
            }
            // Cleared after each processed edit, so the flag covers one insertion only.
            emojiPendingShift = false;
        }
    };

    protected View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key-down of DEL is handled, so the key-up of the same press is not
            // processed a second time.
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                return deleteEmojiBeforeCursor();
            }
            return false;
        }
    };

    // 长按头像或角色名时在输入框中插入@
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            Object tag = v.getTag();
            // Only message tags insert a mention. A Long tag from the user's own avatar or name
            // does nothing, but true is still returned so no other long-click action runs. In
            // groups whose type is above 20000, the role must have function 3 allowed.
            if (tag instanceof MsgInfo) {
                if (chatDataSource.getContact().f_groupType > 20000
                        && !RoleManager.getInstance().checkFunctionLimit(3, chatDataSource.getRole())) {
                    TGTToast.showToast(getResources().getString(R.string.function_limit), 0);
                } else {
                    try {
                        emojiPendingShift = true;
                        MsgInfo info = (MsgInfo) tag;
                        // The mention text is "@" + name + " ". Its type-5 span stores the role id
                        // and that text as JSON, at the cursor's UTF-8 offset measured with the
                        // existing spans. The span is backed up, appended and sorted before the
                        // text goes in, so the watchers that run during insert already see it. Any
                        // exception is swallowed.
                        String atName = "@" + info.f_fromRoleName + " ";
                        int cursorPos = inputEditText.getSelectionStart();
                        JSONObject mentionExt = new JSONObject();
                        mentionExt.put("roleId", info.f_fromRoleId);
                        mentionExt.put("roleName", atName);
                        String beforeCursor = inputEditText.getText().toString().substring(0, cursorPos);
                        int utf8Pos = ChatMsgHelper2.getUtf8Length(beforeCursor, emojiSpans);
                        EmojiItem2 mention = new EmojiItem2(5, utf8Pos, 2, mentionExt.toString());
                        emojiSpansBackup = copyEmojiList(emojiSpans);
                        emojiSpans.add(mention);
                        sortEmojiSpans();
                        inputEditText.getText().insert(cursorPos, atName);
                        KeyboardUtil.showSoftInput(inputEditText);
                        // Makes the touch interceptor claim the current gesture; see
                        // touchListener.
                        hasPendingChange = true;
                        onInputUpdated();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
            return true;
        }
    };

    protected boolean emojiPendingShift = false;
    protected View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // When the input gains focus, both toggles are unchecked and the more panel is hidden.
            // The send button is enabled again if there is text and no countdown; sendButton is
            // not null-checked here.
            if (hasFocus) {
                if (emojiToggle != null) {
                    emojiToggle.setChecked(false);
                }
                if (moreToggle != null) {
                    moreToggle.setChecked(false);
                }
                if (morePanel != null) {
                    morePanel.setVisibility(View.GONE);
                }
                if (inputEditText != null && inputEditText.getText().length() > 0 && sendEnabled) {
                    sendButton.setEnabled(true);
                }
            }
        }
    };

    protected RecentPicAdapter.OnSelectListener inputStateListener = new RecentPicAdapter.OnSelectListener() {
        @Override
        public void onSelect(String selectedPath) {
            if (photoSendButton != null) {
                // The photo send button is enabled only with a selection, no countdown and
                // canSendPhoto true. The toast appears when a picture is picked in a conversation
                // that does not allow photos.
                if (TextUtils.isEmpty(selectedPath) || !photoSendEnabled) {
                    photoSendButton.setEnabled(false);
                } else if (!canSendPhoto()) {
                    showToast2("暂时无法发送图片哦");
                    photoSendButton.setEnabled(false);
                } else {
                    photoSendButton.setEnabled(true);
                }
            }
        }
    };

    protected void handleShareIntent(Intent intent) {
        // The share bundle must be present whenever the share flag is set, because getInt is
        // called on it directly. Data type 0 opens the link-card dialog and type 1 sends the image
        // URL through checkSendAllowed. Other types are ignored.
        boolean isShare = intent.getBooleanExtra("KEY_INFORMATION_SHARE", false);
        if (isShare) {
            Bundle shareData = intent.getBundleExtra("KEY_SHARE_BUNDLE");
            switch (shareData.getInt("KEY_SHARE_DATA_TYPE", 0)) {
                case 0:
                    showShareDialog(shareData);
                    break;
                case 1:
                    shareImage(shareData);
                    break;
                default:
                    break;
            }
        }
    }

    private void showShareDialog(Bundle shareData) {
        InfoShareDialog dialog = new InfoShareDialog(getActivity());
        String title = shareData.getString("KEY_SHARE_TITLE");
        String summary = shareData.getString("KEY_SHARE_SUMMARY");
        String url = shareData.getString("KEY_SHARE_LINK");
        String imgUrl = shareData.getString("KEY_SHARE_IMG_URL");
        String sceneName = shareData.getString("KEY_CHAT_SCENES");
        // The card is a JSON object sent as a single type-2 span. The target, source, counters and
        // flags are added only when isRedirect is false. A JSONException stops the filling, and
        // whatever was put so far is still sent.
        JSONObject json = new JSONObject();
        try {
            json.put("url", url);
            json.put("title", title);
            json.put("summary", summary);
            json.put("icon", imgUrl);
            boolean isTestRedirect = shareData.getBoolean("isRedirect");
            json.put("isRedirect", isTestRedirect);
            json.put("infoId", shareData.getLong("infoId"));
            json.put("roleSwitch", shareData.get("roleSwitch"));
            if (sceneName == null) sceneName = "";
            json.put("KEY_CHAT_SCENES", sceneName);
            json.put("KEY_CHAT_CONTACT_PRIMARY_KEY", shareData.getLong("KEY_CHAT_CONTACT_PRIMARY_KEY", 0L));
            json.put("imageGroupId", shareData.getLong("imageGroupId"));
            json.put("groupOnlineNum", shareData.getString("groupOnlineNum"));
            json.put("noFunction", shareData.getBoolean("noFunction"));
            if (!isTestRedirect) {
                json.put("targetId", shareData.getString("targetId"));
                json.put("domain", shareData.getString("domain"));
                json.put("source", shareData.getInt("source"));
                json.put("commentAmount", shareData.getInt("commentAmount", -1));
                json.put("eventId", shareData.getInt("eventId"));
                json.put("modId", shareData.getInt("modId"));
                json.put("toFlag", shareData.getBoolean("toFlag"));
                json.put("isNew", shareData.getInt("isNew", 0));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<EmojiItem2> shareContent = new ArrayList<>();
        EmojiItem2 shareItem = new EmojiItem2(2, 0, 0, json.toString());
        shareContent.add(shareItem);
        dialog.setShareInfo(title, summary, imgUrl);
        dialog.setListener(new InfoShareDialog.OnShareListener() {
            @Override
            public void onSend(String message) {
                // The card goes first, then the optional note as a separate type-1 message, then
                // the share-send broadcast. Cancelling finishes the host activity, and touches
                // outside the dialog do not cancel it.
                sendMessage(null, shareContent, 2);
                if (!TextUtils.isEmpty(message)) {
                    sendMessage(message, null, 1);
                }
                sendShareBroadcast();
            }

            @Override
            public void onCancel() {
                getActivity().finish();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void shareImage(Bundle shareData) {
        String imgUrl = shareData.getString("KEY_SHARE_IMG_URL");
        // The image URL goes to the subclass's checkSendAllowed. Its boolean result is ignored,
        // and the share broadcast is sent either way.
        checkSendAllowed(imgUrl);
        sendShareBroadcast();
    }

    private void sendShareBroadcast() {
        Intent intent = new Intent();
        // Sent through LocalBroadcastManager, so only receivers registered with it in this process
        // get it.
        intent.setAction("com.tencent.gamehelper.ACTION_SHARE_SEND");
        LocalBroadcastManager.getInstance(AppInitializer.getInstance().getContext()).sendBroadcast(intent);
    }

    @SuppressLint({"NewApi"})
    protected void disableInputClipboard(EditText editText) {
        if (editText != null) {
            editText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        ((ClipboardManager) getActivity()
                                .getSystemService(Context.CLIPBOARD_SERVICE)).setText("");
                    } catch (Exception e) {
                    }
                    return false;
                }
            });
            editText.setLongClickable(false);
            editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            if (Build.VERSION.SDK_INT < 11) {
                editText.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                    @Override
                    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                        menu.clear();
                    }
                });
            } else {
                editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                    @Override
                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        return false;
                    }

                    @Override
                    public void onDestroyActionMode(ActionMode mode) {
                    }

                    @Override
                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        return false;
                    }

                    @Override
                    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                        return false;
                    }
                });
            }
        }
    }

    protected String replaceMentionsWithText(String baseText, List<EmojiItem2> emojiList) {
        StringBuilder sb = new StringBuilder(baseText);
        for (EmojiItem2 item : emojiList) {
            if (item.type == 5) {
                int byteStart;
                try {
                    byteStart = ChatMsgHelper2.decodeUtf8(sb.toString().getBytes("UTF-8"), 0, item.position).length();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    byteStart = 0;
                }
                sb.replace(byteStart, ChatMsgHelper2.getRoleNameFromJson(item.content).length() + byteStart, "at");
            }
        }
        return sb.toString();
    }

    /**
     * Rebuilds display text from placeholder text. Each span replaces the two chars at its offset:
     * emoji spans with the image from EmojiParser, mentions with their stored name. shift adds,
     * for each mention already expanded, its byte length minus 2, so later offsets still land; a
     * 7-byte name moves later offsets by 5. An empty list returns the source, an unmappable offset
     * returns null, and an exception returns the builder as far as it got.
     */
    protected CharSequence buildSpannedText(String source, List<EmojiItem2> emojiList) {
        CharSequence result = source;
        SpannableStringBuilder ssb = new SpannableStringBuilder(source);
        try {
            if (emojiList.size() == 0) {
                return result;
            }
            int shift = 0;
            for (EmojiItem2 item : emojiList) {
                SpannableString span;
                if (item.type == 1) {
                    span = EmojiParser.parseEmoji(item.content);
                } else {
                    String name = ChatMsgHelper2.getRoleNameFromJson(item.content);
                    span = new SpannableString(name);
                }
                int charIdx;
                if (item.position == 0) {
                    charIdx = 0;
                } else {
                    String prefix = EmojiParser.getPrefixByUtf8Offset(ssb.toString(), item.position + shift);
                    if (prefix == null) {
                        return null;
                    }
                    charIdx = prefix.length();
                }
                ssb.replace(charIdx, charIdx + 2, span);
                if (item.type == 5) {
                    int spanText = EmojiParser.toBytes(span).length - 2;
                    shift += spanText;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        result = ssb;
        return result;
    }

    /**
     * Returns copies of the mention spans with char-based offsets; the originals are not changed.
     * Each UTF-8 offset is decoded to a char count in text, then copiedCount, the sum of
     * getEmojiCharLength over earlier mentions, is added. length becomes the name's char count. An
     * encoding error returns what was collected so far.
     */
    protected List<EmojiItem2> extractMentions(String text, List<EmojiItem2> emojiList) {
        List<EmojiItem2> mentionList = new ArrayList<>();
        int copiedCount = 0;
        try {
            byte[] bytes = text.getBytes("UTF-8");
            for (EmojiItem2 item : emojiList) {
                if (item.type == 5) {
                    String s1 = ChatMsgHelper2.decodeUtf8(bytes, 0, item.position);
                    String name = ChatMsgHelper2.getRoleNameFromJson(item.content);
                    EmojiItem2 copy = new EmojiItem2(item);
                    copy.position = copiedCount + s1.length();
                    copy.length = name.length();
                    copiedCount += ChatMsgHelper2.getEmojiCharLength(item);
                    mentionList.add(copy);
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return mentionList;
    }

    /**
     * Fetches red-packet money config for the role; type 0 is sent as key type 1 and any other
     * type as 2. With showDialog, the loading dialog stays up at least 500 ms: a reply at 200 ms
     * is handled 300 ms later, and a reply at 800 ms gives a negative delay, which Handler runs at
     * once. Without the dialog the delay is 0, the config is only cached, and errors stay silent.
     */
    protected void requestPkgMoney(final GameItem gameItem, final boolean showDialog, int type,
                                   final Role role, long contactId, RoleFriendShip friendShip, Contact contact) {
        final long startTime = System.currentTimeMillis();
        final PkgLoadingDialog loadingDialog = new PkgLoadingDialog(getActivity());
        if (showDialog) {
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }
        int keyType = type == 0 ? 1 : 2;
        NetSceneSendPkgMoney scene = new NetSceneSendPkgMoney(role.f_roleId, role.f_gameId, keyType, contactId);
        scene.setOnNetEndListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int errCode, final int subErrCode, final String errMsg, final JSONObject responseJson, final Object extra) {
                long elapsed = System.currentTimeMillis() - startTime;
                long delay = !showDialog ? 0L : 500L - elapsed;
                BaseChatFragment.this.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (showDialog) {
                            loadingDialog.dismiss();
                        }
                        if (errCode == 0 && subErrCode == 0) {
                            if (responseJson != null) {
                                JSONObject dataObj = responseJson.optJSONObject("data");
                                if (dataObj != null) {
                                    // Cached per game under the game id followed by
                                    // "PKG_MONEY_JSON". The license page opens while the read flag
                                    // in AppPrefs is unset, and this class never sets that flag;
                                    // once it is set, the send page opens directly.
                                    AppPrefs.getInstance().putString(role.f_gameId + "PKG_MONEY_JSON", dataObj.toString());
                                    if (showDialog && !AppPrefs.getInstance().getBoolean("PKG_LICENSE_ALREADY_READ", false)) {
                                        BaseChatFragment.this.openPkgLicense(gameItem, type, role, contactId, friendShip, contact);
                                    } else if (showDialog) {
                                        BaseChatFragment.this.openPkgActivity(type, role, contactId, friendShip, contact);
                                    }
                                }
                            }
                        } else if (showDialog) {
                            BaseChatFragment.this.showToast2("" + errMsg);
                        }
                    }
                }, delay);
            }
        });
        NetSceneQueue.getInstance().addScene(scene);
    }

    private void openPkgLicense(GameItem gameItem, int payType, Role role, long contactId, RoleFriendShip friendShip, Contact contact) {
        Intent intent = new Intent(getActivity(), PkgLicenseActivity.class);
        // The license URL string is formatted with the game id, or 0 without a game item. Request
        // code 4000.
        intent.putExtra("open_url", getString(R.string.pkg_money_lisence, gameItem == null ? 0 : gameItem.f_gameId));
        intent.putExtra("PKG_RECEIVE_ROLE_ID", contactId);
        intent.putExtra("PKG_SEND_ROLE_ID", role.f_roleId);
        intent.putExtra("key_chat_type", payType);
        // For group packets (payType 1) the member label comes from, in order: the group member
        // count for friendship types 1, 7 and 8; the latest message's online number; the contact's
        // count string; "0人" without a contact. It stays empty without a friendship.
        if (payType == 1) {
            String memberCount = "";
            if (friendShip != null) {
                int friendshipType = friendShip.f_type;
                if (friendshipType == 1 || friendshipType == 7 || friendshipType == 8) {
                    memberCount = GroupMemberShipManager.getInstance().getGroupMemberCount(contactId) + "人";
                } else {
                    MsgInfo lastMsg = null;
                    if (chatDataSource != null) {
                        int size = chatDataSource.getMessages().size();
                        lastMsg = size > 0 ? chatDataSource.getMessages().get(size - 1).getMsgInfo() : null;
                    }
                    if (lastMsg != null && !TextUtils.isEmpty(lastMsg.f_onlineNum)) {
                        memberCount = lastMsg.f_onlineNum;
                    } else {
                        memberCount = contact == null ? "0人" : contact.f_friendGroupCountStr;
                    }
                }
            }
            intent.putExtra("PKG_GROUP_MEMBER", memberCount);
        }
        startActivityForResult(intent, 4000);
    }

    private void openPkgActivity(int payType, Role role, long contactId, RoleFriendShip friendShip, Contact contact) {
        Intent intent = new Intent();
        intent.putExtra("PKG_RECEIVE_ROLE_ID", contactId);
        intent.putExtra("PKG_SEND_ROLE_ID", role.f_roleId);
        // Type 0 opens the single-packet screen with request code 1000. Type 1 opens the group
        // screen with request code 2000 and the same member-label rule as openPkgLicense. Other
        // types start nothing.
        if (payType == 0) {
            intent.setClass(getActivity(), PkgSingleActivity.class);
            startActivityForResult(intent, 1000);
        } else if (payType == 1) {
            intent.setClass(getActivity(), PkgGroupActivity.class);
            String memberCount = "";
            if (friendShip != null) {
                int ft = friendShip.f_type;
                if (ft == 1 || ft == 7 || ft == 8) {
                    memberCount = GroupMemberShipManager.getInstance().getGroupMemberCount(contactId) + "人";
                } else {
                    MsgInfo lastMsg = null;
                    if (chatDataSource != null) {
                        int size = chatDataSource.getMessages().size();
                        lastMsg = size > 0 ? chatDataSource.getMessages().get(size - 1).getMsgInfo() : null;
                    }
                    if (lastMsg != null && !TextUtils.isEmpty(lastMsg.f_onlineNum)) {
                        memberCount = lastMsg.f_onlineNum;
                    } else {
                        memberCount = contact == null ? "0人" : contact.f_friendGroupCountStr;
                    }
                }
            }
            intent.putExtra("PKG_GROUP_MEMBER", memberCount);
            startActivityForResult(intent, 2000);
        }
    }

    protected void requestChatRoom(final String sceneName, final long channelId, final int roomType,
                                   final OnNetEndListener listener, View view, final View loadingView,
                                   final TextView failView, View emptyView, final String failMsg, long extraId, int extraType) {
        final long startTime = System.currentTimeMillis();
        // Sends the room request and, on the main thread, hands the raw result to listener before
        // doing its own UI handling. The extra id and type are passed through unchanged, and the
        // same arguments are reused for a retry.
        SetGroupOnlineScene scene = new SetGroupOnlineScene(sceneName, channelId, 1, -1, roomType, extraId, extraType);
        scene.setOnNetEndListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int errCode, final int subErrCode, final String errMsg, final JSONObject responseJson, final Object extra) {
                long currentTimeMillis = System.currentTimeMillis();
                // Holds the reply until at least 500 ms have passed since the request by sleeping
                // the thread that delivered the callback. remaining + startTime equals 500 - (now
                // - startTime), so a reply at 120 ms sleeps 380 ms.
                if (currentTimeMillis - startTime < 500L) {
                    long remaining = 500L - currentTimeMillis;
                    try {
                        Thread.sleep(remaining + startTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                BaseChatFragment.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onNetEnd(errCode, subErrCode, errMsg, responseJson, extra);
                        }
                        // On success the content and empty views are shown, the loading view is
                        // hidden and the list jumps to its end. The battle entry shows only when
                        // both the current game's parameter JSON and the room config carry
                        // canSponsorBattle 1. With no game info, parsing "" throws, the exception
                        // is caught and the entry is left as it was.
                        if (errCode == 0 && subErrCode == 0) {
                            if (view != null) {
                                view.setVisibility(View.VISIBLE);
                            }
                            if (emptyView != null) {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            if (loadingView != null) {
                                loadingView.setVisibility(View.GONE);
                            }
                            if (BaseChatFragment.this.messageList != null) {
                                BaseChatFragment.this.messageList.setSelection(BaseChatFragment.this.messageList.getAdapter().getCount());
                            }
                            if (responseJson != null) {
                                JSONObject dataObj = responseJson.optJSONObject("data");
                                if (dataObj != null) {
                                    JSONObject configObj = dataObj.optJSONObject("config");
                                    if (configObj != null) {
                                        try {
                                            GameItem gameInfo = AccountMgr.getInstance().getCurrentGameInfo();
                                            JSONObject gameParam = new JSONObject(gameInfo != null ? gameInfo.f_param : "");
                                            if (BaseChatFragment.this.getView() != null) {
                                                if (gameParam.optInt("canSponsorBattle") == 1 && configObj.optInt("canSponsorBattle") == 1) {
                                                    BaseChatFragment.this.getView().findViewById(R.id.ll_open_black).setVisibility(View.VISIBLE);
                                                } else {
                                                    BaseChatFragment.this.getView().findViewById(R.id.ll_open_black).setVisibility(View.GONE);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } else {
                            // When a body came back, two sub-error codes close the screen. -30175
                            // opens the kick-out screen with the reason from data (empty if data
                            // is missing) and the group id; -30191 just finishes. Other failures
                            // turn failView into a prompt with a clickable orange retry link. In
                            // any failure branch a non-empty errMsg is also shown as a toast.
                            if (subErrCode == -30175 && responseJson != null) {
                                JSONObject dataObj = responseJson.optJSONObject("data");
                                Intent intent = new Intent(BaseChatFragment.this.getActivity(), KickOutUserActivity.class);
                                intent.putExtra("punish_reason", dataObj != null ? dataObj.optString("kickOutReason") : "");
                                intent.putExtra("GROUP_ID", channelId);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                BaseChatFragment.this.getActivity().startActivity(intent);
                                BaseChatFragment.this.getActivity().finish();
                            } else if (subErrCode == -30191 && responseJson != null) {
                                BaseChatFragment.this.getActivity().finish();
                            } else if (failView != null) {
                                SpannableStringBuilder ssb = new SpannableStringBuilder("聊天室连接失败，请点击");
                                Context ctx = AppInitializer.getInstance().getContext();
                                SpannableString retrySpan = new SpannableString("重试");
                                int color = ctx.getResources().getColor(R.color.account_btn_orange);
                                ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
                                ClickableSpan clickableSpan = new ClickableSpan() {
                                    @Override
                                    public void onClick(View widget) {
                                        // The retry shows failMsg, drops the view's click listener
                                        // and sends the same request again with identical
                                        // arguments.
                                        failView.setText("" + failMsg);
                                        failView.setOnClickListener(null);
                                        BaseChatFragment.this.requestChatRoom(sceneName, channelId, roomType, listener,
                                                view, loadingView, failView, emptyView, failMsg, extraId, extraType);
                                    }
                                };
                                // Flag 33 is Spanned.SPAN_EXCLUSIVE_INCLUSIVE, and both spans
                                // cover the two chars of the retry text. The ClickableSpan only
                                // receives taps because LinkMovementMethod is set below.
                                retrySpan.setSpan(clickableSpan, 0, 2, 33);
                                retrySpan.setSpan(colorSpan, 0, 2, 33);
                                ssb.append(retrySpan);
                                failView.setText(ssb);
                                failView.setMovementMethod(LinkMovementMethod.getInstance());
                            }
                            if (!TextUtils.isEmpty(errMsg)) {
                                TGTToast.showToast(errMsg);
                            }
                        }
                    }
                });
            }
        });
        NetSceneQueue.getInstance().addScene(scene);
    }

    protected boolean updateFriendShipType(Contact contact) {
        boolean changed = false;
        // Works out the friendship type from the contact's group type. When it differs from the
        // current friendship's type, it writes the new type into that object and persists it.
        // Returns true only in that case; a null contact, source or friendship returns false.
        if (contact != null && chatDataSource != null
                && chatDataSource.getFriendShip() != null) {
            int groupShipType = RoleFriendShip.getGroupShipType(contact.f_groupType, false);
            if (chatDataSource.getFriendShip().f_type != groupShipType) {
                chatDataSource.getFriendShip().f_type = groupShipType;
                RoleFriendShipStorage.getInstance().addOrUpdate(chatDataSource.getFriendShip());
                changed = true;
            }
        }
        return changed;
    }

    // 聊天室升级后提示用户重新打开
    protected void showRoomUpgradeDialog() {
        // Single-button dialog that back cannot dismiss. Confirming sets leftRoom and finishes the
        // host activity when one is attached.
        final CustomDialogFragment dialog = new CustomDialogFragment();
        dialog.setCancelable(false);
        dialog.setSingleButton(true);
        dialog.setMessageText("当前聊天室已升级，点击确认重新打开聊天室");
        dialog.setLeftText("确认");
        dialog.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (getActivity() != null) {
                    leftRoom = true;
                    getActivity().finish();
                }
            }
        });
        dialog.show(getChildFragmentManager(), "CustomDialogFragment");
    }

    protected boolean canSendPhoto() {
        // Without a friendship, photos are allowed. With one, they are refused when there is no
        // contact, or when the contact has f_belongToAdmin <= 0 and f_photoDuration < 0. For
        // example, admin 0 with duration 5 passes, while admin 0 with duration -1 is refused.
        if (chatDataSource == null) return false;
        if (chatDataSource.getFriendShip() != null) {
            Contact contact = chatDataSource.getContact();
            if ((contact == null || contact.f_belongToAdmin <= 0)
                    && (contact == null || contact.f_photoDuration < 0)) {
                return false;
            }
        }
        return true;
    }

    // --- 图片发送倒计时 ---
    class PhotoDelayTask extends AsyncTask<Integer, Integer, Void> {
        @Override
        protected Void doInBackground(Integer... params) {
            // Counts down on a background thread and shows each second on the photo send button.
            // The loop runs only while photoCountdownRunning is true, and startPhotoCountdown does
            // not set it, so the caller must set it first or the task ends with no update.
            return runCountdown(params);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updatePhotoCountdown(values);
        }

        protected Void runCountdown(Integer... values) {
            // Publishes the current value, then decrements it, once a second. A start of 3
            // publishes 3, 2, 1 and 0 about a second apart, and the 0 update restores the button.
            while (values[0] >= 0 && photoCountdownRunning) {
                try {
                    Integer[] progressArg = new Integer[1];
                    Integer current = values[0];
                    values[0] = values[0] - 1;
                    progressArg[0] = current;
                    publishProgress(progressArg);
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        protected void updatePhotoCountdown(Integer[] values) {
            // Runs on the UI thread. Positive values disable the button and show the seconds left.
            // At 0 the text goes back to "发送", the button is enabled only if a picture is
            // selected, and the flags reset.
            if (values[0] > 0) {
                photoSendButton.setEnabled(false);
                photoSendButton.setText(values[0] + "s");
                photoSendEnabled = false;
                photoDelaySeconds = values[0];
            } else {
                if (!TextUtils.isEmpty(inputAdapter.getSelectedPath())) {
                    photoSendButton.setEnabled(true);
                }
                photoSendButton.setText("发送");
                photoCountdownRunning = false;
                photoSendEnabled = true;
                photoDelaySeconds = 0;
            }
        }
    }

    // --- 消息发送倒计时 ---
    class MessageDelayTask extends AsyncTask<Integer, Integer, Void> {
        @Override
        protected Void doInBackground(Integer... params) {
            // Same countdown as PhotoDelayTask, for the text send button. sendCountdownRunning
            // must be true before execute, or the loop ends at once.
            return runCountdown(params);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateMessageCountdown(values);
        }

        protected Void runCountdown(Integer... values) {
            while (values[0] >= 0 && sendCountdownRunning) {
                try {
                    Integer[] progressArg = new Integer[1];
                    Integer current = values[0];
                    values[0] = values[0] - 1;
                    progressArg[0] = current;
                    publishProgress(progressArg);
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        protected void updateMessageCountdown(Integer[] values) {
            if (values[0] > 0) {
                sendButton.setEnabled(false);
                sendButton.setText(values[0] + "s");
                sendEnabled = false;
                messageDelaySeconds = values[0];
            } else {
                // At 0 the send button is enabled again only when there is text and the more panel
                // is hidden. morePanel is dereferenced here, so it must exist.
                if (inputEditText.getText().length() > 0 && morePanel.getVisibility() != View.VISIBLE) {
                    sendButton.setEnabled(true);
                }
                sendButton.setText("发送");
                sendCountdownRunning = false;
                sendEnabled = true;
                messageDelaySeconds = 0;
            }
        }
    }

    // --- Abstract / hook methods for subclasses ---

    protected abstract void initChatView();

    /**
     * loadType 0 loads the first list, as topScrollListener asks, and 1 the second list, as
     * bottomScrollListener asks. The last argument is the saved child top used to restore the
     * scroll position. sendMessage takes text, spans and a message type; this class uses 1 for
     * text, 2 for the share card and 13 for dice.
     */
    protected abstract void loadMessages(int loadType, ChatMessageManager.LoadCallback callback, int scrollPos);

    protected abstract boolean sendMessage(String text, List<EmojiItem2> emojiList, int msgType);

    protected abstract boolean checkSendAllowed(String imgUrl);

    protected abstract String getChatScene();

    /**
     * Receives group-dissolve and member-modify events from eventProc. It is empty here.
     */
    protected void onSelfGroupEvent(EventId eventId, Object param) { }

    protected void openBattleDialog(long roleId, long groupId, long parentRoleId, int type) {
        // Opens only for a role id RoleManager reports as contained. The parent role is added only
        // when it is positive.
        if (RoleManager.getInstance().containsRole(roleId)) {
            BattleDialog dialog = new BattleDialog(getActivity(), getActivity());
            Bundle args = new Bundle();
            args.putLong("KEY_CHAT_CONTACT_PRIMARY_KEY", groupId);
            args.putLong("KEY_CHAT_ROLE_PRIMARY_KEY", roleId);
            args.putInt("KEY_CHAT_TYPE", type);
            if (parentRoleId > 0L) {
                args.putLong("CHAT_HALL_PARENT_ROLE_ID", parentRoleId);
            }
            dialog.setArguments(args);
            dialog.show();
        }
    }

    protected void clearNewMsgCount(int type, long chatTarget, long userId) {
        Session session = SessionMgr.getInstance().getSession(type, chatTarget, userId);
        // Writes the session only when it exists and has an unread count above zero.
        if (session != null && session.f_newMsg > 0) {
            session.f_newMsg = 0;
            SessionStorage.getInstance().update(session);
        }
    }

    public static void openRoleAttributes(Activity activity, long targetRoleId, long mainRoleId) {
        RoleAttributeActivity.launch(activity, targetRoleId, mainRoleId);
    }

    protected void loadUnsentRedPackets() {
        // A one-element array serves as a mutable flag shared with the callbacks. Orders are
        // queried with 0 and the game id, which is 0 without a current game, and each order's
        // red-packet list is requested. The first response with needSend true shows one dialog and
        // sets the flag, so later responses show no more. The loop also stops queuing if the flag
        // is already set.
        final boolean[] loadingStopped = {false};
        GameItem current = AccountMgr.getInstance().getCurrentGameInfo();
        int gameId = current != null ? current.f_gameId : 0;
        List<Orders> orders = OrderStorage.getInstance().getOrders(0, gameId);
        if (orders == null || orders.size() <= 0) return;
        for (final Orders order : orders) {
            if (loadingStopped[0]) break;
            NetSceneRedPackageList redPkgScene = new NetSceneRedPackageList(order.f_orderId);
            redPkgScene.setOnNetEndListener(new OnNetEndListener() {
                @Override
                public void onNetEnd(int errCode, int subErrCode, String errMsg, JSONObject json, Object extra) {
                    if (errCode != 0 || subErrCode != 0 || json == null) return;
                    JSONObject dataObj = json.optJSONObject("data");
                    if (dataObj != null && dataObj.optBoolean("needSend") && !loadingStopped[0]) {
                        loadingStopped[0] = true;
                        final CustomDialogFragment dialog = new CustomDialogFragment();
                        dialog.setTitleText("提示");
                        dialog.setMessageText("检测到您有未发送的红包，进入红包记录页面可以继续发送哦！是否继续发送？");
                        dialog.setRightText("去发送");
                        dialog.setLeftText("取消");
                        // "去发送" opens the record page with type 2 and deletes the orders of type
                        // 0. The left button has text but no listener here, and getContext() needs
                        // the fragment to still be attached.
                        dialog.setRightClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Context ctx = getContext();
                                Intent intent = new Intent(ctx, PkgRecordActivity.class);
                                intent.putExtra("PKG_RECORD_TYPE", 2);
                                ctx.startActivity(intent);
                                OrderManager.getInstance().delOrderByType(0);
                                dialog.dismiss();
                            }
                        });
                        dialog.show(getChildFragmentManager(), "unsend_pkg");
                    }
                }
            });
            NetSceneQueue.getInstance().addScene(redPkgScene);
        }
    }

    protected class ResponseReceiver extends BroadcastReceiver {
        public ResponseReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes the host activity on the delete-chat-set-parent action; this class never
            // registers it.
            if (TextUtils.equals(intent.getAction(), "com.tencent.gamehelper.delete_chatSet_parent")
                    && getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    // --- Message list management ---
    protected class ChatMessageAdapter extends BaseAdapter {
        /** true 时使用第二个消息列表，默认使用第一个 */
        private boolean useSecondList = false;
        /**
         * Data used when binding rows. role must be set before getView for rows with an avatar or
         * name, because own rows dereference role.f_roleId.
         */
        private Role role;
        private Contact contact;
        private RoleFriendShip friendShip;

        public void setUseSecondList(boolean useSecondList) {
            this.useSecondList = useSecondList;
        }

        @Override
        public int getItemViewType(int position) {
            // ListView requires each view type to be in 0..getViewTypeCount()-1, so ChatItem types
            // must stay below 43.
            return ((ChatItem) getItem(position)).type;
        }

        @Override
        public int getViewTypeCount() {
            return 43;
        }

        @Override
        public int getCount() {
            if (chatDataSource == null) return 0;
            // useSecondList picks which of the source's two lists backs the adapter. getItem does
            // not check for a null source, so it is safe to call only after getCount returns more
            // than 0.
            return useSecondList
                    ? chatDataSource.getSecondMessages().size()
                    : chatDataSource.getMessages().size();
        }

        @Override
        public Object getItem(int position) {
            return useSecondList
                    ? chatDataSource.getSecondMessages().get(position)
                    : chatDataSource.getMessages().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setRole(Role role) {
            this.role = role;
        }

        public void setFriendShip(RoleFriendShip friendShip) {
            this.friendShip = friendShip;
        }

        public void setContact(Contact contact) {
            this.contact = contact;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChatItem item = (ChatItem) getItem(position);
            View itemView = convertView;
            // ListView passes a convertView only of the same view type, so create2 runs only for
            // new rows. Binding runs on every call.
            if (convertView == null) {
                itemView = ChatItemView.create2(item, getActivity());
            }
            itemView.setTag(this.role);
            ChatItemView chatView = (ChatItemView) itemView;
            chatView.bindRoleFriendShip(item, this.friendShip);

            // 聊天头像
            View avatarView = chatView.findViewById(R.id.chat_avatar);
            // Tags encode the click target: a Long role id for the user's own messages and the
            // MsgInfo for others. The click and long-click listeners dispatch on that type, and
            // battle-report rows get no avatar listeners.
            if (avatarView != null) {
                if (item.fromSelf) {
                    avatarView.setTag(this.role.f_roleId);
                } else {
                    avatarView.setTag(item.getMsgInfo());
                }
                if (canOpenProfile(chatView)) {
                    avatarView.setOnClickListener(clickListener);
                    avatarView.setOnLongClickListener(longClickListener);
                } else {
                    avatarView.setOnClickListener(null);
                    avatarView.setOnLongClickListener(null);
                }
            }

            // 昵称
            View nickNameView = chatView.findViewById(R.id.chat_nickname);
            MsgInfo msgInfo = item.getMsgInfo();
            if (msgInfo != null && nickNameView != null && nickNameView instanceof TextView) {
                final String nickNameColor = msgInfo.f_nickNameColor;
                final String nickNameClickDesc = msgInfo.f_nickNameClickDesc;
                // The color value is printed as hex after "#": 16724838 (0xFF3366) gives
                // "#ff3366". Color.parseColor accepts only 6 or 8 digits, so the hex is padded
                // with leading zeros to that width. Top-rank messages keep their own color.
                if (!TextUtils.isEmpty(nickNameColor) && !ChatItemView.isTopRank(msgInfo)) {
                    // 昵称颜色解析
                    long colorLong = JsonUtils.parseLong(nickNameColor);
                    int colorValue = Color.parseColor(String.format("#%0" + (colorLong > 0xFFFFFFL ? 8 : 6) + "x", colorLong));
                    ((TextView) nickNameView).setTextColor(colorValue);
                }
                // 昵称点击事件（toast）
                nickNameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The toast needs both a color and a description. Rows without them still
                        // get this listener, but it does nothing.
                        if (!TextUtils.isEmpty(nickNameColor) && !TextUtils.isEmpty(nickNameClickDesc)) {
                            TGTToast.showToast(nickNameClickDesc, 0);
                        }
                    }
                });
            }

            // 角色名
            View nameView = chatView.findViewById(R.id.rolename);
            if (nameView != null) {
                if (item.fromSelf) {
                    nameView.setTag(this.role.f_roleId);
                } else {
                    nameView.setTag(item.getMsgInfo());
                }
                nameView.setOnClickListener(clickListener);
                nameView.setOnLongClickListener(longClickListener);
            }

            // 底部分隔线
            View bottomLine = chatView.findViewById(R.id.bottomlayout);
            if (bottomLine != null) {
                // The last row keeps its separator's space but hides it (INVISIBLE); other rows
                // remove it (GONE).
                if (position >= getCount() - 1) {
                    bottomLine.setVisibility(View.INVISIBLE);
                } else {
                    bottomLine.setVisibility(View.GONE);
                }
            }

            if (itemView instanceof NetImgRightItemView ||
                    itemView instanceof NetImgLeftItemView ||
                    itemView instanceof TextStyleNetImgChatItemView ||
                    itemView instanceof LiveRoomNetImgChatItemView ||
                    itemView instanceof LiveRoomMyNetImageChatItemView) {
                // Network-image rows get the number of type 17, 18, 24, 38 and 40 messages in the
                // list they belong to. host1 is 1 for the first list and 0 for the second.
                if (useSecondList) {
                    itemView.setTag(R.id.loaded_msg_size, countVisibleSecondMessages());
                    itemView.setTag(R.id.host1, 0);
                } else {
                    itemView.setTag(R.id.loaded_msg_size, countVisibleMessages());
                    itemView.setTag(R.id.host1, 1);
                }
            }

            return itemView;
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                // A Long tag opens that role's attributes with the user's own role as main. For a
                // non-official MsgInfo with no contact, or with contact.f_roleChat 1 and a sender
                // other than the contact's role, the sender's contact is looked up. If it is
                // missing, a minimal one built from the message fields is stored before opening.
                // Official messages do nothing.
                if (tag instanceof Long) {
                    BaseChatFragment.openRoleAttributes(getActivity(), ((Long) tag).longValue(), role.f_roleId);
                } else if (tag instanceof MsgInfo) {
                    MsgInfo msgInfo = (MsgInfo) tag;
                    Contact contact = ChatMessageAdapter.this.contact;
                    // 判断是否是官方消息
                    if (!msgInfo.f_officially) {
                        if (contact == null ||
                                (msgInfo.f_fromRoleId != contact.f_roleId && contact.f_roleChat == 1)) {
                            Contact fromContact = ContactManager.getInstance().getContact(msgInfo.f_fromRoleId);
                            if (fromContact == null) {
                                fromContact = new Contact();
                                fromContact.f_roleId = msgInfo.f_fromRoleId;
                                fromContact.f_roleIcon = msgInfo.f_fromRoleIcon;
                                fromContact.f_roleName = msgInfo.f_fromRoleName;
                                fromContact.f_roleJob = msgInfo.f_fromRoleJob;
                                fromContact.f_roleDesc = msgInfo.f_fromRoleDesc;
                                fromContact.f_stringLevel = msgInfo.f_stringFromRoleLevel;
                                ContactStorage.getInstance().addOrUpdate(fromContact, false);
                            }
                            BaseChatFragment.openRoleAttributes(getActivity(), fromContact.f_roleId, role.f_roleId);
                        } else {
                            BaseChatFragment.openRoleAttributes(getActivity(), msgInfo.f_fromRoleId, role.f_roleId);
                        }
                    }
                }
            }
        };

        /** 战报消息不响应头像点击 */
        private boolean canOpenProfile(ChatItemView view) {
            return !(view instanceof BattleReportItemView);
        }
    }

    // --- App message list ---
    protected class AppChatAdapter extends BaseAdapter {
        /**
         * Binds rows for app conversations from the first message list only. appContact must be
         * set before rows of the user's own messages are drawn, because their avatar tag reads its
         * user id.
         */
        private AppContact appContact;
        private AppFriendShip friendShip;
        private long userId;

        public void setAppContact(AppContact appContact) {
            this.appContact = appContact;
        }

        public void setFriendShip(AppFriendShip friendShip) {
            this.friendShip = friendShip;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        @Override
        public int getItemViewType(int position) {
            return ((ChatItem) getItem(position)).type;
        }

        @Override
        public int getViewTypeCount() {
            return 43;
        }

        @Override
        public int getCount() {
            return chatDataSource == null ? 0 : chatDataSource.getMessages().size();
        }

        @Override
        public Object getItem(int position) {
            return chatDataSource.getMessages().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChatItem item = (ChatItem) getItem(position);
            View itemView = convertView;
            if (convertView == null) {
                itemView = ChatItemView.create2(item, getActivity());
            }
            ChatItemView chatView = (ChatItemView) itemView;
            chatView.bindAppFriendShip(item, friendShip);

            // App聊天头像
            View avatarView = chatView.findViewById(R.id.chat_avatar);
            if (avatarView != null) {
                if (item.fromSelf) {
                    avatarView.setTag(appContact.f_userId);
                } else {
                    avatarView.setTag(item.getMsgInfo());
                }
                avatarView.setOnClickListener(clickListener);
            }

            // 底部分隔线
            View bottomLine = chatView.findViewById(R.id.bottomlayout);
            if (bottomLine != null) {
                if (position >= getCount() - 1) {
                    bottomLine.setVisibility(View.INVISIBLE);
                } else {
                    bottomLine.setVisibility(View.GONE);
                }
            }

            if (itemView instanceof NetImgRightItemView ||
                    itemView instanceof NetImgLeftItemView ||
                    itemView instanceof TextStyleNetImgChatItemView ||
                    itemView instanceof LiveRoomNetImgChatItemView ||
                    itemView instanceof LiveRoomMyNetImageChatItemView) {
                itemView.setTag(R.id.loaded_msg_size, countVisibleMessages());
            }

            return itemView;
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                // Routes by tag type only. The user's own avatar (Long) opens appContact's home
                // page, and others (MsgInfo) open the userId given to setUserId; the tag's own
                // value is not read.
                if (tag instanceof Long) {
                    HomePageActivity.startHomePage(getActivity(), appContact.f_userId);
                } else if (tag instanceof MsgInfo) {
                    HomePageActivity.startHomePage(getActivity(), userId);
                }
            }
        };
    }

    // --- Official account message list ---
    protected class OfficialChatAdapter extends BaseAdapter {
        /**
         * Binds official-account rows from the first message list. These rows get no avatar or
         * name listeners.
         */
        private AppContact appContact;
        private OfficialAccountsItem officialItem;
        private long userId;

        public void setAppContact(AppContact appContact) {
            this.appContact = appContact;
        }

        public void setOfficialItem(OfficialAccountsItem item) {
            this.officialItem = item;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        @Override
        public int getItemViewType(int position) {
            return ((ChatItem) getItem(position)).type;
        }

        @Override
        public int getViewTypeCount() {
            return 43;
        }

        @Override
        public int getCount() {
            if (chatDataSource == null) return 0;
            return chatDataSource.getMessages().size();
        }

        @Override
        public Object getItem(int position) {
            return chatDataSource.getMessages().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChatItem item = (ChatItem) getItem(position);
            View itemView = convertView;
            if (convertView == null) {
                itemView = ChatItemView.create2(item, getActivity());
            }
            ChatItemView chatView = (ChatItemView) itemView;
            chatView.bindOfficialAccount(item, officialItem);

            View bottomLine = chatView.findViewById(R.id.bottomlayout);
            if (bottomLine != null) {
                if (position >= getCount() - 1) {
                    bottomLine.setVisibility(View.INVISIBLE);
                } else {
                    bottomLine.setVisibility(View.GONE);
                }
            }

            if (itemView instanceof NetImgRightItemView ||
                    itemView instanceof NetImgLeftItemView ||
                    itemView instanceof TextStyleNetImgChatItemView ||
                    itemView instanceof LiveRoomNetImgChatItemView ||
                    itemView instanceof LiveRoomMyNetImageChatItemView) {
                itemView.setTag(R.id.loaded_msg_size, countVisibleMessages());
            }

            return itemView;
        }
    }

    // --- Helper ---

    private int countVisibleMessages() {
        // Counts messages of types 17, 18, 24, 38 and 40 in the first list, and returns 0 without
        // a source or list. The second-list version below does the same on getSecondMessages.
        int count = 0;
        if (chatDataSource != null && chatDataSource.getMessages() != null) {
            for (ChatItem item : chatDataSource.getMessages()) {
                if (item.type == 17 || item.type == 18 || item.type == 24
                        || item.type == 40 || item.type == 38) {
                    count++;
                }
            }
        }
        return count;
    }

    private int countVisibleSecondMessages() {
        int count = 0;
        if (chatDataSource != null && chatDataSource.getSecondMessages() != null) {
            for (ChatItem item : chatDataSource.getSecondMessages()) {
                if (item.type == 17 || item.type == 18 || item.type == 24
                        || item.type == 40 || item.type == 38) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public void setResumedState(boolean resumed) {
        // Only stored here; onDestroy resets it to false.
        isResumed = resumed;
    }

    protected void registerCloseDuplicateReceiver() {
        // Registers before announcing itself, so this instance also receives its own broadcast and
        // ignores it by hash. Other instances with the same scene and target finish. The activity
        // must be attached for getActivity().hashCode().
        IntentFilter filter = new IntentFilter("ACTION_CLOSE_DUPLICATE_CHATACTIVITY");
        LocalBroadcastManager.getInstance(AppInitializer.getInstance().getContext()).registerReceiver(closeDuplicateReceiver, filter);
        Intent intent = new Intent();
        intent.setAction("ACTION_CLOSE_DUPLICATE_CHATACTIVITY");
        intent.putExtra("KEY_CLOSE_DUPLICATE_CHATACTIVITY_ROLEID", chatTargetId);
        intent.putExtra("KEY_CLOSE_DUPLICATE_CHATACTIVITY_HASHCODE", getActivity().hashCode());
        intent.putExtra("KEY_CLOSE_DUPLICATE_CHATACTIVITY_CHATSCENE", getChatScene());
        LocalBroadcastManager.getInstance(AppInitializer.getInstance().getContext()).sendBroadcast(intent);
    }

    protected void registerCloseSceneReceiver() {
        // Scene-wide version: any other screen of the same scene finishes, whatever its target.
        IntentFilter filter = new IntentFilter("ACTION_CLOSE_DUPLICATE_CHATSCENEACTIVITY");
        LocalBroadcastManager.getInstance(AppInitializer.getInstance().getContext()).registerReceiver(closeDuplicateSceneReceiver, filter);
        Intent intent = new Intent();
        intent.setAction("ACTION_CLOSE_DUPLICATE_CHATSCENEACTIVITY");
        intent.putExtra("KEY_CLOSE_DUPLICATE_CHATACTIVITY_HASHCODE", getActivity().hashCode());
        intent.putExtra("KEY_CLOSE_DUPLICATE_CHATACTIVITY_CHATSCENE", getChatScene());
        LocalBroadcastManager.getInstance(AppInitializer.getInstance().getContext()).sendBroadcast(intent);
    }

    public boolean isLastVisibleBeyond(int scene, int pos) {
        // Returns false only when the chosen list's last visible position is valid and below pos.
        // A missing list, nothing visible (-1), a scene other than 0 or 1, or a last position at
        // or past pos returns true. Example: last visible 40 with pos 50 returns false.
        if (scene == 0 && messageList == null) {
            return true;
        }
        if (scene == 1 && secondMessageList == null) {
            return true;
        }
        int lastVisible = -1;
        if (scene == 0) {
            lastVisible = messageList.getLastVisiblePosition();
        } else if (scene == 1) {
            lastVisible = secondMessageList.getLastVisiblePosition();
        }
        if (lastVisible >= 0 && lastVisible < pos) {
            return false;
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (chatDataSource != null) {
            List<ChatItem> msgList = chatDataSource.getMessages();
            // Walks the first list only, and stops at the first matching message.
            if (msgList != null) {
                for (ChatItem item : msgList) {
                    // Only the first chat message of one of these types has its session update
                    // cleared; the loop stops there.
                    if (item.msgInfo != null && (
                            item.msgInfo.f_type == 0 ||
                            item.msgInfo.f_type == 2 ||
                            item.msgInfo.f_type == 4 ||
                            item.msgInfo.f_type == 8 ||
                            item.msgInfo.f_type == 11)) {
                        SessionMgr.getInstance().clearUpdateSession(item.msgInfo);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Each receiver is unregistered in its own try block, so a failure on one does not
            // skip the rest. The duplicate-close receivers may never have been registered.
            LocalBroadcastManager.getInstance(AppInitializer.getInstance().getContext()).unregisterReceiver(closeDuplicateReceiver);
        } catch (Exception e) {
            // ignore
        }
        try {
            LocalBroadcastManager.getInstance(AppInitializer.getInstance().getContext()).unregisterReceiver(resendDistanceReceiver);
        } catch (Exception e) {
            // ignore
        }
        try {
            LocalBroadcastManager.getInstance(AppInitializer.getInstance().getContext()).unregisterReceiver(groupNameReceiver);
        } catch (Exception e) {
            // ignore
        }
        try {
            LocalBroadcastManager.getInstance(AppInitializer.getInstance().getContext()).unregisterReceiver(closeDuplicateSceneReceiver);
        } catch (Exception e) {
            // ignore
        }
        try {
            // Countdowns are cancelled with interruption, events are unregistered and the keyboard
            // is hidden. If onViewCreated never ran, eventCenter is null; the exception is caught
            // and the keyboard step is skipped.
            if (messageDelayTask != null) {
                messageDelayTask.cancel(true);
            }
            if (photoDelayTask != null) {
                photoDelayTask.cancel(true);
            }
            eventCenter.unregisterAll();
            if (messageList != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(messageList.getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            // ignore
        }
        isResumed = false;
        if (mediaHelper != null) {
            mediaHelper.release();
        }
    }

    /** Hide all input panels (emoji, more, etc.) */
    protected void hideInputPanels() {
        // Unchecks both toggles and hides both panels. Each view is null-checked, so the method
        // also works before the views exist.
        if (emojiToggle != null) emojiToggle.setChecked(false);
        if (moreToggle != null) moreToggle.setChecked(false);
        if (emojiPanel != null) emojiPanel.setVisibility(View.GONE);
        if (morePanel != null) morePanel.setVisibility(View.GONE);
    }

    protected void setTitleText(CharSequence text) {
        // Null or empty text is ignored, so the title keeps its last value.
        if (titleText != null && !TextUtils.isEmpty(text)) {
            titleText.setText(text);
        }
    }

    @Override
    public boolean handleBackPress() {
        boolean handled = false;
        // Back is consumed only while the more panel is visible; then all input panels close.
        if (morePanel != null && morePanel.getVisibility() == View.VISIBLE) {
            hideInputPanels();
            handled = true;
        }
        return handled;
    }

    @Override
    public void eventProc(EventId eventId, Object param) {
        switch (eventId) {
            case ON_SEND_MESSAGE_DELAY_CHANGE:
                if (chatDataSource != null) {
                    int newDelay = (Integer) param;
                    // A new delay restarts the message countdown only when one is already showing,
                    // the task exists and the new value is positive. The restart time, in seconds,
                    // is stored under the key ending with the target id. param must be an Integer.
                    if (messageDelayTask != null && newDelay > 0 && messageDelaySeconds > 0) {
                        AppPrefs.getInstance().putLong("KEY_LAST_SEND_TIME" + chatTargetId,
                                System.currentTimeMillis() / 1000L);
                        startMessageCountdown(newDelay);
                    }
                }
                break;
            case ON_SEND_PHOTO_DELAY_CHANGE:
                if (chatDataSource != null) {
                    int newPhotoDelay = (Integer) param;
                    // The same rule for photos, stored under the photo key.
                    if (photoDelayTask != null && newPhotoDelay > 0 && photoDelaySeconds > 0) {
                        AppPrefs.getInstance().putLong("KEY_LAST_PHOTO_SEND_TIME" + chatTargetId,
                                System.currentTimeMillis() / 1000L);
                        startPhotoCountdown(newPhotoDelay);
                    }
                }
                break;
            case ON_SELF_GROUP_DISSOLVE:
            case ON_SELF_GROUP_MEMBER_MODIFY:
                // Both group events go to the subclass hook unchanged.
                onSelfGroupEvent(eventId, param);
                break;
            case ON_GROUP_KICK_OUT_USER:
                if (chatDataSource != null && (param instanceof MsgInfo) && getActivity() != null) {
                    MsgInfo kickInfo = (MsgInfo) param;
                    Role curRole = chatDataSource.getRole();
                    // Finishes only when the event's group is this chat target and the kicked role
                    // is the current role.
                    if (kickInfo.f_groupId == chatTargetId
                            && curRole != null
                            && kickInfo.f_toRoleId == curRole.f_roleId) {
                        getActivity().finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    protected void startPhotoCountdown(int seconds) {
        // Cancels the running task only when a positive value is given; zero or a negative value
        // leaves it alone and starts nothing. API 13 and above use THREAD_POOL_EXECUTOR, so the
        // countdown does not queue behind other AsyncTasks on the default serial executor.
        if (photoDelayTask != null && seconds > 0) {
            photoDelayTask.cancel(true);
        }
        if (seconds > 0) {
            photoDelayTask = new PhotoDelayTask();
            if (Build.VERSION.SDK_INT <= 12) {
                photoDelayTask.execute(seconds);
            } else {
                photoDelayTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, seconds);
            }
        }
    }

    protected void startMessageCountdown(int seconds) {
        // Unlike the photo version, this cancels any existing task whatever the new value. A value
        // of 0 therefore stops the countdown without starting another.
        if (messageDelayTask != null) {
            messageDelayTask.cancel(true);
        }
        if (seconds > 0) {
            messageDelayTask = new MessageDelayTask();
            if (Build.VERSION.SDK_INT <= 12) {
                messageDelayTask.execute(seconds);
            } else {
                messageDelayTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, seconds);
            }
        }
    }

    /**
     * Hook for message clicks; it is empty here.
     */
    public void onMsgClick(MsgInfo msg, int type) {
    }

    /**
     * Hook for subclasses; it is empty here.
     */
    public void onChatReady() {
    }

    @Override
    public void onExtraPanelHide() {
    }

    // --- Touch interception ---
    protected CustomRootLayout.TouchInterceptor touchListener = new CustomRootLayout.TouchInterceptor() {
        @Override
        public boolean intercept(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Each down counts as a tap. Auto-scroll stops when the current window reaches
                    // tapCountThreshold, or when both windows exceed tapCountLimit and the current
                    // count is inside the band around the previous one. Example: with
                    // tapRangePercent 20 and a previous count of 10, lower is (int)8.0=8 and upper
                    // (int)12.0=12, so current counts 9 to 11 fall inside.
                    touchDownY = event.getY();
                    touchCounts[1]++;
                    try {
                        int lower = (int) (touchCounts[0] * (1.0d - tapRangePercent * 1.0d / 100.0d));
                        int upper = (int) (touchCounts[0] * (tapRangePercent * 1.0d / 100.0d + 1.0d));
                        if (touchCounts[1] >= tapCountThreshold
                                || touchCounts[0] > tapCountLimit
                                && touchCounts[1] > tapCountLimit
                                && touchCounts[1] > lower
                                && touchCounts[1] < upper) {
                            sAllowAutoScroll = false;
                        }
                        // Once tapWindowMillis has passed, the current count becomes the previous
                        // one and a new window starts at 0.
                        if (System.currentTimeMillis() - lastTouchTime >= tapWindowMillis) {
                            lastTouchTime = System.currentTimeMillis();
                            touchCounts[0] = touchCounts[1];
                            touchCounts[1] = 0;
                        }
                    } catch (NullPointerException e) {
                        // ignore
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // ACTION_UP clears the mention flag, so the up event itself returns false and
                    // later gestures are not claimed.
                    if (hasPendingChange) {
                        hasPendingChange = false;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A drag of more than 60 pixels from the down point turns auto-scroll back on.
                    if (Math.abs(event.getY() - touchDownY) > 60.0F) {
                        sAllowAutoScroll = true;
                    }
                    break;
                default:
                    break;
            }
            // True while a mention insert is pending, which claims the events of the current
            // gesture.
            return hasPendingChange;
        }
    };

    // --- Scroll listeners ---
    protected boolean canLoadMoreTop = true;
    /**
     * canLoadMore flags turn false once a load reports no more pages. The volatile loading flags
     * keep a second load from starting before the first one calls back.
     */
    protected volatile boolean loadingTop = false;
    protected boolean canLoadMoreBottom = true;
    protected volatile boolean loadingBottom = false;

    protected AbsListView.OnScrollListener topScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (chatDataSource == null) {
                return;
            }
            // A page of older messages loads when the first row's top edge is fully visible and no
            // load is running. savedTop is the top of child i+1 for the first non-placeholder
            // message; any failure leaves it 0.
            if (canLoadMoreTop && view != null && view.getCount() > 0 && view.getChildCount() > 0
                    && view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= 0
                    && !loadingTop) {
                loadingTop = true;
                int savedTop = 0;
                try {
                    for (int i = 0; i < chatDataSource.getMessages().size(); i++) {
                        if (!chatDataSource.getMessages().get(i).isPlaceholder()) {
                            savedTop = view.getChildAt(i + 1).getTop();
                            break;
                        }
                    }
                } catch (Exception e) {
                    // ignore
                }
                loadMessages(0, new ChatMessageManager.LoadCallback() {
                    @Override
                    public void onLoadComplete(boolean noMore) {
                        loadingTop = false;
                        if (noMore) {
                            canLoadMoreTop = false;
                            // With nothing left to load, the refresh header views are hidden for
                            // good.
                            messageList.findViewById(R.id.chat_refresh_frame).setVisibility(View.GONE);
                            messageList.findViewById(R.id.chat_refresh_progressbar).setVisibility(View.GONE);
                        }
                    }
                }, savedTop);
            } else if (chatDataSource.getMessages().size() > 0) {
                // Example: with 50 messages and 3 new ones, lastNewIdx is 47. Once the last
                // visible position passes 47, the count drops to 2 and the badge shows "2". Each
                // scroll callback lowers it by at most one, and counts over 99 show "99+".
                int lastNewIdx = chatDataSource.getMessages().size() - chatDataSource.getNewMsgCount() - 1 + 1;
                if (messageList.getLastVisiblePosition() > lastNewIdx) {
                    chatDataSource.setNewMsgCount(chatDataSource.getNewMsgCount() - 1);
                    if (chatDataSource.getNewMsgCount() > 0) {
                        if (chatDataSource.getNewMsgCount() > 99) {
                            newMsgBadge.setText("99+");
                        } else {
                            newMsgBadge.setText("" + chatDataSource.getNewMsgCount());
                        }
                    } else {
                        newMsgBadge.setVisibility(View.GONE);
                    }
                }
                // The badge hides and the count resets when nothing is new or the list is scrolled
                // to its end.
                if (chatDataSource.getNewMsgCount() <= 0 || isLastVisibleBeyond(0, chatDataSource.getMessages().size())) {
                    newMsgBadge.setVisibility(View.GONE);
                    chatDataSource.setNewMsgCount(0);
                }
            }
        }
    };

    protected AbsListView.OnScrollListener bottomScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (chatDataSource == null) {
                return;
            }
            // Same paging for the second list with loadType 1, which also skips system tips when
            // picking the row whose top is saved.
            if (canLoadMoreBottom && view != null && view.getCount() > 0 && view.getChildCount() > 0
                    && view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= 0
                    && !loadingBottom) {
                loadingBottom = true;
                int savedTop = 0;
                try {
                    for (int i = 0; i < chatDataSource.getSecondMessages().size(); i++) {
                        ChatItem msg = chatDataSource.getSecondMessages().get(i);
                        if (!msg.isPlaceholder() && !msg.isSystemTip()) {
                            savedTop = view.getChildAt(i + 1).getTop();
                            break;
                        }
                    }
                } catch (Exception e) {
                    // ignore
                }
                loadMessages(1, new ChatMessageManager.LoadCallback() {
                    @Override
                    public void onLoadComplete(boolean noMore) {
                        loadingBottom = false;
                        if (noMore) {
                            canLoadMoreBottom = false;
                            secondMessageList.findViewById(R.id.chat_refresh_frame).setVisibility(View.GONE);
                            secondMessageList.findViewById(R.id.chat_refresh_progressbar).setVisibility(View.GONE);
                        }
                    }
                }, savedTop);
            } else if (chatDataSource.getSecondMessages().size() > 0) {
                // Same unread-badge arithmetic as the first list, using the second list's size and
                // count.
                int lastNewIdx = chatDataSource.getSecondMessages().size() - chatDataSource.getSecondNewMsgCount() - 1 + 1;
                if (secondMessageList.getLastVisiblePosition() > lastNewIdx) {
                    chatDataSource.setSecondNewMsgCount(chatDataSource.getSecondNewMsgCount() - 1);
                    if (chatDataSource.getSecondNewMsgCount() > 0) {
                        if (chatDataSource.getSecondNewMsgCount() > 99) {
                            secondNewMsgBadge.setText("99+");
                        } else {
                            secondNewMsgBadge.setText("" + chatDataSource.getSecondNewMsgCount());
                        }
                    } else {
                        secondNewMsgBadge.setVisibility(View.GONE);
                    }
                }
                if (chatDataSource.getSecondNewMsgCount() <= 0 || isLastVisibleBeyond(1, chatDataSource.getSecondMessages().size())) {
                    secondNewMsgBadge.setVisibility(View.GONE);
                    chatDataSource.setSecondNewMsgCount(0);
                }
            }
        }
    };

    // --- 带@提及的输入监听 ---
    public class EmojiInputWatcher implements TextWatcher {
        /**
         * State from beforeTextChanged. lastText is the previous text and cursorBefore the
         * change's start char index. emojiCountBefore and cursorEmojiStart are the UTF-8 lengths
         * of the whole text and of the text before the change, both measured with
         * emojiSpansBackup.
         */
        String lastText;
        int cursorBefore;
        int emojiCountBefore;
        int cursorShift;
        int cursorEmojiStart;

        public void reset() {
            // Clears the recorded before-change state; lengthBefore is left as it was.
            lastText = null;
            cursorBefore = 0;
            cursorEmojiStart = 0;
            cursorShift = 0;
            emojiCountBefore = 0;
            emojiCountBefore = 0;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Measured against the backup spans, because the live list may already hold a span
            // added for this very edit.
            lastText = s.toString();
            cursorBefore = start;
            emojiCountBefore = ChatMsgHelper2.getUtf8Length(s, emojiSpansBackup);
            cursorEmojiStart = ChatMsgHelper2.getUtf8Length(s.subSequence(0, start).toString(), emojiSpansBackup);
            lengthBefore = s.length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        int lengthBefore;

        @Override
        public void afterTextChanged(Editable s) {
            if (!clearInputIfOverLimit(lengthBefore, s.length())) {
                return;
            }
            // Rebuilds the previous text with two-char placeholders and turns the mentions into
            // char-based spans, so the change position can be tested against them.
            String diffText = replaceMentionsWithText(lastText, emojiSpansBackup);
            List<EmojiItem2> emojiInserted = extractMentions(diffText, emojiSpansBackup);

            // A growing edit that starts strictly inside a mention is undone. A shrinking edit
            // that starts inside a mention, or at its first char, removes the whole mention. Both
            // paths return early.
            if (s.length() > lastText.length() && hasEmojiAt(cursorBefore, emojiInserted)) {
                return;
            }
            if (s.length() < lastText.length() && removeEmojiAt(cursorBefore, emojiInserted)) {
                return;
            }

            // An accepted edit first takes a new snapshot. An edit before the end then shifts
            // spans by the UTF-8 delta, as emojiTextWatcher does. Example: 3 bytes typed before a
            // span at 10, with cursorEmojiStart 4, move that span to 13.
            emojiSpansBackup = copyEmojiList(emojiSpans);
            if (inputEditText.getSelectionStart() != inputEditText.getText().toString().length()
                    && emojiSpans.size() != 0) {
                cursorShift = ChatMsgHelper2.getUtf8Length(s, emojiSpans) - emojiCountBefore;
                for (int i = 0; i < emojiSpans.size(); i++) {
                    EmojiItem2 span = emojiSpans.get(i);
                    if (span.position > cursorEmojiStart) {
                        span.position += cursorShift;
                    } else if (span.position == cursorEmojiStart) {
                        if (emojiPendingShift) {
                            emojiPendingShift = false;
                        } else {
                            span.position += cursorShift;
                        }
                    }
                }
                emojiPendingShift = false;
                // Any such mid-text edit also resets both tap counters.
                touchCounts[0] = 0;
                touchCounts[1] = 0;
            } else {
                emojiPendingShift = false;
            }
        }

        private boolean hasEmojiAt(int cursorPos, List<EmojiItem2> emojiList) {
            for (EmojiItem2 item : emojiList) {
                // Matches when position < cursorPos <= position + length - 1, meaning strictly
                // inside the mention; a mention at 3 with length 5 matches 4 through 7. The text
                // is restored from the backup, the cursor goes to the end, and this watcher is
                // detached during setText so it does not process its own restore.
                if (item.position >= cursorPos || cursorPos > item.position + item.length - 1) {
                    continue;
                }
                inputEditText.removeTextChangedListener(this);
                String text = replaceMentionsWithText(lastText, emojiSpansBackup);
                CharSequence spanned = buildSpannedText(text, emojiSpansBackup);
                emojiSpans = copyEmojiList(emojiSpansBackup);
                inputEditText.setText(spanned);
                inputEditText.setSelection(spanned.length());
                inputEditText.addTextChangedListener(this);
                return true;
            }
            return false;
        }

        private boolean removeEmojiAt(int cursorPos, List<EmojiItem2> emojiList) {
            for (int i = 0; i < emojiList.size(); i++) {
                EmojiItem2 item = emojiList.get(i);
                // Matches when position <= cursorPos < position + length; a mention at 3 with
                // length 5 matches 3 through 7. The i-th mention maps to the i-th type-5 entry in
                // the backup. That entry is removed and every later entry moves back 2, the
                // placeholder width. The text is then rebuilt and the cursor set to the mention's
                // start. With no matching entry the search goes on, and the method returns false
                // if nothing matches.
                if (item.position <= cursorPos && cursorPos < item.position + item.length) {
                    StringBuilder sb = new StringBuilder(lastText);
                    sb.replace(item.position, item.position + item.length, "");
                    int mentionIdx = 0;
                    int targetIdx = -1;
                    for (int j = 0; j < emojiSpansBackup.size(); j++) {
                        if (emojiSpansBackup.get(j).type == 5) {
                            if (mentionIdx == i) {
                                targetIdx = j;
                                break;
                            }
                            mentionIdx++;
                        }
                    }
                    if (targetIdx != -1) {
                        emojiSpansBackup.remove(targetIdx);
                        for (int k = targetIdx; k < emojiSpansBackup.size(); k++) {
                            emojiSpansBackup.get(k).position -= 2;
                        }
                        emojiSpans = copyEmojiList(emojiSpansBackup);
                        inputEditText.removeTextChangedListener(this);
                        String text = replaceMentionsWithText(sb.toString(), emojiSpansBackup);
                        CharSequence spanned = buildSpannedText(text, emojiSpansBackup);
                        inputEditText.setText(spanned);
                        inputEditText.setSelection(item.position);
                        inputEditText.addTextChangedListener(this);
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
