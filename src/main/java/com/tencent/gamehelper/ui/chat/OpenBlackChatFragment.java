/*
 * Runs a team-room chat and offers static entry points into rooms and into the game. bindChat
 * resolves the user's own role from the intent. When the room is not stored, it falls back to a
 * placeholder contact and a group friendship. It then wires one OpenBlackChatHelper that holds the
 * role, contact and friendship for loading, sending, location and pushed tips. The settings button
 * opens ChatSettingActivity with request code 3, and its result can close the chat. The static
 * methods need no fragment: one opens the chat activity, and the others hand JSON game data to the
 * installed game through openGame.
 */
package com.tencent.gamehelper.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.ui.chat.emoji.EmojiItem2;
import com.tencent.gamehelper.utils.NetworkUtil;
import com.tencent.gamehelper.view.TGTToast;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat of a team room ("open black" group, friendship type 13; OPENBLACK_CHAT_SCENES):
 * KEY_CHAT_ROLE_PRIMARY_KEY is the own role, KEY_CHAT_CONTACT_PRIMARY_KEY the room's group. The
 * messages come through OpenBlackChatHelper, which also hands on the room's pushes; the settings
 * button opens the group settings, where the room itself is edited. Also holds the ways into a
 * room and into the game.
 */
public class OpenBlackChatFragment extends AppChatFragment {
    /** The game package the team rooms launch (game 20001, the only game with team rooms). */
    private static final String GAME_PACKAGE = "com.tencent.tmgp.sgame";

    /**
     * This is set by bindChat and used by the other instance methods, so they assume bindChat
     * succeeded.
     */
    private OpenBlackChatHelper chatHelper;
    private Role role;
    /**
     * Once bindChat gets past its role check, this holds either the stored contact or a
     * placeholder, never null.
     */
    private Contact contact;
    private RoleFriendShip friendShip;

