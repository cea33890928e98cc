/*
 * Keeps a game chat's message list in step with the message store. Each store event (message
 * added, modified or deleted, contact modified) is posted to the main thread. onEvent then applies
 * it to the inherited list through insertRoleMessage, updateRoleMessage or removeMessage. After
 * any change the time dividers are rebuilt and list 0 is redrawn. Added batches also decide
 * whether a new-message tip shows. shutdownExecutor must run when the chat closes: it drops every
 * registration and detaches the fragment.
 */
package com.tencent.gamehelper.ui.chat;

import com.tencent.gamehelper.event.EventCenter2;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.MsgInfo;

import java.util.List;

/**
 * Message manager of a game chat (a friend, a group or a chat room): the messages stored, sent
 * and received for it go into its list as the message store reports them.
 */
public class ChatHelper extends ChatMessageManager implements EventListener {

    /**
     * A private event hub whose registrations last as long as this manager. shutdownExecutor
     * removes them all.
     */
    private EventCenter2 eventCenter = new EventCenter2();

    public ChatHelper(BaseChatFragment chatFragment) {
        super(chatFragment);
        eventCenter.register(EventId.ON_STG_MSG_ADD, this);
        eventCenter.register(EventId.ON_STG_MSG_MOD, this);
        eventCenter.register(EventId.ON_STG_MSG_DEL, this);
        // Contact changes are heard too, so that currentContact stays fresh for
        // canSendLongMessage.
        eventCenter.register(EventId.ON_STG_CONTACT_MOD, this);
    }

    @Override
    public void shutdownExecutor() {
        super.shutdownExecutor();
        // Nulling the fragment makes any event runnable still queued on the main handler skip the
        // tip and refresh steps.
        chatFragment = null;
        eventCenter.unregisterAll();
    }

    @Override
    public boolean canSendLongMessage() {
        // Only a contact with a positive f_belongToAdmin allows long messages. With no contact,
        // none are allowed.
        return currentContact != null && currentContact.f_belongToAdmin > 0;
    }

    @Override
    public void eventProc(final EventId eventId, final Object obj) {
        // The list is changed on the main thread only, in the order the events came.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onEvent(eventId, obj);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void onEvent(EventId eventId, Object obj) {
        boolean update = false;
        switch (eventId) {
            case ON_STG_MSG_ADD: {
                List<MsgInfo> added = (List<MsgInfo>) obj;
                // An empty or null batch returns at once: nothing is inserted, no tip shows and
                // the list is not redrawn.
                if (added == null || added.isEmpty()) {
                    return;
                }
                // The whole batch goes to notice collection before any of it is inserted into the
                // list.
                collectNoticeMessages(added);
                // No new-message tip when the list was empty, when its end is in sight, or when
                // the user sent one of the messages.
                if (chatFragment != null) {
                    int count = messages.size();
                    unreadSuppressed = true;
                    if (count > 0) {
                        // firstLoadTime takes the creation time of the newest listed row from
                        // before this batch. If that row has no message, such as a divider, the
                        // old value is kept.
                        firstLoadTime = messages.get(count - 1).msgInfo != null
                                ? messages.get(count - 1).msgInfo.f_createTime : firstLoadTime;
                        if (!chatFragment.isLastVisibleBeyond(0, count)) {
                            unreadSuppressed = false;
                            for (MsgInfo msg : added) {
                                if (role != null && msg.f_fromRoleId == role.f_roleId) {
                                    unreadSuppressed = true;
                                }
                            }
                        }
                    }
                }
                // Each message is offered to the list. update becomes true if at least one of them
                // actually entered it.
                for (MsgInfo msg : added) {
                    update |= insertRoleMessage(msg, role, roleFriendShip, currentContact);
                }
                if (update && chatFragment != null && !unreadSuppressed) {
                    chatFragment.showNewMessageTip(0);
                }
                break;
            }
            case ON_STG_MSG_MOD:
                // Modify and delete batches are used only when they are lists. Anything else
                // leaves update false.
                if (obj instanceof List) {
                    for (MsgInfo msg : (List<MsgInfo>) obj) {
                        update |= updateRoleMessage(msg, roleFriendShip, currentContact);
                    }
                }
                break;
            case ON_STG_MSG_DEL:
                if (obj instanceof List) {
                    for (MsgInfo msg : (List<MsgInfo>) obj) {
                        update |= removeMessage(msg);
                    }
                }
                break;
            case ON_STG_CONTACT_MOD:
                // The contact is read back from ContactManager. If it can't be found, the old
                // object stays. The list is not redrawn, since update stays false here.
                if (currentContact != null) {
                    Contact contact = ContactManager.getInstance().getContact(currentContact.f_roleId);
                    if (contact != null) {
                        currentContact = contact;
                    }
                }
                break;
            default:
                break;
        }
        // Dividers are rebuilt after every change so they match the new order of rows.
        if (update && chatFragment != null) {
            insertTimeDividers();
            // A new message scrolls to the end unless the user is reading further up.
            if (eventId == EventId.ON_STG_MSG_ADD && unreadSuppressed && !chatFragment.isUserScrolling(0)) {
                chatFragment.refreshList(0, messages.size() - 1, 0);
            } else {
                // A position of -1 redraws the list without moving it.
                chatFragment.refreshList(0, -1, 0);
            }
        }
    }
}
