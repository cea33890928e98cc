/*
 * Shows a searchable list of contacts to pick from, grouped into titled sections, with the contact
 * kinds and an online-only filter taken from the launching intent. onCreate calls initViews first
 * to read the intent and wire up the views, then calls loadContacts. loadContacts clears all
 * lists, queries friends and groups for the current keyword, and hands off to loadGroupMembers.
 * loadGroupMembers fills group sections and calls buildListItems, which flattens the sections into
 * the adapter's list. Every edit to the search box runs the same chain again from the start.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.ui.adapter.InviteMemberAdapter;
import com.tencent.gamehelper.utils.NetworkUtil;
import com.tencent.gamehelper.utils.ViewId;
import com.tencent.gamehelper.utils.ViewInjector;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SelectFriendActivity extends BaseActivity implements View.OnClickListener {
    @ViewId(value = R.id.edit_text)
    private EditText searchInput;
    @ViewId(value = R.id.lv_friends)
    private ListView friendListView;
    @ViewId(value = R.id.function_left)
    private TextView cancelButton;
    @ViewId(value = R.id.funcation)
    private TextView confirmButton;

    private long userId;
    private Role myRole;
    private List<AppContact> appFriends = new ArrayList<>();
    private List<Contact> gameFriends = new ArrayList<>();
    private List<Contact> groupContacts = new ArrayList<>();
    /**
     * Keyed by a group contact's f_roleId; holds the filtered members collected for that group.
     */
    private Map<Long, List<Contact>> roleGroupMembers = new LinkedHashMap<>();
    private boolean onlineOnly;
    /**
     * Section title to its contacts; the insertion order of the LinkedHashMap is the order the
     * sections appear in the list.
     */
    private LinkedHashMap<String, List> sectionMap = new LinkedHashMap<>();

    /**
     * Mixed list of String section titles and contact objects, in display order; the same list
     * object is given to the adapter and is cleared and refilled in place.
     */
    private List<Object> listItems = new ArrayList<>();
    private List<Object> selectedItems = new ArrayList<>();
    private InviteMemberAdapter adapter;
    /**
     * Contact kinds requested by the caller: -1 app friends, 0 game friends, 1 groups of type 1, 7
     * groups of types 7 and 8.
     */
    private List<Integer> selectTypes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_friend);
        // initViews must run first, because loadContacts reads selectTypes, onlineOnly, the search
        // text and the adapter that it sets up.
        initViews();
        loadContacts();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.function_left:
                finish();
                break;

            case R.id.funcation:
                // With nothing selected a hint toast is shown; with a selection, only the network
                // check runs, and a toast is shown if the network is down.
                if (selectedItems.size() == 0) {
                    showToast(getString(R.string.select_contact_tips));
                } else {
                    //判断网络是否连接
                    if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                        showToast("网络不可用，请检查网络");
                        return;
                    }
                }
                break;

            default:
                break;
        }
    }

    private void initViews() {
        ViewInjector.inject(this).injectViews();

        // The size is read in pixels and applied with COMPLEX_UNIT_PX, so it is not scaled a
        // second time.
        int textSize = (int) getResources().getDimension(R.dimen.textsize_22px);
        //返回按钮
        findViewById(R.id.back).setVisibility(View.GONE);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setBackgroundColor(Color.TRANSPARENT);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        confirmButton.setOnClickListener(this);
        confirmButton.setText(getString(R.string.confirm));
        confirmButton.setEnabled(false);

        //返回按钮
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        cancelButton.setText(getString(R.string.cancel));
        cancelButton.setOnClickListener(this);

        searchInput.addTextChangedListener(searchWatcher);

        adapter = new InviteMemberAdapter(this, listItems);
        friendListView.setAdapter(adapter);

        //设置为空view
        View emptyView = getLayoutInflater().inflate(R.layout.layout_search_member_empty, null);
        friendListView.setEmptyView(emptyView);
        // ListView only shows an empty view that is part of the layout, so the inflated view is
        // added to the list's parent.
        ViewGroup viewGroup = (ViewGroup) friendListView.getParent();
        viewGroup.addView(emptyView);

        //查询条件
        Intent intent = getIntent();
        String selectTypeStr = intent.getStringExtra("KEY_SELECT_CONTACT_TYPE");
        if (!TextUtils.isEmpty(selectTypeStr)) {
            // Comma-separated codes, e.g. "-1,0,,x,7" gives [-1, 0, 7]; empty segments are skipped
            // and non-numeric ones are dropped by the catch.
            String[] strings = selectTypeStr.split(",");
            for (String str : strings) {
                if (!TextUtils.isEmpty(str)) {
                    try {
                        selectTypes.add(Integer.valueOf(str));
                    } catch (Exception e) {
                        //Ignore
                    }
                }
            }
        }

        // When true, each section keeps only contacts that are online.
        onlineOnly = intent.getBooleanExtra("KEY_SELECT_CONTACT_APP_ONLINE", false);
    }

    /**
     * Clears every list and map first, so a reload after a keyword change rebuilds everything
     * instead of appending to the old results.
     */
    private void loadContacts() {
        appFriends.clear();
        gameFriends.clear();
        groupContacts.clear();
        roleGroupMembers.clear();
        listItems.clear();
        sectionMap.clear();

        //获取角色
        myRole = AccountMgr.getInstance().getCurrentRole();

        //获取账户id
        String userIdStr = AppPrefs.getInstance().getString("user_id") + "";
        if (!TextUtils.isEmpty(userIdStr) && TextUtils.isDigitsOnly(userIdStr)) {
            userId = Long.valueOf(userIdStr);
        } else {
            userId = 0;
        }

        String keyword = getKeyword();

        //游戏通好友
        if (selectTypes.contains(-1)) {
            List<AppContact> list = AppContactManager.getInstance().getAppFriendsWithMainRoleByUserId(userId, keyword);
            // App friends count as online only when f_appOnline is 1.
            if (onlineOnly) {
                for (AppContact contact : list) {
                    if (contact.f_appOnline == 1) {
                        appFriends.add(contact);
                    }
                }
            } else {
                appFriends.addAll(list);
            }
            // Sections are added only when non-empty, so buildListItems never emits a title
            // without entries.
            if (appFriends.size() > 0) {
                sectionMap.put(getString(R.string.app_follow_friends), appFriends);
            }
        }

        //游戏好友
        if (selectTypes.contains(0)) {
            List<Contact> list = ContactManager.getInstance().getFriendsWithPlatformAccountByRole(myRole, keyword);
            if (onlineOnly) {
                for (Contact contact : list) {
                    // Game contacts count as online when f_onlineStatus is 1 or 2.
                    if (contact.f_onlineStatus == 1 || contact.f_onlineStatus == 2) {
                        gameFriends.add(contact);
                    }
                }
            } else {
                gameFriends.addAll(list);
            }
            if (gameFriends.size() > 0) {
                sectionMap.put(getString(R.string.game_friends), gameFriends);
            }
        }

        //游戏普通群
        if (selectTypes.contains(1)) {
            // Groups are only collected here; their member sections are built in loadGroupMembers.
            List<Contact> list = ContactManager.getInstance().getGroupByRoleAndType(myRole, 1);
            groupContacts.addAll(list);
        }

        //讨论组/游戏小队
        if (selectTypes.contains(7)) {
            List<Contact> list = ContactManager.getInstance().getGroupByRoleAndType(myRole, 7);
            groupContacts.addAll(list);
            // Requesting code 7 also brings in groups of type 8.
            List<Contact> hostList = ContactManager.getInstance().getGroupByRoleAndType(myRole, 8);
            groupContacts.addAll(hostList);
        }

        loadGroupMembers();
    }

    /**
     * For each collected group, fetches members that match the keyword, excluding the current
     * role, and applies the same online filter. Non-empty results are stored under the group's
     * name, and the method then calls buildListItems.
     */
    private void loadGroupMembers() {
        String keyword = getKeyword();
        for (Contact contact : groupContacts) {
            long roleId = contact.f_roleId;
            // Reusing an existing list means group contacts that share an f_roleId add to one
            // member list.
            List<Contact> memberList = roleGroupMembers.get(roleId);
            if (memberList == null) {
                memberList = new ArrayList<>();
            }
            List<Contact> groupMembers = ContactManager.getInstance().getGroupMembersWithAppAccountByIdExceptRoleId(roleId, myRole.f_roleId, keyword);
            if (groupMembers != null && groupMembers.size() > 0) {
                if (onlineOnly) {
                    for (Contact member : groupMembers) {
                        if (member.f_onlineStatus == 1 || member.f_onlineStatus == 2) {
                            memberList.add(member);
                        }
                    }
                } else {
                    memberList.addAll(groupMembers);
                }
                if (memberList.size() > 0) {
                    roleGroupMembers.put(roleId, memberList);
                    // The section key is the group name; putting an existing key replaces its list
                    // but keeps its original position in the LinkedHashMap.
                    sectionMap.put(contact.f_roleName, memberList);
                }
            }
        }

        buildListItems();
    }

    private String getKeyword() {
        return searchInput.getText().toString();
    }

    /**
     * Flattens the sections into rows, e.g. {"A": [x, y], "B": [z]} becomes ["A", x, y, "B", z].
     */
    private void buildListItems() {
        int i = 0;
        // Keys and values come from the same LinkedHashMap, so sectionNames[i] is the title of the
        // i-th list visited below.
        Object[] sectionNames = sectionMap.keySet().toArray();
        for (List list : sectionMap.values()) {
            for (int j = 0; j < list.size(); j++) {
                // The title is written only before a list's first entry, so an empty list would
                // add nothing.
                if (j == 0) {
                    listItems.add(sectionNames[i]);
                }
                listItems.add(list.get(j));
            }
            i++;
        }

        adapter.notifyDataSetChanged();
    }

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every change to the search text reruns the full load with the new keyword.
            loadContacts();
        }
    };
}
