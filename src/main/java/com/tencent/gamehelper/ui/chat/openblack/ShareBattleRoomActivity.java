/*
 * Lets the user pick one friend or group and send them an invite to the room whose id arrives as
 * CHAT_OPEN_BLACK_GROUP_ID. loadContacts rebuilds three sections (online app friends, online game
 * friends, and groups matching the search text) into an ordered map. buildListItems flattens that
 * map into listItems, with each title string followed by its entries, and ContactAdapter renders
 * each row by its item type. Tapping a row or its checkbox stores it in selectedItem and enables
 * confirm; confirm queues an InviteBtFriendScene and, on success, shows a toast and closes. Every
 * edit in the search box repeats the whole load.
 */
package com.tencent.gamehelper.ui.chat.openblack;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.GroupMemberShipManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.netscene.InviteBtFriendScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.utils.AvatarDrawableFactory;
import com.tencent.gamehelper.utils.AvatarUtils;
import com.tencent.gamehelper.utils.ViewId;
import com.tencent.gamehelper.utils.ViewInjector;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 分享战斗房间给好友或群的Activity
 */
public class ShareBattleRoomActivity extends BaseActivity implements View.OnClickListener{

    @ViewId(id = R.id.et_search)
    private EditText searchEdit; //搜索

    @ViewId(id = R.id.lv_members)
    private ListView memberList; //成员列表

    /**
     * Created in initViews and reads listItems directly; buildListItems notifies it, so it must
     * exist before the first load.
     */
    private ShareBattleRoomActivity.ContactAdapter adapter; //联系人列表Adapter

    @ViewId(id = R.id.funcation)
    private TextView confirmButton; //确定按钮

    /**
     * Refreshed on each load and used as the owner for the game-friend and group lookups.
     */
    private Role currentRole;

    /**
     * Holds only app friends whose f_appOnline is 1; cleared at the start of every load.
     */
    private List<AppContact> appFriends = new ArrayList<>();

    /**
     * Holds only game friends whose f_onlineStatus is 1 or 2.
     */
    private List<Contact> gameFriends = new ArrayList<>();

    /**
     * Unfiltered list of groups of types 1, 7 and 8; the search filter writes its result into a
     * separate list.
     */
    private List<Contact> groupContacts = new ArrayList<>();

    private Map<Long, List<Contact>> contactsByRoleId = new LinkedHashMap<>();

    /**
     * Maps each section title to its entries in insertion order: app friends, then game friends,
     * then groups. A section is added only when it has entries, so no title appears without rows.
     */
    private LinkedHashMap<String, List> sections = new LinkedHashMap<>();

    /**
     * Flat adapter data in which each title String comes directly before its entries. For example,
     * 2 app friends and 1 group give [title, a1, a2, title, g1], which is 5 rows.
     */
    private List<Object> listItems = new ArrayList<>();

