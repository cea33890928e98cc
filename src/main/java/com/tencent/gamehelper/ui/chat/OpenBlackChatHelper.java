/*
 * Keeps an open-black chat list in sync with stored-message, contact and push events, building on
 * ChatMessageManager. The constructor registers for five event ids on a private EventCenter2.
 * eventProc posts each event to mainHandler, and the posted runnable adds, updates or removes
 * entries in the inherited messages list, reloads currentContact, or forwards a push message to
 * the fragment. A message change sets an update flag, which leads to one time-divider pass and one
 * list refresh per event. shutdownExecutor stops delivery: it drops the fragment reference and
 * unregisters every listener.
 */
package com.tencent.gamehelper.ui.chat;

import com.tencent.gamehelper.event.EventCenter2;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.MsgInfo;

import java.util.List;

public class OpenBlackChatHelper extends ChatMessageManager implements EventListener {

    /**
     * Owned by this helper and kept so that shutdownExecutor can unregister everything that
     * registerEvents added.
     */
    private EventCenter2 eventCenter;

    public OpenBlackChatHelper(BaseChatFragment chatFragment) {
        super(chatFragment);
        registerEvents();
    }

    @Override
    public void shutdownExecutor() {
        super.shutdownExecutor();
        // Once chatFragment is null, runnables that are already posted skip every fragment call,
        // because each use of the fragment is null-checked.
        if (chatFragment != null)
            chatFragment = null;
        if (eventCenter != null) {
            eventCenter.unregisterAll();
        }
    }

    private void registerEvents() {
        eventCenter = new EventCenter2();
        eventCenter.register(EventId.ON_STG_MSG_ADD, this);
        eventCenter.register(EventId.ON_STG_MSG_MOD, this);
        eventCenter.register(EventId.ON_STG_MSG_DEL, this);
        eventCenter.register(EventId.ON_STG_CONTACT_MOD, this);
        eventCenter.register(EventId.ON_OPENBLACK_PUSH_MSG, this);
    }

    @Override
    public void eventProc(final EventId emId, final Object obj) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only the add, modify and delete branches set this flag; contact changes and push
                // messages never trigger a refresh.
                boolean update = false;

                switch (emId) {
                    case ON_STG_MSG_ADD:
                        List<MsgInfo> listAdd = (List<MsgInfo>) obj;
                        // A null or empty batch returns from run() before the refresh block, so
                        // nothing is redrawn.
                        if (listAdd == null || listAdd.size() <= 0) {
                            return;
                        }
                        collectNoticeMessages(listAdd);

                        if (chatFragment != null) {
                            int count = messages.size();
                            // unreadSuppressed decides whether a new-message tip appears, and an
                            // empty list never shows one.
                            if (count == 0) {
                                unreadSuppressed = true;
                            } else if (count > 0) {
                                // firstLoadTime takes the creation time of the current last
                                // message, read before the new batch is inserted.
                                MsgInfo info = messages.get((messages.size() - 1)).msgInfo;
                                firstLoadTime = info.f_createTime;
                                // When isLastVisibleBeyond(0, count) is false the tip shows unless
                                // a new message was sent by this role. For example, in a batch of
                                // three where the second message has f_fromRoleId equal to
                                // role.f_roleId, the tip stays hidden.
                                if (!chatFragment.isLastVisibleBeyond(0, count)) {
                                    unreadSuppressed = false;
                                    for (MsgInfo msg : listAdd) {
                                        if (msg.f_fromRoleId == role.f_roleId) {
                                            unreadSuppressed = true;
                                            break;

                                        }
                                    }
                                } else {
                                    unreadSuppressed = true;
                                }
                            }
                        }

                        boolean isAdd = false;
                        for (MsgInfo msg : listAdd) {
                            // The non-short-circuit |= calls insertRoleMessage for every message,
                            // even after an earlier call has returned true.
                            isAdd |= insertRoleMessage(msg, role, roleFriendShip, currentContact);
                        }
                        update |= isAdd;
                        if (chatFragment != null && isAdd) {
                            if (!unreadSuppressed) {
                                chatFragment.showNewMessageTip(0);
                            }
                        }
                        break;
                    case ON_STG_MSG_MOD:
                        List<MsgInfo> listUpdata = (List<MsgInfo>) obj;
                        if (listUpdata == null || listUpdata.size() <= 0) {
                            return;
                        }
                        boolean isUpdate = false;
                        for (MsgInfo msg : listUpdata) {
                            isUpdate |= updateRoleMessage(msg, roleFriendShip, currentContact);
                        }
                        update |= isUpdate;

                        break;
                    case ON_STG_MSG_DEL:
                        List<MsgInfo> listDel = null;
                        try {
                            // At runtime the cast only checks that obj is a List. Any other type
                            // throws ClassCastException, which is caught here, so listDel stays
                            // null and the handler returns.
                            listDel = (List<MsgInfo>) obj;
                        } catch (Exception e) {
                        }

                        if (listDel == null || listDel.size() == 0) {
                            return;
                        }

                        boolean isDel = false;
                        for (MsgInfo msg : listDel) {
                            isDel |= removeMessage(msg);
                        }
                        update |= isDel;
                        break;

                    case ON_STG_CONTACT_MOD:
                        if (currentContact == null)
                            break;
                        // Reloads the contact by its role id. If the lookup yields null, the
                        // previous contact object is kept.
                        Contact newContact = ContactManager.getInstance().getContact(currentContact.f_roleId);
                        if (newContact != null) {
                            currentContact = newContact;
                        }
                        break;
                    case ON_OPENBLACK_PUSH_MSG:
                        // Only an OpenBlackChatFragment with a MsgInfo payload receives the push;
                        // any other combination is ignored.
                        if (chatFragment != null && chatFragment instanceof OpenBlackChatFragment && obj instanceof MsgInfo) {
                            ((OpenBlackChatFragment) chatFragment).onOpenBlackPushMsg((MsgInfo) obj);
                        }
                        break;
                    default:
                        break;
                }

                if (update) {
                    insertTimeDividers();
                    if (chatFragment != null) {
                        // The last index is passed only for an add, while the user is not
                        // scrolling and the tip is suppressed (e.g. 9 for ten messages). Every
                        // other refresh passes -1.
                        if (emId == EventId.ON_STG_MSG_ADD && !chatFragment.isUserScrolling(0) && unreadSuppressed) {
                            chatFragment.refreshList(0, messages.size() - 1, 0);
                        } else {
                            chatFragment.refreshList(0, -1, 0);
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean canSendLongMessage() {
        // Long messages are allowed only when a contact is loaded and its f_belongToAdmin is
        // positive.
        if( currentContact != null && currentContact.f_belongToAdmin > 0 )
            return true;
        return false;
    }
}
