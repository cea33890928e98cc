/*
 * Header on another user's home page, with back, send-message, add-friend and
 * remove-from-blacklist buttons. refresh derives the relation from the friendship manager, writes
 * it into the fragment's page state, and then sets the buttons for that relation; the canChat and
 * canAdd flags in the same state decide whether send and add are visible. Clicks open a chat, ask
 * the presenter to add the friend, or confirm and ask it to lift the blacklist, so setPresenter
 * must be called before those buttons are used. onPageStateUpdated and onStateChanged let the
 * fragment re-apply the visibility rules after later state changes.
 */
package com.tencent.gamehelper.ui.personhomepage.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AppFriendShipManager;
import com.tencent.gamehelper.model.AppFriendShip;
import com.tencent.gamehelper.storage.AppFriendShipStorage;
import com.tencent.gamehelper.ui.chat.ChatActivity;
import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.data.HomePageState;
import com.tencent.gamehelper.view.CustomDialogFragment;

import java.util.List;

public class FriendHomeHeaderView extends BaseHomeHeaderView implements View.OnClickListener{

    private View sendMsgView;

    private View addFriendView;

    private View delBlacklistView;

    private View relationLayout;

    private View backView;

    public FriendHomeHeaderView(Context context, int type, long userId, boolean showBack) {
        super(context, type, userId, showBack);
    }

    @Override
    public void refresh() {
        // Requires setFragment first, since page state comes from the fragment; both relation
        // checks go to the friendship manager with the target and self ids.
        HomePageState pageState = fragment.getPageState();
        boolean hadAppFriend = AppFriendShipManager.getInstance().isAppFriend(pageState.targetUserId, pageState.selfUserId);
        boolean hadBlacklist = AppFriendShipManager.getInstance().isAppBlacklist(pageState.targetUserId, pageState.selfUserId);
        // Order of precedence: equal ids give MYSELF; otherwise friend beats blacklist, and
        // neither gives STRANGER, so a user who is both a friend and blacklisted shows as
        // APPFRIEND.
        if (pageState.targetUserId == pageState.selfUserId) {
            pageState.pageType = HomePageBaseFragment.HomePageType.MYSELF;
        } else {
            if (hadAppFriend) {
                pageState.pageType = HomePageBaseFragment.HomePageType.APPFRIEND;
            } else if (hadBlacklist){
                pageState.pageType = HomePageBaseFragment.HomePageType.BLACKLIST;
            } else {
                pageState.pageType = HomePageBaseFragment.HomePageType.STRANGER;
            }
        }
        // The derived type is stored back before the buttons update, so other readers of the page
        // state see the same relation.
        fragment.setPageState(pageState);
        updateButtons(pageState);
    }

    private void updateButtons(HomePageState pageState) {
        switch (pageState.pageType) {
            case MYSELF:
                //收起消息、加好友和删除黑名单
                sendMsgView.setVisibility(View.GONE);
                addFriendView.setVisibility(View.GONE);
                delBlacklistView.setVisibility(View.GONE);
                break;
            case STRANGER:
                // When the signed-in user's friend list has reached the MAX_APPFRIEND_NUM limit
                // from preferences, the stranger gets the send-message path instead of add-friend;
                // with a limit of 300 and 300 friends, for example, the first branch runs.
                List<AppFriendShip> friendShipList = AppFriendShipManager.getInstance().getAppShipByUserId(pageState.selfUserId);
                int appFriendNum = AppPrefs.getInstance().getInt("MAX_APPFRIEND_NUM");
                if (friendShipList != null && friendShipList.size() >= appFriendNum) {
                    AppFriendShip shipFromServer = AppFriendShipManager.getInstance().getShip(pageState.targetUserId, pageState.selfUserId);
                    // If the manager holds no record for this pair, a record with type 1 is stored
                    // for the target and self ids before the buttons update.
                    if (shipFromServer == null) {
                        AppFriendShip appFriendShip = new AppFriendShip();
                        // 对方用户id
                        appFriendShip.f_userId = pageState.targetUserId;
                        // 自己用户id
                        appFriendShip.f_belongToUserId = pageState.selfUserId;
                        appFriendShip.f_type = 1;
                        AppFriendShipStorage.getInstance().addOrUpdate(appFriendShip);
                    }
                    updateRelationButtons();
                    sendMsgView.setOnClickListener(this);
                    delBlacklistView.setVisibility(View.GONE);
                } else {
                    // Under the limit, or with no friend list, the add-friend button gets the
                    // listener; whether send and add are visible still follows canChat and canAdd.
                    updateRelationButtons();
                    addFriendView.setOnClickListener(this);
                    delBlacklistView.setVisibility(View.GONE);
                }
                break;
            case APPFRIEND:
                // 发消息按钮
                sendMsgView.setOnClickListener(this);
                delBlacklistView.setVisibility(View.GONE);
                updateRelationButtons();
                break;
            // Only the blacklist case shows the remove button; send and add visibility still comes
            // from the page state flags.
            case BLACKLIST:
               delBlacklistView.setOnClickListener(this);
               delBlacklistView.setVisibility(View.VISIBLE);
               updateRelationButtons();
                break;
        }
    }