    /**
     * Opens the team room groupId of the role roleId. bundle is content to share into it; the
     * listener hears (0, 0) once the room is opened.
     */
    public static void launch(Activity activity, long roleId, long groupId, Bundle bundle,
                              OnNetEndListener listener, int chatType, long parentRoleId) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("KEY_CHAT_SCENES", "OPENBLACK_CHAT_SCENES");
        intent.putExtra("KEY_CHAT_ROLE_PRIMARY_KEY", roleId);
        intent.putExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", groupId);
        intent.putExtra("KEY_CHAT_TYPE", chatType);
        // Only a positive parent role id is passed on; 0 or less leaves the extra absent.
        if (parentRoleId > 0) {
            intent.putExtra("CHAT_HALL_PARENT_ROLE_ID", parentRoleId);
        }
        if (bundle != null) {
            // Sharing is flagged only when there is a bundle. bindChat later passes this intent to
            // handleShareIntent.
            intent.putExtra("KEY_INFORMATION_SHARE", true);
            intent.putExtra("KEY_SHARE_BUNDLE", bundle);
        }
        activity.startActivity(intent);
        // The listener is called right after startActivity returns, with zero codes, an empty
        // message and no response or extra.
        if (listener != null) {
            listener.onNetEnd(0, 0, "", null, null);
        }
    }

    /** Opens the game to watch the battle of a friend's role (roleId on serverId). */
    public static void launch(Activity activity, GameItem gameItem, Contact contact, String chatType,
                              String serverId, String roleId) {
        // Builds the game data as a JSON object with four string fields. A missing contact gives
        // an empty role name.
        JSONObject data = new JSONObject();
        try {
            data.put("type", chatType);
            data.put("serverId", serverId);
            data.put("roleId", roleId);
            data.put("roleName", contact != null ? contact.f_roleName : "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        openGame(activity, gameItem, data.toString());
    }

    /** Opens the game with the room data a team-room sponsor sent. */
    public static void startGame(Activity activity, GameItem gameItem, Role sponsorRole, String gameData) {
        openGame(activity, gameItem, gameData);
    }

    private static void openGame(Activity activity, GameItem gameItem, String gameData) {
        if (activity == null) {
            return;
        }
        // Only game 20001 gets a launch intent. A null item, any other game, or a package that is
        // not installed (getLaunchIntentForPackage returns null) all end in the not-installed
        // toast.
        Intent intent = gameItem != null && gameItem.f_gameId == 20001
                ? activity.getPackageManager().getLaunchIntentForPackage(GAME_PACKAGE) : null;
        if (intent == null) {
            TGTToast.showToast(activity.getString(R.string.chat2_game_not_installed));
            return;
        }
        intent.putExtra("gameData", gameData);
        // NEW_TASK starts the game in its own task, separate from this app's.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @Override
    protected boolean bindChat() {
        // The -1 default is looked up like any id. When no role matches, bindChat returns false
        // before anything is wired.
        chatUserId = getActivity().getIntent().getLongExtra("KEY_CHAT_ROLE_PRIMARY_KEY", -1L);
        role = RoleManager.getInstance().getRoleByRoleId(chatUserId);
        if (role == null) {
            return false;
        }
        contact = ContactManager.getInstance().getContact(chatTargetId);
        if (contact == null) {
            // A room that is not stored gets a placeholder contact keyed by the group id, with
            // group type 20101.
            contact = new Contact();
            contact.f_roleId = chatTargetId;
            contact.f_groupType = 20101;
        }
        friendShip = RoleFriendShipManager.getInstance().getShipByRoleContact(chatUserId, chatTargetId);
        if (friendShip == null) {
            // Likewise, a missing friendship is built as a group friendship between the user's own
            // role and this contact.
            friendShip = RoleFriendShip.getGroupShip(contact, chatUserId, false);
        }
        chatHelper = new OpenBlackChatHelper(this);
        chatHelper.setRole(role);
        chatHelper.setContact(contact);
        chatHelper.setFriendShip(friendShip);
        manager = chatHelper;
        ChatMessageAdapter adapter = new ChatMessageAdapter();
        adapter.setRole(role);
        adapter.setContact(contact);
        adapter.setFriendShip(friendShip);
        setAdapter(adapter);
        setTitleText(contact.f_roleName);
        toolbarIconRight.setVisibility(View.VISIBLE);
        updateCurrentRole(role);
        // loadCallback receives the first load. The chat is then marked read for chat type 0, and
        // any shared content in the launching intent is handled.
        chatHelper.loadMessages(loadCallback, role, friendShip, contact, 10);
        clearNewMsgCount(0, chatTargetId, chatUserId);
        handleShareIntent(getActivity().getIntent());
        return true;
    }

    /** A push about the room (a member joined, left, changed seat...): shown as a tip in its chat. */
    public void onOpenBlackPushMsg(MsgInfo msg) {
        // Pushes for other rooms, or pushes without text, are dropped. A matching push becomes a
        // local text message under the user's own role id.
        if (msg.f_groupId == chatTargetId && !TextUtils.isEmpty(msg.f_content)) {
            chatHelper.addLocalTextMessage(msg.f_content, chatUserId);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.chat_action_set) {
            Intent intent = new Intent(getActivity(), ChatSettingActivity.class);
            intent.putExtra("chat_type", true);
            intent.putExtra("chat_group_id", chatTargetId);
            // The role owns the room when its f_battleGroupId equals this group's id; only then is
            // its role id passed as the owner id.
            boolean owner = role.f_battleGroupId == chatTargetId;
            intent.putExtra("is_owner", owner);
            if (owner) {
                intent.putExtra("open_black_owner_id", role.f_roleId);
            }
            // Request code 3 is the one checked in onActivityResult.
            startActivityForResult(intent, 3);
        } else {
            // Every other click goes to the base fragment.
            super.onClick(v);
        }
    }

    @Override
    protected void sendLocation() {
        chatHelper.showDistance((BaseActivity) getActivity(), role, friendShip, contact, true);
    }

    @Override
    protected void loadMessages(int loadType, ChatMessageManager.LoadCallback callback, int scrollPos) {
        // loadType is ignored: every further load asks the helper for more messages at the current
        // scroll position, with the bound role, friendship and contact.
        chatHelper.loadMoreMessages(callback, scrollPos, role, friendShip, contact);
    }

    @Override
    protected boolean sendMessage(String text, List<EmojiItem2> emojiList, int msgType) {
        // Without a network nothing is sent, and the method returns false.
        if (!NetworkUtil.isNetworkAvailable(AppInitializer.getInstance().getContext())) {
            showToast2(getString(R.string.chat2_network_unavailable));
            return false;
        }
        ChatEmojiPayload payload = chatHelper.createSendParams(text, emojiList, msgType);
        // A null payload from createSendParams also means nothing is sent.
        if (payload == null) {
            return false;
        }
        chatHelper.sendMessage(payload, role, friendShip, contact);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class handles the result first, before the room check below.
        super.onActivityResult(requestCode, resultCode, data);
        // Leaving or dissolving the room in its settings closes its chat.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK && data != null
                && data.getBooleanExtra("EXIT_BY_DISSOLVE_SELF_GROUP", false)) {
            getActivity().finish();
        }
    }

    @Override
    protected String getChatScene() {
        return "OPENBLACK_CHAT_SCENES";
    }
}
