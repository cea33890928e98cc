/*
 * Keeps the in-memory message lists for one open chat and tells the bound BaseChatFragment when
 * they change. It serves four kinds of chat: game-role chats, a secondary role list, app-level
 * friend chats and official-account chats. Pages come from ChatMsgHelper; sender display fields
 * are copied onto each MsgInfo, and time divider items are added to the main list. Incoming
 * messages are inserted, updated or removed by id, and other people's new messages raise the
 * unread counters. The older-page loads run on the main looper after a 500 ms delay. Notice scans
 * run on a one-thread executor and post their result back to the main thread.
 */
package com.tencent.gamehelper.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.AppFriendShip;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.OfficialAccountsItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.ui.adapter.RecentPicAdapter;
import com.tencent.gamehelper.ui.chat.emoji.EmojiItem2;
import com.tencent.gamehelper.ui.chat.emoji.EmojiParser;
import com.tencent.gamehelper.ui.distance.ChatDistanceActivity;
import com.tencent.gamehelper.utils.CommonUtils;
import com.tencent.gamehelper.utils.LocationHelper;
import com.tencent.gamehelper.view.TGTToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天消息管理器（抽象类）
 * 负责所有聊天消息的管理，包括加载、发送、更新、删除等操作
 * 通过BaseChatFragment通知界面刷新
 * 
 * 子类需要实现抽象方法：
 * - canSendLongMessage(): 是否可以发送超长消息
 */
public abstract class ChatMessageManager {
    
    // 消息回调接口
    public interface LoadCallback {
        /**
         * The load methods pass true when the page came back empty, null or smaller than
         * requested, so the caller can stop asking for older messages.
         */
        void onLoadComplete(boolean isEnd);
    }
    
    // 消息列表
    protected List<ChatItem> messages = new ArrayList<>();
    /**
     * The secondary list is filled only from ChatMsgHelper.listRoleGeneralMsgs and
     * insertSecondaryRoleMessage. It never gets time dividers, and its refreshes pass 1 as the
     * first argument where the main list passes 0.
     */
    protected List<ChatItem> secondaryMessages = new ArrayList<>();
    
    // 消息索引
    protected HashMap<Long, ChatItem> messageIndex = new HashMap<>();
    /**
     * Both maps key ChatItems by f_msgId. containsKey decides between inserting and updating an
     * incoming message, and each map's size is the offset for the next older page. An item added
     * to a list without an index entry, such as a local or divider item, therefore does not shift
     * paging.
     */
    protected HashMap<Long, ChatItem> secondaryMessageIndex = new HashMap<>();
    
    // UI通信接口
    protected BaseChatFragment chatFragment;
    
    // 当前联系人信息
    protected Contact currentContact;
    protected AppContact appContact;
    /**
     * Returned by getPeerAppContact; the app-chat load, insert and location methods take their
     * contacts as arguments instead of reading these fields.
     */
    protected AppContact peerAppContact;
    protected OfficialAccountsItem officialAccount;
    
    // 角色信息（游戏聊天）
    protected Role role;
    /**
     * collectNoticeMessages reads role, roleFriendShip and currentContact from these fields on the
     * executor thread, so notices need setRole, setFriendShip and setContact to have been called
     * first.
     */
    protected RoleFriendShip roleFriendShip;
    
    // 应用聊天信息
    protected AppFriendShip appFriendShip;
    
    // 未读统计起始时间
    protected long firstLoadTime;
    /**
     * The insert methods count a message as unread only when its f_createTime is at or after this
     * value. Both values are compared against f_createTime in the same unit.
     */
    protected long secondaryLoadTime;
    
    // 未读数
    protected int unreadCount;
    /**
     * Only the insert methods raise these counters, one per new message from someone else. They go
     * down only through the two setters.
     */
    protected int secondaryUnreadCount;
    
    // 主线程Handler
    protected Handler mainHandler;
    
    // 执行器
    protected ExecutorService executor;
    
    // 相邻消息之间插入时间条目的最小间隔（秒）
    private static final int TIME_DIFF_INTERVAL = 300;
    
    // 是否停止未读数收集
    protected boolean unreadSuppressed = false;
    /**
     * When true, the matching insert method still adds the message but leaves its unread counter
     * unchanged.
     */
    protected boolean secondaryUnreadSuppressed = false;
    
    /**
     * 构造函数
     */
    public ChatMessageManager(BaseChatFragment chatFragment) {
        // Bound to the main looper so the delayed page loads, posted local messages and notice
        // results all change the lists and call the fragment on the UI thread.
        this.mainHandler = new Handler(Looper.getMainLooper());
        // A single thread means notice scans submitted by collectNoticeMessages run one at a time,
        // in submission order, off the UI thread.
        this.executor = Executors.newFixedThreadPool(1);
        this.chatFragment = chatFragment;
        
        // 将自身绑定到Fragment
        chatFragment.setChatDataSource(this);
    }
    
    /**
     * 在需要显示时间的位置插入时间节点
     * @return 插入的时间节点数量
     */
    protected int insertTimeDividers() {
        // Works in two modes. Below 500 items it rebuilds the whole list and returns how many
        // dividers it added. Example with message times 1000, 1200 and 1600: a divider for 1000
        // goes in front, the 200-second gap gets none, and the 400-second gap gets a divider
        // stamped 1600. The result is [T1000, m1000, m1200, T1600, m1600], and the method returns
        // 2. At 500 or more items it only checks the tail, adds at most one divider and returns 0.
        int insertedCount = 0;
        if (messages.size() < 500) {
            List<ChatItem> tmp = new ArrayList<>();
            int itemCount = messages.size();
            if (itemCount > 0) {
                ChatItem firstChatItem = messages.get(0);
                // 如果当前第一条消息不是时间消息，则在其前面插入一个时间消息
                if (!firstChatItem.isTimeItem() && firstChatItem.getMsgInfo() != null 
                        && !firstChatItem.isTip()) {
                    // The leading divider carries the first message's own time. Tip items and
                    // items without a MsgInfo get no leading divider.
                    ChatItem timeItem = new ChatItem(firstChatItem.getMsgInfo().f_createTime);
                    tmp.add(timeItem);
                    insertedCount++;
                }
                tmp.add(firstChatItem);
                
                // Pairs where either side is already a time item are skipped. Running this again
                // over a list that already has dividers therefore does not double them; it only
                // fills gaps that have no divider yet.
                for (int i = 0; i < itemCount - 1; i++) {
                    ChatItem olderItem = messages.get(i);
                    ChatItem newerItem = messages.get(i + 1);
                    if (!olderItem.isTimeItem() && !newerItem.isTimeItem()
                            && olderItem.getMsgInfo() != null && newerItem.getMsgInfo() != null) {
                        long oldTime = olderItem.getMsgInfo().f_createTime;
                        long newTime = newerItem.getMsgInfo().f_createTime;
                        
                        // 插入时间条目
                        if (newTime - oldTime > TIME_DIFF_INTERVAL || (olderItem.isTip() && !newerItem.isTip())) {
                            // The divider uses the newer time so it labels the block that follows
                            // it.
                            ChatItem item = new ChatItem(newTime);
                            tmp.add(item);
                            insertedCount++;
                        }
                    }
                    // The newer item is always copied, including existing dividers, so nothing
                    // already in the list is dropped.
                    tmp.add(newerItem);
                }
                
                // The same list object is cleared and refilled rather than replaced, so anyone
                // holding the reference from getMessages sees the new contents.
                messages.clear();
                messages.addAll(tmp);
            }
        } else {
            // For 600 items, i runs from 599 down to 590, which covers only the last ten adjacent
            // pairs. The first qualifying pair from the end gets one divider and the scan stops.
            // insertedCount stays 0 on this path.
            for (int i = messages.size() - 1; i > messages.size() - 11; i--) {
                ChatItem newerItem = messages.get(i);
                ChatItem olderItem = messages.get(i - 1);
                if (!newerItem.isTimeItem() && !olderItem.isTimeItem()
                        && newerItem.getMsgInfo() != null && olderItem.getMsgInfo() != null) {
                    long oldTime = olderItem.getMsgInfo().f_createTime;
                    long newTime = newerItem.getMsgInfo().f_createTime;
                    if (newTime - oldTime > TIME_DIFF_INTERVAL || (olderItem.isTip() && !newerItem.isTip())) {
                        // Adding at position i puts the divider directly in front of the newer
                        // item and shifts that item one place later.
                        messages.add(i, new ChatItem(newTime));
                        break;
                    }
                }
            }
        }
        return insertedCount;
    }
    