    /**
     * The single chosen row, either a Contact or an AppContact, or null. loadContacts doesn't
     * reset it, so a choice survives a search that hides its row.
     */
    private Object selectedItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_chat_members);
        initViews();
        // initViews must come first, because loadContacts reads searchEdit and notifies the
        // adapter, both of which are set up there.
        loadContacts();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.funcation: {
            // With nothing selected no request is made; a toast asks the user to choose someone.
            if (selectedItem != null) {
                showProgress(getString(R.string.battle_inviting));
                // The room id comes from the launching Intent and is 0 if absent.
                long roomId = getIntent().getLongExtra("CHAT_OPEN_BLACK_GROUP_ID", 0);
                int chatType;
                long targetId;
                Role currentRole = AccountMgr.getInstance().getCurrentRole();
                long roleId = 0;
                if (selectedItem instanceof Contact) {
                    Contact contact = (Contact) selectedItem;
                    // A positive f_groupType marks a group, sent as chatType 1; a single game
                    // friend is sent as 0 with its role id; an app friend is sent as 2 with its
                    // user id.
                    chatType = contact.f_groupType > 0 ? 1 : 0;
                    targetId = contact.f_roleId;
                }
                else if (selectedItem instanceof AppContact) {
                    chatType = 2;
                    AppContact contact = (AppContact) selectedItem;
                    targetId = contact.f_userId;
                }
                else {
                    // Gives both locals a value on every path so they are definitely assigned
                    // before the scene is built.
                    targetId = 0;
                    chatType = 0;
                }
                // The sender role id stays 0 when no role is current.
                if (currentRole != null) {
                    roleId = currentRole.f_roleId;
                }
                InviteBtFriendScene inviteBtFriendScene = new InviteBtFriendScene(roomId, roleId, targetId, chatType);
                inviteBtFriendScene.setCallback(new OnNetEndListener() {
                    @Override
                    public void onNetEnd(final int errorType, final int errorCode, final String errorMsg, final JSONObject response, final Object customData) {
                        // Moves to the UI thread before touching the progress dialog, toasts or
                        // finish.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                // Success requires both errorType and errorCode to be 0. Otherwise
                                // the server message is shown and the screen stays open, so the
                                // user can try again.
                                if (errorType == 0 && errorCode == 0) {
                                    showToast(getString(R.string.battle_send_success));
                                    finish();
                                } else {
                                    // Concatenating with "" turns a null message into the text
                                    // "null" instead of passing null to showToast.
                                    showToast(errorMsg + "");
                                }
                            }
                        });
                    }
                });
                // The request runs through the shared queue; the progress dialog stays up until
                // the callback hides it.
                NetSceneQueue.getInstance().add(inviteBtFriendScene);
            } else {
                showToast(getString(R.string.battle_select_friend_tips));
            }
            break;
        }
        default:
            break;
        }
    }

    private void initViews() {
        // Fills the @ViewId fields searchEdit, memberList and confirmButton, so it must run before
        // any of them is used.
        ViewInjector.of(this).inject();
        // getDimension returns pixels, which is why the size is applied with COMPLEX_UNIT_PX
        // below.
        int fontSize = (int) getResources().getDimension(R.dimen.textsize_22px);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setBackgroundColor(Color.TRANSPARENT);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        confirmButton.setOnClickListener(this);
        confirmButton.setText(getString(R.string.confirm));
        // Stays disabled until itemClickListener records a selection.
        confirmButton.setEnabled(false);

        findViewById(R.id.back).setOnClickListener(this);

        searchEdit.addTextChangedListener(searchWatcher);
        // The ListView shows this view when the adapter has no rows, for example when the search
        // matches nothing. It has to be added to the list's parent to be drawn at all.
        View emptyView = getLayoutInflater().inflate(R.layout.layout_search_member_empty, null);
        emptyView.setVisibility(View.GONE);
        memberList.setEmptyView(emptyView);
        ((ViewGroup) memberList.getParent()).addView(emptyView);
        memberList.requestFocus();
        adapter = new ShareBattleRoomActivity.ContactAdapter();
        memberList.setAdapter(adapter);
    }

    /**
     * Rebuilds every section from the managers using the current search text. It runs once at
     * start and again after each text change, so it clears all lists and the map first to avoid
     * duplicate rows.
     */
    private void loadContacts() {
        appFriends.clear();
        gameFriends.clear();
        groupContacts.clear();
        contactsByRoleId.clear();
        listItems.clear();
        sections.clear();
        currentRole = AccountMgr.getInstance().getCurrentRole();
        // Prepending "" turns a missing preference into "null", which fails the digit check and
        // leaves userId at 0.
        String userIdStr = "" + AppPrefs.getInstance().getString("user_id");
        long userId = 0;
        if (!TextUtils.isEmpty(userIdStr) && TextUtils.isDigitsOnly(userIdStr)) {
            userId = Long.valueOf(userIdStr);
        }
        String searchText = searchEdit.getText().toString();

        // The search text is passed to the manager here and for game friends; groups are filtered
        // locally further down.
        List<AppContact> list = AppContactManager.getInstance().getAppFriendsWithMainRoleByUserId(userId, searchText);
        for (AppContact contact : list) {
            if (contact.f_appOnline == 1) {
                appFriends.add(contact);
            }
        }
        if (appFriends.size() > 0) {
            sections.put(getString(R.string.app_follow_friends), appFriends);
        }

        List<Contact> contacts = ContactManager.getInstance().getFriendsWithPlatformAccountByRole(currentRole, searchText);
        for (Contact contact : contacts) {
            if (contact.f_onlineStatus == 1 || contact.f_onlineStatus == 2) {
                gameFriends.add(contact);
            }
        }
        if (gameFriends.size() > 0) {
            sections.put(getString(R.string.game_friends), gameFriends);
        }

        // Groups of types 1, 7 and 8 are appended in that order, which is the order they appear in
        // the list.
        List<Contact> normalGroups = ContactManager.getInstance().getGroupByRoleAndType(currentRole, 1);
        groupContacts.addAll(normalGroups);
        List<Contact> tmpGroup = ContactManager.getInstance().getGroupByRoleAndType(currentRole, 7);
        groupContacts.addAll(tmpGroup);
        List<Contact> venueGroup = ContactManager.getInstance().getGroupByRoleAndType(currentRole, 8);
        groupContacts.addAll(venueGroup);
        List<Contact> filteredGroup = new ArrayList<>();
        for (Contact group : groupContacts) {
            // An empty search keeps every group; otherwise a group is kept on a case-sensitive
            // substring match against f_roleName.
            if (TextUtils.isEmpty(searchText) || group.f_roleName.contains(searchText)) {
                filteredGroup.add(group);
            }
        }
        if (filteredGroup.size() > 0) {
            sections.put(getString(R.string.share_title_simple_group), filteredGroup);
        }
        buildListItems();
    }

    /**
     * The key array and values() follow the same insertion order, so titles[index] always names
     * the list being copied. The title is emitted only at k == 0, so only a non-empty list adds
     * its heading.
     */
    private void buildListItems() {
        Object[] titles = sections.keySet().toArray();
        int index = 0;
        for (List contacts : sections.values()) {
            for (int k = 0; k < contacts.size(); k++) {
                if (k == 0) {
                    listItems.add(titles[index]);
                }
                listItems.add(contacts.get(k));
            }
            index++;
        }
        // Without this call the ListView would keep drawing the old rows after a reload.
        adapter.notifyDataSetChanged();
    }

    /**
     * Only afterTextChanged acts. Each edit triggers a full loadContacts, including all manager
     * queries.
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            loadContacts();
        }
    };

    /**
     * 联系人列表的adapter
     */
    class ContactAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listItems.size();
        }

        @Override
        public Object getItem(int position) {
            return listItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so ids change whenever a reload reorders the rows.
            return position;
        }

        /**
         * Type 0 is a Contact, 1 is an AppContact, and 2 is anything else (the section title
         * strings). Every value must stay below getViewTypeCount().
         */
        @Override
        public int getItemViewType(int position) {
            Object obj = getItem(position);
            if (obj instanceof Contact) {
                return 0;
            }
            else if (obj instanceof AppContact) {
                return 1;
            }
            return 2;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each builder inflates a fresh view and ignores convertView, so views are not
            // recycled between rows.
            int type = getItemViewType(position);
            switch (type) {
                case 0:
                    convertView = createContactView(convertView, position);
                    break;
                case 1:
                    convertView = createAppContactView(convertView, position);
                    break;
                case 2:
                    convertView = createTitleView(convertView, position);
                default:
                    break;
            }
            return convertView;
        }

        /**
         * Binds an app friend row; the same layout as contact rows is reused.
         */
        private View createAppContactView(View convertView, int position) {
            convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_invoke_chat_role, null, false);
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            ImageView headImg = (ImageView) convertView.findViewById(R.id.avatar);
            ImageView sexImg = (ImageView) convertView.findViewById(R.id.sex);
            TextView userNameTv = (TextView) convertView.findViewById(R.id.tv_user_name);
            TextView roleNameTv = (TextView) convertView.findViewById(R.id.tv_role_name);
            TextView jobTv = (TextView) convertView.findViewById(R.id.tv_job);
            TextView levelTv = (TextView) convertView.findViewById(R.id.tv_level);
            ImageView statusImg = (ImageView) convertView.findViewById(R.id.iv_state);

            AppContact contact = (AppContact) listItems.get(position);
            userNameTv.setText(contact.f_nickname);
            roleNameTv.setText(contact.f_mainRoleName);
            // A main-role description, when present, replaces the level and job. Otherwise a
            // numeric level such as "60" is shown as "Lv 60", and a non-numeric level is shown as
            // given.
            if (!TextUtils.isEmpty(contact.f_mainRoleDesc)) {
                levelTv.setText(contact.f_mainRoleDesc);
                jobTv.setText("");
            }
            else {
                String level = contact.f_mainRoleLevel;
                if (!TextUtils.isEmpty(level) && TextUtils.isDigitsOnly(level)) {
                    level = "Lv " + level;
                }
                levelTv.setText(level);
                jobTv.setText(contact.f_mainRoleJob);
            }
            // Compared by f_userId rather than by identity, so the object recreated by a search
            // reload still shows as checked.
            if (selectedItem instanceof AppContact && ((AppContact) selectedItem).f_userId == contact.f_userId) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            // Game presence takes priority over app presence when choosing the status icon.
            if (contact.f_gameOnline == 1) {
                statusImg.setImageResource(R.drawable.contact_game_online);
            } else if (contact.f_appOnline == 1) {
                statusImg.setImageResource(R.drawable.contact_moblie_online);
            } else {
                statusImg.setImageResource(R.drawable.contact_offline);
            }
            if (contact.f_sex == 1) {
                sexImg.setImageResource(R.drawable.contact_male);
            } else if (contact.f_sex == 2) {
                sexImg.setImageResource(R.drawable.contact_female);
            } else {
                sexImg.setImageDrawable(null);
            }
            // The main-role icon is preferred over the account avatar; if neither exists, no image
            // is requested.
            String headUrl = "";
            if (!TextUtils.isEmpty(contact.f_mainRoleIcon)) {
                headUrl = contact.f_mainRoleIcon;
            } else {
                headUrl = contact.f_avatar;
            }
            if (!TextUtils.isEmpty(headUrl)) {
                ImageLoader.getInstance().displayImage(headUrl, headImg);
            }
            // Both the checkbox and the whole row carry the contact tag. The row id tgt_id_item
            // sends row taps down the selection branch of itemClickListener.
            checkBox.setTag(R.id.contact, contact);
            checkBox.setOnClickListener(itemClickListener);
            convertView.setTag(R.id.contact, contact);
            convertView.setId(R.id.tgt_id_item);
            convertView.setOnClickListener(itemClickListener);
            return convertView;
        }

        /**
         * Title rows get a null click listener, so tapping them does nothing.
         */
        private View createTitleView(View convertView, int position) {
            convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_contact_title, null, false);
            Object obj = getItem(position);
            TextView title = (TextView) convertView.findViewById(R.id.tv_title);
            TextView tips = (TextView) convertView.findViewById(R.id.tv_tips);
            if (obj != null) {
                String titleStr = obj.toString();
                title.setText(titleStr);
                // The tips line shows only under the game-friends heading.
                if (getResources().getString(R.string.game_friends).equals(titleStr)
                        && obj instanceof String) {
                    tips.setVisibility(View.VISIBLE);
                } else {
                    tips.setVisibility(View.GONE);
                }
            }
            convertView.setOnClickListener(null);
            return convertView;
        }

        private View createContactView(View convertView, int position) {
            convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_invoke_chat_role, null, false);
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            ImageView headImg = (ImageView) convertView.findViewById(R.id.avatar);
            ImageView sexImg = (ImageView) convertView.findViewById(R.id.sex);
            TextView userNameTv = (TextView) convertView.findViewById(R.id.tv_user_name);
            TextView roleNameTv = (TextView) convertView.findViewById(R.id.tv_role_name);
            TextView jobTv = (TextView) convertView.findViewById(R.id.tv_job);
            TextView levelTv = (TextView) convertView.findViewById(R.id.tv_level);
            ImageView statusImg = (ImageView) convertView.findViewById(R.id.iv_state);
            View headGroup = convertView.findViewById(R.id.view_avatar);

            Contact contact = (Contact) listItems.get(position);
            // A positive f_groupType marks a group: the sex and status icons are hidden, and
            // member counts replace the role name.
            if (contact.f_groupType > 0) {
                sexImg.setVisibility(View.GONE);
                statusImg.setVisibility(View.GONE);
                Role currentRole = AccountMgr.getInstance().getCurrentRole();
                long roleId = 0;
                if (currentRole != null) {
                    roleId = currentRole.f_roleId;
                }
                RoleFriendShip contactShip = RoleFriendShipManager.getInstance().getShipByRoleContact(roleId, contact.f_roleId);
                // Decides between the composite group avatar and a single icon.
                boolean isSelfGroup = RoleFriendShip.isSelfGroup(contactShip);
                if (isSelfGroup) {
                    headImg.setVisibility(View.GONE);
                    headGroup.setVisibility(View.VISIBLE);
                    AvatarUtils.showGroupAvatar(contact, headGroup, R.array.share_self_group_avatar_size);
                }
                else {
                    headImg.setVisibility(View.VISIBLE);
                    headGroup.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(contact.f_roleIcon)) {
                        ImageLoader.getInstance().displayImage(contact.f_roleIcon, headImg);
                    } else {
                        int size = (int) getResources().getDimension(R.dimen.share_icon_size);
                        // With no icon, a generated drawable labelled with the upper-cased first
                        // character of the name is used (for example, "alpha" gives "A"); the
                        // label is "助" if the name is empty. The drawable is keyed by f_roleId.
                        String tag = "助";
                        if (!TextUtils.isEmpty(contact.f_roleName)) {
                            tag = contact.f_roleName.substring(0, 1).toUpperCase();
                        }
                        Drawable drawable = AvatarDrawableFactory.getInstance().createDrawable(tag, size, size, contact.f_roleId);
                        headImg.setImageDrawable(drawable);
                    }
                }
                int memberTotalCount = GroupMemberShipManager.getInstance().getGroupMemberCount(contact.f_roleId);
                int memberOnlineCount = GroupMemberShipManager.getInstance().getGroupMemberOnlineCount(contact.f_roleId);
                // Formats online and total member counts, for example 3 online out of 10, using
                // chat_group_online.
                roleNameTv.setText(getString(R.string.chat_group_online, memberOnlineCount, memberTotalCount));

                String groupName = contact.f_roleName;
                userNameTv.setText(groupName);
                levelTv.setText("");
                jobTv.setText("");
            } else {
                sexImg.setVisibility(View.VISIBLE);
                statusImg.setVisibility(View.VISIBLE);
                headGroup.setVisibility(View.GONE);
                headImg.setVisibility(View.VISIBLE);

                userNameTv.setText(contact.f_userName);
                roleNameTv.setText(contact.f_roleName);
                String level = contact.f_stringLevel;
                if (!TextUtils.isEmpty(level) && TextUtils.isDigitsOnly(level)) {
                    level = "Lv " + level;
                }
                levelTv.setText(level);
                jobTv.setText(contact.f_roleJob);
                int statusId = R.drawable.contact_offline;
                // Status codes 1 to 4 map to the drawables below; any other value keeps the
                // offline icon.
                switch (contact.f_onlineStatus) {
                case 1:
                    statusId = R.drawable.contact_moblie_online;
                    break;
                case 2:
                    statusId = R.drawable.contact_chatting;
                    break;
                case 3:
                    statusId = R.drawable.contact_game_online;
                    break;
                case 4:
                    statusId = R.drawable.contact_gaming;
                    break;
                default:
                    break;
                }
                statusImg.setImageResource(statusId);
                if (contact.f_userSex == 1) {
                    sexImg.setImageResource(R.drawable.contact_male);
                }
                else if (contact.f_userSex == 2) {
                    sexImg.setImageResource(R.drawable.contact_female);
                } else {
                    sexImg.setImageDrawable(null);
                }
            }
            // Matched by f_roleId, so the same group or friend stays checked after a reload.
            if (selectedItem instanceof Contact && ((Contact) selectedItem).f_roleId == contact.f_roleId) {
                checkBox.setChecked(true);
            }
            else {
                checkBox.setChecked(false);
            }

            // For individual contacts this is the only place the avatar image is loaded.
            if (!TextUtils.isEmpty(contact.f_roleIcon)) {
                ImageLoader.getInstance().displayImage(contact.f_roleIcon, headImg);
            }

            checkBox.setTag(R.id.contact, contact);
            checkBox.setOnClickListener(itemClickListener);
            convertView.setTag(R.id.contact, contact);
            convertView.setId(R.id.tgt_id_item);
            convertView.setOnClickListener(itemClickListener);
            return convertView;
        }

        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                case R.id.checkBox:
                    // A CheckBox has already toggled its state when onClick runs. Unchecking the
                    // box while something is selected clears the selection and disables confirm.
                    if (selectedItem != null && !((CheckBox) view).isChecked()) {
                        selectedItem = null;
                        confirmButton.setEnabled(false);
                        break;
                    }
                // A checkbox that was just checked falls through to here, as does a row tap. The
                // tagged contact replaces any earlier choice, and redrawing the list leaves only
                // that row checked.
                case R.id.tgt_id_item:
                    selectedItem = view.getTag(R.id.contact);
                    notifyDataSetChanged();
                    confirmButton.setEnabled(true);
                    break;
                default:
                    break;
                }
            }
        };
    }
}