    @Override
    public void onStateChanged(int state) {
        // State 0 shows the relation buttons, state 4 hides them but keeps their space, and any
        // other state removes them from the layout.
        if (state == 0) {
            relationLayout.setVisibility(View.VISIBLE);
        } else if (state == 4){
            relationLayout.setVisibility(View.INVISIBLE);
        } else {
            relationLayout.setVisibility(View.GONE);
        }
    }

    private void updateRelationButtons() {
        HomePageState pageState = fragment.getPageState();
        // Does nothing on one's own page, leaving the buttons as initView or the MYSELF case set
        // them.
        if (pageState.targetUserId != pageState.selfUserId) {
            if (pageState.canChat) {
                sendMsgView.setVisibility(View.VISIBLE);
            } else {
                sendMsgView.setVisibility(View.GONE);
            }
            if (pageState.canAdd) {
                addFriendView.setVisibility(View.VISIBLE);
            } else {
                addFriendView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void initView(View view) {
        backView = view.findViewById(R.id.back);
        backView.setOnClickListener(this);
        relationLayout = view.findViewById(R.id.relation_layout);
        sendMsgView = view.findViewById(R.id.send_msg_btn);
        sendMsgView.setOnClickListener(this);
        addFriendView = view.findViewById(R.id.add_friend_btn);
        addFriendView.setOnClickListener(this);
        delBlacklistView = view.findViewById(R.id.del_blacklist_btn);
        delBlacklistView.setOnClickListener(this);
        // Without a back button, all action buttons start hidden, though a later refresh can show
        // send or add again when the page state allows it.
        if (showBack) {
            backView.setVisibility(VISIBLE);
        } else {
            backView.setVisibility(GONE);
            sendMsgView.setVisibility(View.GONE);
            addFriendView.setVisibility(View.GONE);
            delBlacklistView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.friend_home_header_layout;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // Back asks the fragment to close its host screen.
                fragment.finishHost();
                break;
            case R.id.send_msg_btn:
                openChat();
                break;
            case R.id.add_friend_btn:
                addFriend();
                break;
            case R.id.del_blacklist_btn:
                confirmRemoveBlacklist();
                break;
        }
    }

    private void openChat() {
        HomePageState pageState = fragment.getPageState();
        // Opens the app chat scene keyed by the target user id, then closes the host so that the
        // chat replaces this page.
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("KEY_CHAT_SCENES", "APP_CHAT_SCENES");
        intent.putExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", pageState.targetUserId);
        context.startActivity(intent);
        fragment.finishHost();
    }

    private void addFriend() {
        HomePageState pageState = fragment.getPageState();
        // Delegates to the presenter with the target id and a progress message, so setPresenter
        // must have been called.
        presenter.addFriend(pageState.targetUserId, "正在添加好友");
    }

    private void confirmRemoveBlacklist() {
        HomePageState pageState = fragment.getPageState();
        CustomDialogFragment dialog = new CustomDialogFragment();
        dialog.setRightTextColor(R.color.r_btn_black_orange);
        dialog.setTitleText("取消黑名单");
        dialog.setMessageText(getResources().getText(R.string.cancel_blacklist_content));
        // The target id is captured when the dialog is built; confirming dismisses the dialog and
        // asks the presenter to take that user off the blacklist.
        dialog.setRightClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // 取消黑名单
                dialog.dismiss();
                presenter.removeBlacklist(pageState.targetUserId, "取消黑名单");
            }
        });
        // The dialog is shown on the fragment's parent fragment manager under the tag
        // del_blacklist.
        dialog.show(fragment.getParentFragmentManager(),"del_blacklist");
    }

    @Override
    public void onPageStateUpdated(HomePageState pageState) {
        updateRelationButtons();
        // Any type other than BLACKLIST hides the remove button, the same rule updateButtons
        // applies.
        if (pageState.pageType != HomePageBaseFragment.HomePageType.BLACKLIST) {
            delBlacklistView.setVisibility(View.GONE);
        } else {
            delBlacklistView.setVisibility(View.VISIBLE);
        }
    }
}
