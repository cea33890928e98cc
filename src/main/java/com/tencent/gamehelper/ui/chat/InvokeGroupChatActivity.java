/*
 * Builds a group chat from the current role's game friends, or adds friends to an existing group.
 * loadFriends fills the shared row list with a header and the friends matching the search box, and
 * it reruns on every edit. Ticks reported by the adapter collect in selected. Confirm sends one
 * /game/invokegroup request with the fixed friend and the ticked role ids. In add-member mode a
 * success returns RESULT_OK. Otherwise the new group is stored locally and its chat opens. The
 * activity finishes after any successful reply.
 */
package com.tencent.gamehelper.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;
import com.tencent.gamehelper.ui.adapter.InvokeMemberAdapter;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gathers game friends into a self-built group chat, opened when made; with REQUEST_ADD_MEMBER
 * they join the group KEY_CHATTING_FRINED_ROLE_ID instead. The friend of
 * REQUEST_INVOKE_GROUP_WITH_GAME_FRIEND is in the new group from the start.
 */
public class InvokeGroupChatActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Rows handed to InvokeMemberAdapter: a header string followed by Contact objects.
     */
    private final List<Object> items = new ArrayList<>();
    /**
     * Contacts ticked in the adapter, in the order they were ticked. Their role ids follow the
     * fixed friend's id in the request.
     */
    private final List<Contact> selected = new ArrayList<>();
    private InvokeMemberAdapter adapter;
    private EditText searchInput;
    private TextView confirm;
    private Role role;
    /**
     * 0 when creating a group, or the target group's id in add-member mode. It is sent as is and
     * chooses how the reply is handled.
     */
    private long groupId;
    /**
     * Role id of the friend who is in the new group from the start, or 0 when there is none.
     */
    private long withFriendId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoke_group_chat);
        role = AccountMgr.getInstance().getCurrentRole();
        boolean addMember = getIntent().getBooleanExtra("REQUEST_ADD_MEMBER", false);
        // The group id is read only in add-member mode. Without REQUEST_ADD_MEMBER it stays 0,
        // even if the extra is present.
        groupId = addMember ? getIntent().getLongExtra("KEY_CHATTING_FRINED_ROLE_ID", 0) : 0;
        withFriendId = getIntent().getLongExtra("REQUEST_INVOKE_GROUP_WITH_GAME_FRIEND", 0);
        setTitle(getString(addMember ? R.string.chat_add_members : R.string.chat_invoke_group));
        confirm = getFunctionView();
        confirm.setText(R.string.confirm);
        confirm.setVisibility(View.VISIBLE);
        confirm.setOnClickListener(this);
        adapter = new InvokeMemberAdapter(this, items, groupId);
        List<Long> fixed = new ArrayList<>();
        fixed.add(withFriendId);
        adapter.addDisabledRoleIds(fixed);
        adapter.setSelectionListener(new InvokeMemberAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(Object person, boolean checked, boolean adapterTrigger) {
                // Only Contact entries are tracked. Anything else the adapter reports is ignored.
                if (person instanceof Contact) {
                    if (checked) {
                        selected.add((Contact) person);
                    } else {
                        selected.remove(person);
                    }
                }
            }
        });
        ((ListView) findViewById(R.id.lv_friends)).setAdapter(adapter);
        searchInput = (EditText) findViewById(R.id.edit_text);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit reruns the friend query with the whole current search text.
                loadFriends();
            }
        });
        loadFriends();
    }

    private void loadFriends() {
        items.clear();
        // With no current role the list stays empty.
        List<Contact> friends = role == null ? null
                : ContactManager.getInstance().getFriendsWithPlatformAccountByRole(role, searchInput.getText().toString());
        if (friends != null && !friends.isEmpty()) {
            // The header is added only when at least one friend matches, so a search with no match
            // shows no rows at all.
            items.add(getString(R.string.game_friends));
            items.addAll(friends);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // A request needs a role and at least one member, either a ticked friend or the fixed
        // friend.
        if (role == null || (selected.isEmpty() && withFriendId <= 0)) {
            showToast(getString(R.string.select_contact_tips));
            return;
        }
        // Ids are joined with '|'. Fixed friend 1001 with ticked 2002 and 3003 gives
        // "1001\|2002\|3003". With no fixed friend, a lone tick of 2002 gives "2002" and no
        // leading separator.
        StringBuilder roleIds = new StringBuilder(withFriendId > 0 ? "" + withFriendId : "");
        for (Contact contact : selected) {
            roleIds.append(roleIds.length() > 0 ? "|" : "").append(contact.f_roleId);
        }
        final Map<String, Object> params = new HashMap<>();
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", info.userId);
        params.put("token", info.token);
        params.put("roleId", role.f_roleId);
        params.put("roleIds", roleIds.toString());
        // The same request serves both modes; only groupId tells them apart.
        params.put("groupId", groupId);
        BaseNetScene scene = new BaseNetScene() {
            @Override
            protected String getUrl() {
                return "/game/invokegroup";
            }

            @Override
            protected Map<String, Object> getParams() {
                return params;
            }
        };
        // The button stays disabled while the request is in flight, so a second tap can't send it
        // again. Every reply, failed or not, enables it again.
        confirm.setEnabled(false);
        scene.setOnNetEndListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int errCode, int subCode, String errMsg, JSONObject resp, Object extra) {
                confirm.setEnabled(true);
                if (errCode != 0 || subCode != 0) {
                    // A failure shows the server's message, or a generic text when that message is
                    // empty, and keeps the screen open with its ticks.
                    showToast(TextUtils.isEmpty(errMsg) ? getString(R.string.chat_invoke_failed) : errMsg);
                    return;
                }
                // In add-member mode the caller learns of success only through RESULT_OK.
                if (groupId > 0) {
                    setResult(Activity.RESULT_OK);
                    finish();
                    return;
                }
                // The new group (data {groupId, groupName, groupType...}) is kept and opened.
                Contact group = Contact.parseGroupContact(resp.optJSONObject("data"));
                // The new group is saved as a contact and as a group friendship of the current
                // role before its chat is opened.
                if (group != null) {
                    ContactStorage.getInstance().addOrUpdate(group);
                    RoleFriendShipStorage.getInstance().addOrUpdate(RoleFriendShip.getGroupShip(group, role.f_roleId, true));
                    Intent chat = ChatMsgHelper2.createChatIntent(InvokeGroupChatActivity.this, group.f_roleId, role.f_roleId, 1);
                    startActivity(chat);
                }
                // The activity closes after a successful creation even when the reply held no
                // group that could be parsed.
                finish();
            }
        });
        NetSceneQueue.getInstance().add(scene);
    }
}
