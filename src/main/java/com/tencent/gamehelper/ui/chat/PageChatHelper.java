/*
 * Keeps a page chat list in sync with stored-message, contact and cheer events, building on
 * ChatMessageManager. The constructor registers for five event ids on a private EventCenter2.
 * eventProc posts each event to mainHandler, and the posted runnable edits the inherited messages
 * list, reloads currentContact or forwards cheer changes to a PageChatFragment. Each message that
 * insertRoleMessage accepts is also reported through notifyCheer. Message changes lead to one
 * time-divider pass and one refresh per event, and shutdownExecutor ends delivery by dropping the
 * fragment and unregistering all listeners.
 */
package com.tencent.gamehelper.ui.chat;

import com.tencent.gamehelper.event.EventCenter2;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.MsgInfo;

import java.util.List;

public class PageChatHelper extends ChatMessageManager implements EventListener {

    /**
     * Private to this helper and kept so that shutdownExecutor can unregister what registerEvents
     * added.
     */
    private EventCenter2 eventCenter;
    /**
     * Starts false and changes only through setEnabled; isEnabled returns it unchanged.
     */
    private boolean enabled = false;

    public PageChatHelper(BaseChatFragment chatFragment) {
        super(chatFragment);
        registerEvents();
    }

    @Override
    public void shutdownExecutor() {
        super.shutdownExecutor();
        // With chatFragment null, runnables already queued on mainHandler skip every fragment
        // call, because each one is null-checked.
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
        eventCenter.register(EventId.ON_CHEER_CHANGE, this);
    }


    @Override
    public void eventProc(final EventId emId, final Object obj) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only the add, modify and delete branches can set this. A true value leads to
                // insertTimeDividers and a single refreshList call.
                boolean update = false;

                switch (emId) {
                    case ON_STG_MSG_ADD:
                        List<MsgInfo> listAdd = (List<MsgInfo>) obj;
                        if (listAdd == null || listAdd.size() <= 0) {
                            return;
                        }
                        collectNoticeMessages(listAdd);


                        if (chatFragment != null) {
                            int count = messages.size();
                            // With no messages yet, no new-message tip is shown. Otherwise
                            // firstLoadTime becomes the creation time of the current last message,
                            // taken before the new batch is added.
                            if (count == 0) {
                                unreadSuppressed = true;
                            } else if (count > 0) {
                                MsgInfo info = messages.get((messages.size() - 1)).msgInfo;
                                firstLoadTime = info.f_createTime;
                                // When isLastVisibleBeyond(0, count) is false the tip shows,
                                // unless any message in the batch came from this role; in that
                                // case the tip stays suppressed.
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
                            // Every message is inserted, even after an earlier one succeeded. tmp
                            // holds each single result, so notifyCheer fires only for messages
                            // that were actually inserted.
                            boolean tmp = insertRoleMessage(msg, role, roleFriendShip, currentContact);
                            isAdd |= tmp;
                            if (tmp) {
                                notifyCheer(msg);
                            }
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
                            // obj is checked only as a List at runtime. A different type throws
                            // ClassCastException, which is swallowed here, and the null list ends
                            // the handler early.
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
                        // A null lookup leaves the old contact in place. This branch never sets
                        // update, so the list is not redrawn.
                        Contact newContact = ContactManager.getInstance().getContact(currentContact.f_roleId);
                        if (newContact != null) {
                            currentContact = newContact;
                        }
                        break;
                    case ON_CHEER_CHANGE: {
                        //关注热度值变化
                        if (chatFragment != null && chatFragment instanceof PageChatFragment && obj instanceof MsgInfo) {
                            MsgInfo msgInfo = (MsgInfo) obj;
                            // A cheer change is forwarded only when the message's group id matches
                            // the open contact's role id, so updates for other pages are dropped.
                            if (currentContact != null && msgInfo.f_groupId == currentContact.f_roleId) {
                                ((PageChatFragment) chatFragment).onCheerMessage(msgInfo);
                            }
                        }
                    }
                    break;
                    default:
                        break;
                }

                if (update) {
                    insertTimeDividers();
                    if (chatFragment != null) {
                        // If the event added messages, the user is not scrolling and the tip is
                        // suppressed, refreshList gets the last index (e.g. 4 for five messages).
                        // Otherwise it gets -1.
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
        // True only when a contact is loaded and its f_belongToAdmin is above zero.
        if (currentContact != null && currentContact.f_belongToAdmin > 0)
            return true;
        return false;
    }

    /**
     * ui实关通知给热度值变化接口
     */
    private void notifyCheer(MsgInfo msg) {
        // direction is 2 when the sender equals roleFriendShip.f_belongToRoleId and 1 for any
        // other sender. The message and the direction are then passed to the fragment's
        // onMsgClick.
        if(chatFragment != null) {
            int direction;
            if(msg.f_fromRoleId == roleFriendShip.f_belongToRoleId) {
                direction = 2;
            }else {
                direction = 1;
            }
            chatFragment.onMsgClick(msg, direction);
        }
    }

    public void setEnabled(boolean b) {
        enabled = b;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