    /**
     * 获取消息列表
     */
    public List<ChatItem> getMessages() {
        // The field is initialised at declaration, so the fallback empty list is used only if a
        // subclass sets the field to null.
        return messages == null ? new ArrayList<ChatItem>() : messages;
    }
    
    /**
     * 获取次要消息列表
     */
    public List<ChatItem> getSecondMessages() {
        return secondaryMessages == null ? new ArrayList<ChatItem>() : secondaryMessages;
    }
    
    /**
     * 创建发送参数
     */
    public ChatEmojiPayload createSendParams(String text, List<EmojiItem2> emojiList, int chatMsgType) {
        // Maps the caller's chat message code to a payload type: 1 to 0 with text checks, 2 to 2,
        // 3 to 4, 7 to 11, 8 to 8 and 13 to 36. Only code 1 uses text, so the other codes accept
        // null text. Any other code returns a payload with no fields set. The method returns null
        // only after showing a toast for a failed code-1 check.
        ChatEmojiPayload result = new ChatEmojiPayload();
        switch (chatMsgType) {
            case 1:
                // Text must be non-null for code 1 because trim() is called on it. Text made only
                // of whitespace is rejected, but the length check counts the untrimmed text: 101
                // characters fails unless canSendLongMessage allows it.
                if (!TextUtils.isEmpty(text.trim())) {
                    if (!canSendLongMessage() && text.length() > 100) {
                        TGTToast.showToast(AppInitializer.getInstance().getContext(), "发送内容超过100个字符", 0);
                        return null;
                    }
                    // Emojis are sorted only when there are two or more, so they are in position
                    // order inside the text.
                    if (emojiList != null && emojiList.size() > 1) {
                        sortEmojiItems(emojiList);
                    }
                    result.text = text;
                    result.emojis = emojiList;
                    result.type = 0;
                } else {
                    TGTToast.showToast(AppInitializer.getInstance().getContext(), "不能发送空白消息", 0);
                    return null;
                }
                break;
            case 2:
                result.emojis = emojiList;
                result.type = 2;
                break;
            case 3:
                result.emojis = emojiList;
                result.type = 4;
                break;
            case 7:
                result.emojis = emojiList;
                result.type = 11;
                break;
            case 8:
                result.emojis = emojiList;
                result.type = 8;
                break;
            case 13:
                result.emojis = emojiList;
                result.type = 36;
                break;
        }
        return result;
    }
    
    /**
     * 是否可以发送超长消息
     */
    public abstract boolean canSendLongMessage();
    
    /**
     * Sort emojis in the content by position
     */
    public void sortEmojiItems(List<EmojiItem2> emojis) {
        // Positions are boxed and compared in ascending order. Collections.sort is stable, so two
        // emojis with the same position keep their original relative order.
        Collections.sort(emojis, new Comparator<EmojiItem2>() {
            @Override
            public int compare(EmojiItem2 o1, EmojiItem2 o2) {
                Integer size1 = Integer.valueOf(o1.position);
                Integer size2 = Integer.valueOf(o2.position);
                return size1.compareTo(size2);
            }
        });
    }
    
    /**
     * 判断消息是否属于游戏角色聊天
     */
    public boolean isRoleChatMessage(MsgInfo msgInfo, RoleFriendShip roleFriendShip, Contact contact) {
        // Only messages whose f_msgType is 0 qualify. A group message matches when its f_groupId
        // equals the contact's role id. A one-to-one message matches in either direction between
        // the owning role and the contact. msgInfo itself must be non-null, since it is read after
        // the other null checks.
        if (roleFriendShip == null || contact == null) {
            return false;
        }
        if (msgInfo.f_msgType != 0) {
            return false;
        }
        
        // Because && binds tighter than ||, this reads (type is neither 0 nor 4) or (the message
        // has a group id). For example, type 4 with group id 0 takes the one-to-one branch, and
        // type 4 with group id 5 takes the group branch.
        if (roleFriendShip.f_type != 0 && roleFriendShip.f_type != 4 || msgInfo.f_groupId != 0) {
            // 群聊
            if (msgInfo.f_groupId == contact.f_roleId) {
                return true;
            }
        } else {
            // 单聊
            if (msgInfo.f_fromRoleId == roleFriendShip.f_belongToRoleId && msgInfo.f_toRoleId == contact.f_roleId) {
                return true;
            } else if (msgInfo.f_fromRoleId == contact.f_roleId && msgInfo.f_toRoleId == roleFriendShip.f_belongToRoleId) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * 判断消息是否属于应用级别聊天
     */
    public boolean isAppChatMessage(MsgInfo msgInfo, AppFriendShip appFriendShip, AppContact appContact) {
        // Needs f_msgType 1. The role-id fields hold user ids here: the message must run, in
        // either direction, between the friendship's owning user and appContact.
        if (appFriendShip == null || appContact == null) {
            return false;
        }
        if (msgInfo.f_msgType != 1) {
            return false;
        }
        
        if (msgInfo.f_fromRoleId == appFriendShip.f_belongToUserId && msgInfo.f_toRoleId == appContact.f_userId) {
            return true;
        } else if (msgInfo.f_fromRoleId == appContact.f_userId && msgInfo.f_toRoleId == appFriendShip.f_belongToUserId) {
            return true;
        }
        
        return false;
    }
    
    /**
     * 判断消息是否属于公众号聊天
     */
    public boolean isOfficialAccountMessage(MsgInfo msgInfo, OfficialAccountsItem account) {
        // Needs f_msgType 3 and runs between the signed-in user, read from AppContactManager, and
        // the account. Without a signed-in contact this returns false.
        if (account == null) {
            return false;
        }
        if (msgInfo.f_msgType != 3) {
            return false;
        }
        
        AppContact mySelfContact = AppContactManager.getInstance().getMySelfContact();
        if (mySelfContact == null) {
            return false;
        }
        if (msgInfo.f_fromRoleId == mySelfContact.f_userId && msgInfo.f_toRoleId == account.f_accountId) {
            return true;
        } else if (msgInfo.f_toRoleId == mySelfContact.f_userId && msgInfo.f_fromRoleId == account.f_accountId) {
            return true;
        }
        
        return false;
    }
    
    /**
     * 填充角色发送者信息
     */
    public void fillRoleSenderInfo(List<MsgInfo> msgInfos, Role role, RoleFriendShip roleFriendShip, Contact contact) {
        // Writes display fields into each MsgInfo in place, with three cases. The chat owner's own
        // messages get the role's fields, except in chat groups. In one-to-one types 0 and 4, the
        // contact's fields go only on messages with no group id that were sent by the contact. In
        // group types 1, 7 and 8, each sender is looked up on its own. Other friendship types
        // leave other people's messages untouched.
        if (msgInfos == null || msgInfos.size() <= 0 || role == null || roleFriendShip == null || contact == null) {
            return;
        }
        
        for (int i = 0; i < msgInfos.size(); i++) {
            MsgInfo msgInfo = msgInfos.get(i);
            
            if (msgInfo.f_fromRoleId == role.f_roleId) {
                if (!RoleFriendShip.isChatGroup(roleFriendShip)) {
                    msgInfo.f_fromRoleIcon = role.f_roleIcon;
                    msgInfo.f_fromRoleName = role.f_roleName;
                    msgInfo.f_fromRoleJob = role.f_roleJob;
                    msgInfo.f_fromRoleDesc = role.f_roleDesc;
                    msgInfo.f_stringFromRoleLevel = role.f_stringLevel;
                }
            } else {
                if (roleFriendShip.f_type == 0 || roleFriendShip.f_type == 4) {
                    if (msgInfo.f_groupId <= 0 && msgInfo.f_fromRoleId == contact.f_roleId) {
                        // 单聊
                        msgInfo.f_fromRoleIcon = contact.f_roleIcon;
                        msgInfo.f_fromRoleName = contact.f_roleName;
                        msgInfo.f_fromRoleJob = contact.f_roleJob;
                        msgInfo.f_fromRoleDesc = contact.f_roleDesc;
                        msgInfo.f_stringFromRoleLevel = contact.f_stringLevel;
                    }
                } else if (roleFriendShip.f_type == 1 || roleFriendShip.f_type == 7 || roleFriendShip.f_type == 8) {
                    if (msgInfo.f_groupId > 0) {
                        // A sender missing from ContactManager keeps whatever display fields the
                        // message already had.
                        Contact contact1 = ContactManager.getInstance().getContact(msgInfo.f_fromRoleId);
                        if (contact1 != null) {
                            msgInfo.f_fromRoleIcon = contact1.f_roleIcon;
                            msgInfo.f_fromRoleName = contact1.f_roleName;
                            msgInfo.f_fromRoleJob = contact1.f_roleJob;
                            msgInfo.f_fromRoleDesc = contact1.f_roleDesc;
                            msgInfo.f_stringFromRoleLevel = contact1.f_stringLevel;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * 填充应用级别发送者信息
     */
    public void fillAppSenderInfo(List<MsgInfo> msgInfos, AppContact appContact, AppContact peerAppContact) {
        // Null contacts are allowed and their branch is skipped. If both contacts have the same
        // user id, the appContact branch wins. Unlike the role and official fills, this one also
        // copies f_sex.
        if (msgInfos == null || msgInfos.size() <= 0) {
            return;
        }
        
        for (int i = 0; i < msgInfos.size(); i++) {
            MsgInfo msgInfo = msgInfos.get(i);
            if (appContact != null && msgInfo.f_fromRoleId == appContact.f_userId) {
                msgInfo.f_fromRoleIcon = appContact.f_avatar;
                msgInfo.f_fromRoleName = appContact.f_nickname;
                msgInfo.f_sex = appContact.f_sex;
            } else if (peerAppContact != null && msgInfo.f_fromRoleId == peerAppContact.f_userId) {
                msgInfo.f_fromRoleIcon = peerAppContact.f_avatar;
                msgInfo.f_fromRoleName = peerAppContact.f_nickname;
                msgInfo.f_sex = peerAppContact.f_sex;
            }
        }
    }
    
    /**
     * 填充公众号发送者信息
     */
    public void fillOfficialSenderInfo(List<MsgInfo> msgInfos, AppContact appContact, OfficialAccountsItem account) {
        // Messages from anyone other than these two parties are left as they are; this fill copies
        // no sex field.
        if (msgInfos == null || msgInfos.size() <= 0) {
            return;
        }
        
        for (int i = 0; i < msgInfos.size(); i++) {
            MsgInfo msgInfo = msgInfos.get(i);
            if (appContact != null && msgInfo.f_fromRoleId == appContact.f_userId) {
                msgInfo.f_fromRoleIcon = appContact.f_avatar;
                msgInfo.f_fromRoleName = appContact.f_nickname;
            } else if (account != null && msgInfo.f_fromRoleId == account.f_accountId) {
                msgInfo.f_fromRoleIcon = account.f_icon;
                msgInfo.f_fromRoleName = account.f_name;
            }
        }
    }
    
    /**
     * 加载更早的游戏角色消息
     */
    public void loadMoreMessages(final LoadCallback callback, final int loadType, 
            final Role role, final RoleFriendShip roleFriendShip, final Contact contact) {
        // Returns without calling the callback when an argument is null. Otherwise the work runs
        // 500 ms later on the main thread and prepends up to 10 older messages. The helper's list
        // is treated as newest first: with [c, b, a], each is added at index 0, which gives [a, b,
        // c, old...].
        if (role == null || roleFriendShip == null || contact == null) {
            return;
        }
        
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The offset is the number of indexed messages, so messageIndex must hold only
                // messages from this same source for the next page to start in the right place.
                List<MsgInfo> msgInfos = ChatMsgHelper.listRoleChatMsgs(roleFriendShip, 10, messageIndex.size());
                fillRoleSenderInfo(msgInfos, role, roleFriendShip, contact);
                
                if (msgInfos != null && msgInfos.size() > 0) {
                    final int msgCount = msgInfos.size();
                    // A short page marks the end; for example, 7 of 10 gives isEnd true.
                    boolean isEnd = msgCount < 10;
                    
                    // 移除时间戳
                    if (messages.size() > 0 && messages.get(0).isTimeItem()) {
                        messages.remove(0);
                    }
                    
                    for (int i = 0; i < msgInfos.size(); i++) {
                        MsgInfo msgInfo = msgInfos.get(i);
                        ChatItem chatItem = new ChatItem(msgInfo, roleFriendShip.f_belongToRoleId);
                        messages.add(0, chatItem);
                        messageIndex.put(msgInfo.f_msgId, chatItem);
                    }
                    
                    // The whole list is rescanned, but pairs with existing dividers are skipped,
                    // so the count covers only new dividers. For example, 10 messages plus 3
                    // dividers tells the fragment that 13 rows were added at the top. At 500 items
                    // or more the count is 0, so only the messages are reported.
                    int dividerCount = insertTimeDividers();
                    final int actualInsertCount = msgCount + dividerCount;
                    
                    if (chatFragment != null) {
                        // Throughout the manager, the first argument is 0 for changes to messages
                        // and 1 for changes to secondaryMessages.
                        chatFragment.refreshList(0, actualInsertCount, loadType);
                    }
                    
                    if (callback != null) {
                        callback.onLoadComplete(isEnd);
                    }
                } else {
                    // Runs for both a null page and an empty page, and reports the end through the
                    // callback.
                    TGTToast.showToast(AppInitializer.getInstance().getContext(), "没有更多的消息", 0);
                    if (callback != null) {
                        callback.onLoadComplete(true);
                    }
                }
            }
        }, 500);
    }
    
    /**
     * 加载更早的游戏角色消息
     */
    public void loadOlderRoleMessagesByTime(final LoadCallback callback, final int loadType, 
            final Role role, final RoleFriendShip roleFriendShip, final Contact contact) {
        if (role == null || roleFriendShip == null || contact == null) {
            return;
        }
        
        // Apart from the source named in the inline comment, the steps match loadMoreMessages,
        // including the divider handling and refresh count.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Same paging as loadMoreMessages but reads through listRoleMsgs, the source
                // reloadRoleMessages uses. Both share messageIndex as the offset.
                List<MsgInfo> msgInfos = ChatMsgHelper.listRoleMsgs(roleFriendShip, 10, messageIndex.size());
                fillRoleSenderInfo(msgInfos, role, roleFriendShip, contact);
                
                if (msgInfos != null && msgInfos.size() > 0) {
                    final int msgCount = msgInfos.size();
                    boolean isEnd = msgCount < 10;
                    
                    if (messages.size() > 0 && messages.get(0).isTimeItem()) {
                        messages.remove(0);
                    }
                    
                    for (int i = 0; i < msgInfos.size(); i++) {
                        MsgInfo msgInfo = msgInfos.get(i);
                        ChatItem chatItem = new ChatItem(msgInfo, roleFriendShip.f_belongToRoleId);
                        messages.add(0, chatItem);
                        messageIndex.put(msgInfo.f_msgId, chatItem);
                    }
                    
                    int dividerCount = insertTimeDividers();
                    final int actualInsertCount = msgCount + dividerCount;
                    
                    if (chatFragment != null) {
                        chatFragment.refreshList(0, actualInsertCount, loadType);
                    }
                    
                    if (callback != null) {
                        callback.onLoadComplete(isEnd);
                    }
                } else {
                    TGTToast.showToast(AppInitializer.getInstance().getContext(), "没有更多的消息", 0);
                    if (callback != null) {
                        callback.onLoadComplete(true);
                    }
                }
            }
        }, 500);
    }
    
    /**
     * 加载更早的次要消息
     */
    public void loadOlderSecondaryMessages(final LoadCallback callback, final int loadType, 
            final Role role, final RoleFriendShip roleFriendShip, final Contact contact) {
        if (role == null || roleFriendShip == null || contact == null) {
            return;
        }
        
        // Secondary items use the three-argument ChatItem constructor and get no time dividers.
        // The refresh count is therefore exactly the number of messages loaded.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<MsgInfo> msgInfos = ChatMsgHelper.listRoleGeneralMsgs(roleFriendShip, 10, 
                        secondaryMessageIndex.size());
                fillRoleSenderInfo(msgInfos, role, roleFriendShip, contact);
                
                if (msgInfos != null && msgInfos.size() > 0) {
                    final int msgCount = msgInfos.size();
                    boolean isEnd = msgCount < 10;
                    
                    for (int i = 0; i < msgInfos.size(); i++) {
                        MsgInfo msgInfo = msgInfos.get(i);
                        ChatItem chatItem = new ChatItem(0, msgInfo, roleFriendShip.f_belongToRoleId);
                        secondaryMessages.add(0, chatItem);
                        secondaryMessageIndex.put(msgInfo.f_msgId, chatItem);
                    }
                    
                    if (chatFragment != null) {
                        chatFragment.refreshList(1, msgCount, loadType);
                    }
                    
                    if (callback != null) {
                        callback.onLoadComplete(isEnd);
                    }
                } else {
                    TGTToast.showToast(AppInitializer.getInstance().getContext(), "没有更多的消息", 0);
                    if (callback != null) {
                        callback.onLoadComplete(true);
                    }
                }
            }
        }, 500);
    }
    
    /**
     * 加载更早的应用级别消息
     */
    public void loadOlderAppMessages(final LoadCallback callback, final int loadType, 
            final AppContact appContact, final AppFriendShip appFriendShip, final AppContact peerAppContact) {
        if (appContact == null || appFriendShip == null || peerAppContact == null) {
            return;
        }
        
        // Same paging as the role loads, but the owner id given to each ChatItem is the
        // friendship's user id rather than a role id.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<MsgInfo> msgInfos = ChatMsgHelper.listFriendChatMsgs(appFriendShip, 10, messageIndex.size());
                fillAppSenderInfo(msgInfos, appContact, peerAppContact);
                
                if (msgInfos != null && msgInfos.size() > 0) {
                    final int msgCount = msgInfos.size();
                    boolean isEnd = msgCount < 10;
                    
                    if (messages.size() > 0 && messages.get(0).isTimeItem()) {
                        messages.remove(0);
                    }
                    
                    for (int i = 0; i < msgInfos.size(); i++) {
                        MsgInfo msgInfo = msgInfos.get(i);
                        ChatItem chatItem = new ChatItem(msgInfo, appFriendShip.f_belongToUserId);
                        messages.add(0, chatItem);
                        messageIndex.put(msgInfo.f_msgId, chatItem);
                    }
                    
                    int dividerCount = insertTimeDividers();
                    final int actualInsertCount = msgCount + dividerCount;
                    
                    if (chatFragment != null) {
                        chatFragment.refreshList(0, actualInsertCount, loadType);
                    }
                    
                    if (callback != null) {
                        callback.onLoadComplete(isEnd);
                    }
                } else {
                    TGTToast.showToast(AppInitializer.getInstance().getContext(), "没有更多的消息", 0);
                    if (callback != null) {
                        callback.onLoadComplete(true);
                    }
                }
            }
        }, 500);
    }
    
    /**
     * 加载更早的公众号消息
     */
    public void loadOlderOfficialMessages(final LoadCallback callback, final int loadType, 
            final AppContact appContact, final OfficialAccountsItem account) {
        if (appContact == null || account == null) {
            return;
        }
        
        // The signed-in user's id from appContact is the owner id given to each official ChatItem.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<MsgInfo> msgInfos = ChatMsgHelper.listOfficialMsgs(account, 10, messageIndex.size());
                fillOfficialSenderInfo(msgInfos, appContact, account);
                
                if (msgInfos != null && msgInfos.size() > 0) {
                    final int msgCount = msgInfos.size();
                    boolean isEnd = msgCount < 10;
                    
                    if (messages.size() > 0 && messages.get(0).isTimeItem()) {
                        messages.remove(0);
                    }
                    
                    for (int i = 0; i < msgInfos.size(); i++) {
                        MsgInfo msgInfo = msgInfos.get(i);
                        ChatItem chatItem = new ChatItem(msgInfo, appContact.f_userId);
                        messages.add(0, chatItem);
                        messageIndex.put(msgInfo.f_msgId, chatItem);
                    }
                    
                    int dividerCount = insertTimeDividers();
                    final int actualInsertCount = msgCount + dividerCount;
                    
                    if (chatFragment != null) {
                        chatFragment.refreshList(0, actualInsertCount, loadType);
                    }
                    
                    if (callback != null) {
                        callback.onLoadComplete(isEnd);
                    }
                } else {
                    TGTToast.showToast(AppInitializer.getInstance().getContext(), "没有更多的消息", 0);
                    if (callback != null) {
                        callback.onLoadComplete(true);
                    }
                }
            }
        }, 500);
    }
    
    /**
     * 添加本地消息（系统消息）
     */
    public void addLocalMessage(String name, String content, long roleId) {
        // Runs on the calling thread and appends straight away, unlike postLocalMessage. The item
        // is not put in messageIndex, so it does not count toward paging offsets and removeMessage
        // cannot find it.
        MsgInfo msgInfo = new MsgInfo();
        msgInfo.f_content = content;
        msgInfo.f_type = 15;
        msgInfo.f_fromRoleName = name;
        // Time in seconds is the stored long_time_stamp offset plus the device clock in
        // milliseconds, divided by 1000. For example, an offset of 1500 ms and a clock of 10000 ms
        // gives 11.
        msgInfo.f_createTime = (AppPrefs.getInstance().getLong("long_time_stamp") + System.currentTimeMillis()) / 1000;
        
        ChatItem chatItem = new ChatItem(msgInfo, roleId);
        messages.add(chatItem);
        
        if (chatFragment != null) {
            // -1 is passed as the count for a single appended local item; the load methods pass a
            // row count or last index here.
            chatFragment.refreshList(0, -1, 0);
        }
    }
    
    /**
     * 添加本地文本消息（不带表情）
     */
    public void addLocalTextMessage(String content, long roleId) {
        // Passing null for emojiLinks gives a plain text local item through the posted path.
        postLocalMessage(content, null, roleId);
    }
    
    /**
     * 发布本地消息
     */
    public void postLocalMessage(final String text, final String emojiLinks, final long roleId) {
        // Posting means the item is appended after whatever is already queued on the main thread.
        // Called from loadMessages on the main thread, it lands after that method's refresh and
        // callback have run.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MsgInfo msgInfo = new MsgInfo();
                msgInfo.f_content = text;
                msgInfo.f_emojiLinks = emojiLinks;
                msgInfo.f_type = 6;
                msgInfo.f_createTime = (AppPrefs.getInstance().getLong("long_time_stamp") + System.currentTimeMillis()) / 1000;
                ChatItem chatItem = new ChatItem(msgInfo, roleId);
                messages.add(chatItem);
                
                if (chatFragment != null) {
                    chatFragment.refreshList(0, -1, 0);
                }
            }
        });
    }
    
    /**
     * 初始化游戏角色消息
     */
    public void loadMessages(LoadCallback callback, Role role, RoleFriendShip roleFriendShip, 
            Contact contact, int limit) {
        // Loads the first page synchronously on the caller's thread, at offset 0 and with the
        // caller's limit. Both the list and the index are cleared first, so later older-page loads
        // count from this page. Returns without calling the callback when an argument is null.
        if (role == null || roleFriendShip == null || contact == null) {
            return;
        }
        
        List<MsgInfo> msgInfos = ChatMsgHelper.listRoleChatMsgs(roleFriendShip, limit, 0);
        fillRoleSenderInfo(msgInfos, role, roleFriendShip, contact);
        
        boolean isEnd = false;
        if (msgInfos == null || msgInfos.size() < limit) {
            isEnd = true;
        }
        
        messages.clear();
        messageIndex.clear();
        // A null page starts the loop at -1, so the body is skipped. Iterating from the last
        // element turns the helper's newest-first order into oldest-first.
        for (int i = (msgInfos == null ? 0 : msgInfos.size()) - 1; i >= 0; i--) {
            MsgInfo msgInfo = msgInfos.get(i);
            ChatItem chatItem = new ChatItem(msgInfo, roleFriendShip.f_belongToRoleId);
            messages.add(chatItem);
            messageIndex.put(msgInfo.f_msgId, chatItem);
        }
        
        insertTimeDividers();
        
        if (chatFragment != null) {
            // The second argument is the last index after dividers. For example, 5 messages with 2
            // dividers gives 6, and an empty list gives -1.
            chatFragment.refreshList(0, messages.size() - 1, 0);
        }
        
        // Only one-to-one types 0 and 4 get the greeting. It is posted, so it appears after this
        // refresh and is not indexed.
        if (messages.size() == 0 && (roleFriendShip.f_type == 0 || roleFriendShip.f_type == 4)) {
            addLocalTextMessage("现在可以开始聊天了。", roleFriendShip.f_belongToRoleId);
        }
        
        if (callback != null) {
            callback.onLoadComplete(isEnd);
        }
    }
    
    /**
     * 重新加载游戏角色消息
     */
    public void reloadRoleMessages(LoadCallback callback, Role role, RoleFriendShip roleFriendShip, 
            Contact contact, int limit) {
        if (role == null || roleFriendShip == null || contact == null) {
            return;
        }
        
        // Same steps as loadMessages but reads through listRoleMsgs. messages is emptied and
        // refilled, and entries go into messageIndex keyed by id, replacing any entry with the
        // same id.
        List<MsgInfo> msgInfos = ChatMsgHelper.listRoleMsgs(roleFriendShip, limit, 0);
        fillRoleSenderInfo(msgInfos, role, roleFriendShip, contact);
        
        boolean isEnd = false;
        if (msgInfos == null || msgInfos.size() < limit) {
            isEnd = true;
        }
        
        messages.clear();
        for (int i = msgInfos.size() - 1; i >= 0; i--) {
            MsgInfo msgInfo = msgInfos.get(i);
            ChatItem chatItem = new ChatItem(msgInfo, roleFriendShip.f_belongToRoleId);
            messages.add(chatItem);
            messageIndex.put(msgInfo.f_msgId, chatItem);
        }
        
        insertTimeDividers();
        
        if (chatFragment != null) {
            chatFragment.refreshList(0, messages.size() - 1, 0);
        }
        
        if (messages.size() == 0 && (roleFriendShip.f_type == 0 || roleFriendShip.f_type == 4)) {
            addLocalTextMessage("现在可以开始聊天了。", roleFriendShip.f_belongToRoleId);
        }
        
        if (callback != null) {
            callback.onLoadComplete(isEnd);
        }
    }
    
    /**
     * 重新加载次要消息
     */
    public void reloadSecondaryMessages(LoadCallback callback, Role role, RoleFriendShip roleFriendShip, 
            Contact contact, int limit) {
        if (role == null || roleFriendShip == null || contact == null) {
            return;
        }
        
        // Resets the secondary list and its index from listRoleGeneralMsgs at offset 0. No
        // dividers are added, and the refresh uses list 1.
        List<MsgInfo> msgInfos = ChatMsgHelper.listRoleGeneralMsgs(roleFriendShip, limit, 0);
        fillRoleSenderInfo(msgInfos, role, roleFriendShip, contact);
        
        boolean isEnd = false;
        if (msgInfos == null || msgInfos.size() < limit) {
            isEnd = true;
        }
        
        secondaryMessages.clear();
        secondaryMessageIndex.clear();
        for (int i = (msgInfos == null ? 0 : msgInfos.size()) - 1; i >= 0; i--) {
            MsgInfo msgInfo = msgInfos.get(i);
            ChatItem chatItem = new ChatItem(0, msgInfo, roleFriendShip.f_belongToRoleId);
            secondaryMessages.add(chatItem);
            secondaryMessageIndex.put(msgInfo.f_msgId, chatItem);
        }
        
        if (chatFragment != null) {
            chatFragment.refreshList(1, secondaryMessages.size() - 1, 0);
        }
        
        if (callback != null) {
            callback.onLoadComplete(isEnd);
        }
    }
    
    /**
     * 重新加载应用级别消息
     */
    public void reloadAppMessages(LoadCallback callback, AppContact appContact, 
            AppFriendShip appFriendShip, AppContact peerAppContact) {
        if (appContact == null || appFriendShip == null || peerAppContact == null) {
            return;
        }
        
        // The page size is fixed at 10 here rather than taken from a limit parameter. isEnd is
        // decided against the same 10.
        List<MsgInfo> msgInfos = ChatMsgHelper.listFriendChatMsgs(appFriendShip, 10, 0);
        fillAppSenderInfo(msgInfos, appContact, peerAppContact);
        
        boolean isEnd = false;
        if (msgInfos == null || msgInfos.size() < 10) {
            isEnd = true;
        }
        
        messages.clear();
        for (int i = msgInfos.size() - 1; i >= 0; i--) {
            MsgInfo msgInfo = msgInfos.get(i);
            ChatItem chatItem = new ChatItem(msgInfo, appFriendShip.f_belongToUserId);
            messages.add(chatItem);
            messageIndex.put(msgInfo.f_msgId, chatItem);
        }
        
        insertTimeDividers();
        
        if (chatFragment != null) {
            chatFragment.refreshList(0, messages.size() - 1, 0);
        }
        
        // The greeting condition uses the app friendship's types 0 and 1, not the role types 0 and
        // 4.
        if (messages.size() == 0 && (appFriendShip.f_type == 0 || appFriendShip.f_type == 1)) {
            addLocalTextMessage("现在可以开始聊天了。", appFriendShip.f_belongToUserId);
        }
        
        if (callback != null) {
            callback.onLoadComplete(isEnd);
        }
    }
    
    /**
     * 重新加载公众号消息
     */
    public void reloadOfficialMessages(LoadCallback callback, AppContact appContact, 
            OfficialAccountsItem account) {
        if (appContact == null || account == null) {
            return;
        }
        
        // When the helper returns an empty list, a welcome message is built from the account and
        // shown in its place. It uses account.f_welcome when that is non-empty, otherwise the
        // fixed greeting followed by the account name. A single welcome item also sets isEnd,
        // since 1 is less than 10. A null result skips the welcome entirely.
        List<MsgInfo> msgInfos = ChatMsgHelper.listOfficialMsgs(account, 10, 0);
        if (msgInfos != null && msgInfos.size() <= 0) {
            MsgInfo msgInfo = new MsgInfo();
            msgInfo.f_type = 0;
            msgInfo.f_status = 0;
            msgInfo.f_createTime = (AppPrefs.getInstance().getLong("long_time_stamp") + System.currentTimeMillis()) / 1000;
            msgInfo.f_from = 2;
            // TextUtils.isEmpty treats both null and an empty string as missing.
            msgInfo.f_content = TextUtils.isEmpty(account.f_welcome) ? 
                    "欢迎进入" + account.f_name : account.f_welcome;
            msgInfo.f_fromRoleId = account.f_accountId;
            msgInfo.f_toRoleId = appContact.f_userId;
            msgInfo.f_fromRoleIcon = account.f_icon;
            msgInfo.f_fromRoleName = account.f_name;
            msgInfo.f_toRoleIcon = appContact.f_avatar;
            msgInfo.f_msgType = 3;
            msgInfos.add(msgInfo);
        }
        fillOfficialSenderInfo(msgInfos, appContact, account);
        
        boolean isEnd = false;
        if (msgInfos == null || msgInfos.size() < 10) {
            isEnd = true;
        }
        
        messages.clear();
        for (int i = (msgInfos == null ? 0 : msgInfos.size()) - 1; i >= 0; i--) {
            MsgInfo msgInfo = msgInfos.get(i);
            ChatItem chatItem = new ChatItem(msgInfo, appContact.f_userId);
            messages.add(chatItem);
            messageIndex.put(msgInfo.f_msgId, chatItem);
        }
        
        insertTimeDividers();
        
        if (chatFragment != null) {
            chatFragment.refreshList(0, messages.size() - 1, 0);
        }
        
        if (callback != null) {
            callback.onLoadComplete(isEnd);
        }
    }
    
    /**
     * 获取未读数
     */
    public int getNewMsgCount() {
        // Reports the counter as-is; nothing here resets it when the list is reloaded.
        return unreadCount;
    }
    
    /**
     * 获取次要未读数
     */
    public int getSecondNewMsgCount() {
        return secondaryUnreadCount;
    }
    
    /**
     * 设置未读数
     */
    public void setNewMsgCount(int count) {
        unreadCount = count;
    }
    
    /**
     * 设置次要未读数
     */
    public void setSecondNewMsgCount(int count) {
        secondaryUnreadCount = count;
    }
    
    /**
     * 插入游戏角色消息
     */
    public boolean insertRoleMessage(MsgInfo msgInfo, Role role, RoleFriendShip roleFriendShip, Contact contact) {
        // Returns true when the message belongs to this chat, whether it was inserted or updated,
        // and false so the caller can try another handler. Items without a MsgInfo are skipped in
        // the scan. No divider is added and the fragment is not refreshed here, so callers must
        // refresh.
        if (role == null || roleFriendShip == null || contact == null) {
            return false;
        }
        
        boolean handled = isRoleChatMessage(msgInfo, roleFriendShip, contact);
        if (!handled) {
            return false;
        }
        
        if (!messageIndex.containsKey(msgInfo.f_msgId)) {
            int index = -1;
            // The scan from the end finds the last item not newer than the incoming one, and the
            // new item goes right after it. With times [100, 200, 300] and an incoming 250, index
            // is 1 and the item goes in at 2. A tie goes after the existing message, and a message
            // older than everything goes to position 0.
            for (int i = messages.size() - 1; i >= 0; i--) {
                MsgInfo info = messages.get(i).msgInfo;
                if (info != null && info.f_createTime <= msgInfo.f_createTime) {
                    index = i;
                    break;
                }
            }
            
            ChatItem chatItem = new ChatItem(msgInfo, roleFriendShip.f_belongToRoleId);
            // 他人发来的新消息计入未读
            if (msgInfo.f_createTime >= firstLoadTime && msgInfo.f_fromRoleId != role.f_roleId && !unreadSuppressed) {
                unreadCount++;
            }
            messages.add(index + 1, chatItem);
            messageIndex.put(msgInfo.f_msgId, chatItem);
        } else {
            // An already indexed message is refreshed in place, which keeps its list position and
            // leaves the unread count alone.
            messageIndex.get(msgInfo.f_msgId).update(msgInfo, roleFriendShip.f_belongToRoleId);
        }
        
        return true;
    }
    
    /**
     * 插入次要角色消息
     */
    public boolean insertSecondaryRoleMessage(MsgInfo msgInfo, Role role, RoleFriendShip roleFriendShip, Contact contact) {
        // Mirrors insertRoleMessage on the secondary list, using secondaryLoadTime and the
        // secondary counter and suppression flag.
        if (role == null || roleFriendShip == null || contact == null) {
            return false;
        }
        
        boolean handled = isRoleChatMessage(msgInfo, roleFriendShip, contact);
        if (!handled) {
            return false;
        }
        
        if (!secondaryMessageIndex.containsKey(msgInfo.f_msgId)) {
            int index = -1;
            for (int i = secondaryMessages.size() - 1; i >= 0; i--) {
                MsgInfo info = secondaryMessages.get(i).msgInfo;
                if (info != null && info.f_createTime <= msgInfo.f_createTime) {
                    index = i;
                    break;
                }
            }
            
            ChatItem chatItem = new ChatItem(0, msgInfo, roleFriendShip.f_belongToRoleId);
            // 他人发来的新消息计入未读
            if (msgInfo.f_createTime >= secondaryLoadTime && msgInfo.f_fromRoleId != role.f_roleId && !secondaryUnreadSuppressed) {
                secondaryUnreadCount++;
            }
            secondaryMessages.add(index + 1, chatItem);
            secondaryMessageIndex.put(msgInfo.f_msgId, chatItem);
        } else {
            secondaryMessageIndex.get(msgInfo.f_msgId).update(msgInfo, roleFriendShip.f_belongToRoleId);
        }
        
        return true;
    }
    
    /**
     * 插入应用级别消息
     */
    public boolean insertAppMessage(MsgInfo msgInfo, AppContact appContact, AppFriendShip appFriendShip, AppContact peerAppContact) {
        if (appContact == null || appFriendShip == null || peerAppContact == null) {
            return false;
        }
        
        // peerAppContact is passed as the contact to match, so membership is between the owning
        // user and the peer. appContact is used only to leave the user's own messages out of the
        // unread count.
        boolean handled = isAppChatMessage(msgInfo, appFriendShip, peerAppContact);
        if (!handled) {
            return false;
        }
        
        if (!messageIndex.containsKey(msgInfo.f_msgId)) {
            int index = -1;
            for (int i = messages.size() - 1; i >= 0; i--) {
                MsgInfo info = messages.get(i).msgInfo;
                if (info != null && info.f_createTime <= msgInfo.f_createTime) {
                    index = i;
                    break;
                }
            }
            
            ChatItem chatItem = new ChatItem(msgInfo, appFriendShip.f_belongToUserId);
            if (msgInfo.f_createTime >= firstLoadTime && appContact != null && msgInfo.f_fromRoleId != appContact.f_userId && !unreadSuppressed) {
                unreadCount++;
            }
            messages.add(index + 1, chatItem);
            messageIndex.put(msgInfo.f_msgId, chatItem);
        } else {
            messageIndex.get(msgInfo.f_msgId).update(msgInfo, appFriendShip.f_belongToUserId);
        }
        
        return true;
    }
    
    /**
     * 插入公众号消息
     */
    public boolean insertOfficialMessage(MsgInfo msgInfo, AppContact appContact, OfficialAccountsItem account) {
        if (appContact == null || account == null) {
            return false;
        }
        
        // Membership is checked against the signed-in contact from AppContactManager. The
        // appContact argument gives the owner id and the unread exclusion.
        boolean handled = isOfficialAccountMessage(msgInfo, account);
        if (!handled) {
            return false;
        }
        
        if (!messageIndex.containsKey(msgInfo.f_msgId)) {
            int index = -1;
            for (int i = messages.size() - 1; i >= 0; i--) {
                MsgInfo info = messages.get(i).msgInfo;
                if (info != null && info.f_createTime <= msgInfo.f_createTime) {
                    index = i;
                    break;
                }
            }
            
            ChatItem chatItem = new ChatItem(msgInfo, appContact.f_userId);
            if (msgInfo.f_createTime >= firstLoadTime && appContact != null && msgInfo.f_fromRoleId != appContact.f_userId && !unreadSuppressed) {
                unreadCount++;
            }
            messages.add(index + 1, chatItem);
            messageIndex.put(msgInfo.f_msgId, chatItem);
        } else {
            messageIndex.get(msgInfo.f_msgId).update(msgInfo, appContact.f_userId);
        }
        
        return true;
    }
    
    /**
     * 更新游戏角色消息
     */
    public boolean updateRoleMessage(MsgInfo msgInfo, RoleFriendShip roleFriendShip, Contact contact) {
        // Changes only items already in the index and never inserts. It still returns true when
        // the message belongs to the chat but is not loaded, and it does not refresh the fragment.
        if (roleFriendShip == null || contact == null) {
            return false;
        }
        
        boolean handled = isRoleChatMessage(msgInfo, roleFriendShip, contact);
        if (!handled) {
            return false;
        }
        
        if (messageIndex.containsKey(msgInfo.f_msgId)) {
            ChatItem chatItem = messageIndex.get(msgInfo.f_msgId);
            chatItem.update(msgInfo, roleFriendShip.f_belongToRoleId);
        }
        
        return true;
    }
    
    /**
     * 更新次要角色消息
     */
    public boolean updateSecondaryRoleMessage(MsgInfo msgInfo, RoleFriendShip roleFriendShip, Contact contact) {
        if (roleFriendShip == null || contact == null) {
            return false;
        }
        
        boolean handled = isRoleChatMessage(msgInfo, roleFriendShip, contact);
        if (!handled) {
            return false;
        }
        
        if (secondaryMessageIndex.containsKey(msgInfo.f_msgId)) {
            ChatItem chatItem = secondaryMessageIndex.get(msgInfo.f_msgId);
            chatItem.update(msgInfo, roleFriendShip.f_belongToRoleId);
        }
        
        return true;
    }
    
    /**
     * 更新应用级别消息
     */
    public boolean updateAppMessage(MsgInfo msgInfo, AppFriendShip appFriendShip, AppContact appContact) {
        if (appFriendShip == null || appContact == null) {
            return false;
        }
        
        boolean handled = isAppChatMessage(msgInfo, appFriendShip, appContact);
        if (!handled) {
            return false;
        }
        
        if (messageIndex.containsKey(msgInfo.f_msgId)) {
            ChatItem chatItem = messageIndex.get(msgInfo.f_msgId);
            chatItem.update(msgInfo, appFriendShip.f_belongToUserId);
        }
        
        return true;
    }
    
    /**
     * 更新公众号消息
     */
    public boolean updateOfficialMessage(MsgInfo msgInfo, OfficialAccountsItem account) {
        if (account == null) {
            return false;
        }
        
        boolean handled = isOfficialAccountMessage(msgInfo, account);
        if (!handled) {
            return false;
        }
        
        // The owner id comes from the signed-in contact rather than a parameter. A missing contact
        // makes the method return false even though the message matched.
        AppContact appContact = AppContactManager.getInstance().getMySelfContact();
        if (appContact == null) {
            return false;
        }
        
        if (messageIndex.containsKey(msgInfo.f_msgId)) {
            ChatItem chatItem = messageIndex.get(msgInfo.f_msgId);
            chatItem.update(msgInfo, appContact.f_userId);
        }
        
        return true;
    }
    
    /**
     * 删除消息
     */
    public boolean removeMessage(MsgInfo msgInfo) {
        // Returns true whenever the id was indexed, even if no list item matched it. The fragment
        // is not refreshed here, so callers must do that.
        if (msgInfo == null || !messageIndex.containsKey(msgInfo.f_msgId)) {
            return false;
        }
        
        int index = -1;
        for (int i = messages.size() - 1; i >= 0; i--) {
            MsgInfo info = messages.get(i).msgInfo;
            if (info != null && info.f_msgId == msgInfo.f_msgId) {
                index = i;
                break;
            }
        }
        
        if (index >= 0) {
            messages.remove(index);
            messageIndex.remove(msgInfo.f_msgId);
        }
        
        // Remove redundant time entries
        int timeItemIndex = -1;
        // Removes the earlier item of the last adjacent pair of type-1 items, then a trailing
        // type-1 item. For [T, a, T, b], removing b leaves [T, a, T] and then [T, a]. Removing a
        // instead leaves [T, T, b] and then [T, b]. Only one such pair is removed per call.
        for (int i = messages.size() - 1; i >= 1; i--) {
            ChatItem item = messages.get(i);
            ChatItem preItem = messages.get(i - 1);
            if (item.type == 1 && preItem.type == 1) {
                timeItemIndex = i - 1;
                break;
            }
        }
        if (timeItemIndex >= 0) {
            messages.remove(timeItemIndex);
        }
        
        if (messages.size() > 0 && messages.get(messages.size() - 1).type == 1) {
            messages.remove(messages.size() - 1);
        }
        
        return true;
    }
    
    /**
     * 删除次要消息
     */
    public boolean removeSecondaryMessage(MsgInfo msgInfo) {
        // Same removal and type-1 cleanup as removeMessage, applied to the secondary list and its
        // index.
        if (msgInfo == null || !secondaryMessageIndex.containsKey(msgInfo.f_msgId)) {
            return false;
        }
        
        int index = -1;
        for (int i = secondaryMessages.size() - 1; i >= 0; i--) {
            MsgInfo info = secondaryMessages.get(i).msgInfo;
            if (info != null && info.f_msgId == msgInfo.f_msgId) {
                index = i;
                break;
            }
        }
        
        if (index >= 0) {
            secondaryMessages.remove(index);
            secondaryMessageIndex.remove(msgInfo.f_msgId);
        }
        
        // Remove redundant time entries
        int timeItemIndex = -1;
        for (int i = secondaryMessages.size() - 1; i >= 1; i--) {
            ChatItem item = secondaryMessages.get(i);
            ChatItem preItem = secondaryMessages.get(i - 1);
            if (item.type == 1 && preItem.type == 1) {
                timeItemIndex = i - 1;
                break;
            }
        }
        if (timeItemIndex >= 0) {
            secondaryMessages.remove(timeItemIndex);
        }
        
        if (secondaryMessages.size() > 0 && secondaryMessages.get(secondaryMessages.size() - 1).type == 1) {
            secondaryMessages.remove(secondaryMessages.size() - 1);
        }
        
        return true;
    }
    
    /**
     * 发送消息
     */
    public void sendMessage(ChatEmojiPayload param, Role role, RoleFriendShip roleFriendShip, Contact contact) {
        if (role == null || roleFriendShip == null || contact == null) {
            return;
        }
        
        // Only hands the payload to the helper; nothing is added to the local lists here.
        ChatMsgHelper.sendRoleChatMsg(param, contact, roleFriendShip, role);
    }
    
    /**
     * 发送文本消息
     */
    public void sendTextMessage(String text, String emojiLinks, Role role, RoleFriendShip roleFriendShip, Contact contact) {
        if (role == null || roleFriendShip == null || contact == null) {
            return;
        }
        
        // No ChatEmojiPayload is built on this path, so the blank-text and 100-character checks in
        // createSendParams do not apply.
        ChatMsgHelper.sendMoneyMsg(contact, role, roleFriendShip, text, emojiLinks, false, "", null);
    }
    
    /**
     * 请求位置
     */
    private void requestLocation(BaseActivity activity, LocationHelper.LocationCallback callback) {
        if (activity == null) return;
        // A new LocationHelper is created for each request, and the callback receives the result.
        LocationHelper locationHelper = new LocationHelper(activity);
        locationHelper.requestLocation(callback);
    }
    
    /**
     * 发送游戏角色位置
     */
    public void showDistance(final BaseActivity activity, final Role role, final RoleFriendShip roleFriendShip, 
            final Contact contact, final boolean isGroupChat) {
        // Both location methods use the same flow. Confirming the ChatDistanceActivity prompt in a
        // one-to-one chat first looks for the latest stored message. If that message is under
        // 86400 seconds, one day, old, ChatDistanceActivity is opened with it instead. Otherwise
        // the device location is fetched and sent as a code-8 payload. Cancelling sends nothing.
        if (activity == null || role == null || roleFriendShip == null || contact == null) {
            return;
        }
        
        ChatDistanceActivity.prepare(activity, new ChatDistanceActivity.DistanceSelectListener() {
            @Override
            public void onConfirm() {
                if (!isGroupChat) {
                    MsgInfo msgInfo = ChatMsgHelper.findLatestRoleMsg(roleFriendShip);
                    if (msgInfo != null) {
                        // Despite its name, oldTime is the current device time in seconds, taken
                        // without the long_time_stamp offset used for local messages.
                        long oldTime = System.currentTimeMillis() / 1000;
                        long newTime = msgInfo.f_createTime;
                        if (oldTime - newTime < 86400) {
                            ChatDistanceActivity.start(activity, msgInfo, roleFriendShip);
                            return;
                        }
                    }
                }
                
                activity.showProgress("正在获取位置...");
                requestLocation(activity, new LocationHelper.LocationCallback() {
                    @Override
                    public void onLocationSuccess(double latitude, double longitude) {
                        activity.hideProgress();
                        JSONObject json = new JSONObject();
                        try {
                            // Coordinates are stored as strings, so 22.5 becomes "22.5".
                            // JSONException is only printed, leaving any key that was not added
                            // out of the JSON.
                            json.put("latitude", "" + latitude);
                            json.put("longitude", "" + longitude);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        EmojiItem2 emojiItemInfo = new EmojiItem2(8, 0, 2, json.toString());
                        final List<EmojiItem2> emojiInfoList = new ArrayList<>();
                        emojiInfoList.add(emojiItemInfo);
                        // Code 8 skips the text checks, so the empty text is accepted and the
                        // result is never null here.
                        ChatEmojiPayload param = createSendParams("", emojiInfoList, 8);
                        if (param != null) {
                            sendMessage(param, role, roleFriendShip, contact);
                        }
                    }
                    
                    @Override
                    public void onLocationFailed() {
                        activity.hideProgress();
                        TGTToast.showToast("定位失败，请稍后重试");
                    }
                });
            }
            
            @Override
            public void onCancel() {
                // 不透露位置
            }
        });
    }
    
    /**
     * 发送应用级别位置
     */
    public void sendAppLocation(final BaseActivity activity, final AppContact appContact, 
            final AppFriendShip appFriendShip, final AppContact peerAppContact, final boolean isGroupChat) {
        if (activity == null || appContact == null || appFriendShip == null || peerAppContact == null) {
            return;
        }
        
        ChatDistanceActivity.prepare(activity, new ChatDistanceActivity.DistanceSelectListener() {
            @Override
            public void onConfirm() {
                if (!isGroupChat) {
                    MsgInfo msgInfo = ChatMsgHelper.findLatestFriendMsg(appFriendShip);
                    if (msgInfo != null) {
                        // Here the age is computed directly as device seconds minus the message
                        // time, with the same one-day limit as showDistance.
                        long oldTime = System.currentTimeMillis() / 1000 - msgInfo.f_createTime;
                        if (oldTime < 86400) {
                            ChatDistanceActivity.start(activity, msgInfo, appFriendShip);
                            return;
                        }
                    }
                }
                
                activity.showProgress("正在获取位置...");
                requestLocation(activity, new LocationHelper.LocationCallback() {
                    @Override
                    public void onLocationSuccess(double latitude, double longitude) {
                        activity.hideProgress();
                        JSONObject json = new JSONObject();
                        try {
                            json.put("latitude", "" + latitude);
                            json.put("longitude", "" + longitude);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        EmojiItem2 emojiItemInfo = new EmojiItem2(8, 0, 2, json.toString());
                        final List<EmojiItem2> emojiInfoList = new ArrayList<>();
                        emojiInfoList.add(emojiItemInfo);
                        ChatEmojiPayload param = createSendParams("", emojiInfoList, 8);
                        if (param != null) {
                            // The peer is passed first and the signed-in contact second, which is
                            // the reverse of the method's parameter order.
                            ChatMsgHelper.sendFriendChatMsg(param, peerAppContact, appContact);
                        }
                    }
                    
                    @Override
                    public void onLocationFailed() {
                        activity.hideProgress();
                        TGTToast.showToast("定位失败，请稍后重试");
                    }
                });
            }
            
            @Override
            public void onCancel() {
                // 不透露位置
            }
        });
    }
    
    /**
     * 发送表情消息
     */
    public void sendEmojiMessage(String url, Role role, RoleFriendShip roleFriendShip, Contact contact) {
        if (role == null || roleFriendShip == null || contact == null) {
            return;
        }
        
        // Code 7 never reads text, so passing null below is accepted and yields payload type 11.
        EmojiItem2 emojiItem = ChatMsgHelper2.createImageEmojiInfo(url);
        List<EmojiItem2> emojiList = new ArrayList<>();
        emojiList.add(emojiItem);
        
        ChatEmojiPayload param = createSendParams(null, emojiList, 7);
        if (param != null) {
            ChatMsgHelper.sendRoleChatMsg(param, contact, roleFriendShip, role);
        }
    }

    /**
     * These role-side fields are read by collectNoticeMessages. The load and insert methods take
     * their own arguments instead.
     */
    public void setContact(Contact contact) {
        this.currentContact = contact;
    }

    public void setFriendShip(RoleFriendShip roleFriendShip) {
        this.roleFriendShip = roleFriendShip;
    }

    public void setRole(Role role) {
        this.role = role;
    }

    public Contact getContact() {
        return currentContact;
    }

    public RoleFriendShip getFriendShip() {
        return roleFriendShip;
    }

    public Role getRole() {
        return role;
    }

    public void setAppContact(AppContact appContact) {
        this.appContact = appContact;
    }

    public void setAppFriendShip(AppFriendShip appFriendShip) {
        this.appFriendShip = appFriendShip;
    }

    public AppContact getAppContact() {
        return appContact;
    }

    public AppFriendShip getAppFriendShip() {
        return appFriendShip;
    }

    public AppContact getPeerAppContact() {
        return peerAppContact;
    }

    public void setOfficialAccount(OfficialAccountsItem officialAccount) {
        this.officialAccount = officialAccount;
    }

    public OfficialAccountsItem getOfficialAccount() {
        return officialAccount;
    }

    /**
     * 绑定 Fragment
     */
    protected void openAlbum(Activity activity, Fragment fragment, boolean isCeFa) {
        // Delegates to CommonUtils.bindFragment, passing the isCeFa flag through unchanged.
        CommonUtils.bindFragment(activity, fragment, isCeFa);
    }

    /**
     * 加载标题
     */
    protected String openCamera(Activity activity, Fragment fragment, boolean isCeFa) {
        // Returns whatever CommonUtils.loadFragmentTitle gives for the same three arguments.
        return CommonUtils.loadFragmentTitle(activity, fragment, isCeFa);
    }

    /**
     * 刷新适配器列表
     */
    protected void loadRecentImages(Context context, List<String> settingDataList, RecentPicAdapter adapter) {
        // Replaces the caller's list contents with the paths from getRecentPicPaths, called with
        // 50, and then notifies the adapter. It does nothing if either the list or the adapter is
        // null.
        if (settingDataList != null && adapter != null) {
            settingDataList.clear();
            settingDataList.addAll(CommonUtils.getRecentPicPaths(context, 50));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 收集通知消息
     */
    protected void collectNoticeMessages(final List<MsgInfo> infos) {
        // Returns silently after shutdownExecutor, because executor is then null. The scan reads
        // the role, friendship and contact fields on the executor thread.
        if (infos == null || executor == null || executor.isShutdown()) {
            return;
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                final List<MsgInfo> notices = new ArrayList<>();
                for (MsgInfo info : infos) {
                    // isRoleChatMessage returns false while roleFriendShip or currentContact is
                    // null, so nothing is collected until both are set. The chat owner's own
                    // messages are never collected.
                    if (isRoleChatMessage(info, roleFriendShip, currentContact)
                            && role != null && role.f_roleId != info.f_fromRoleId) {
                        // A message that is both officially unread and mentions the role is
                        // added to notices once.
                        if (info.f_officially && !info.f_officiallyRead) {
                            notices.add(info);
                        } else if (EmojiParser.isRoleMentioned(role.f_roleId, info.f_emojiLinks)) {
                            notices.add(info);
                        }
                    }
                }
                // The fragment is called only when at least one notice was found, and the call
                // happens on the main thread.
                if (notices.size() > 0) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (chatFragment != null) {
                                chatFragment.showNoticeMessages(notices);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 关闭执行器
     */
    protected void shutdownExecutor() {
        if (executor != null) {
            // shutdown lets scans already queued finish but takes no new ones. Nulling the field
            // makes later collectNoticeMessages calls return early.
            executor.shutdown();
            executor = null;
        }
    }
}
