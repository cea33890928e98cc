/*
 * Shows a chat group's member list with a text filter, opens a member's role profile on tap and,
 * for some groups, offers a single member action on long press. Members come either from the local
 * group membership store, refreshed once by a network request, or from paged server requests whose
 * scene depends on the member type passed in the intent. Every source fills allMembers.
 * filterMembers then rebuilds displayedMembers from it using the search text and notifies the
 * adapter, which renders only displayedMembers. Paging is driven by the scroll listener through
 * pageIndex, hasMore and the loading flag.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.GroupMemberShipManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.netscene.ActiveMemberListScene;
import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.netscene.GroupMembersScene;
import com.tencent.gamehelper.netscene.GroupOnlinesScene;
import com.tencent.gamehelper.netscene.MemberActionScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.utils.ViewId;
import com.tencent.gamehelper.utils.ViewInjector;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.LoadingFooterView;
import com.tencent.gamehelper.view.TGTToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/***群成员类***/
public class ChatMembersActivity extends BaseActivity
{
    /***显示在列表中的成员***/
    private List<Contact> displayedMembers = new ArrayList<Contact>();
    /**
     * Filled by ViewInjector in initViews from the matching view id, so it and the other injected
     * views are null until then.
     */
    @ViewId(value = R.id.lv_members)
    private ListView memberListView;
    @ViewId(value = R.id.et_search)
    private EditText searchEditText;
    private ChatMembersAdapter adapter;
    private LoadingFooterView footerView;
    /**
     * True while a paged server request is in flight; the scroll listener checks it so a second
     * page is not queued before the first returns.
     */
    private boolean loading;

    /**
     * Admin uins gathered from the first page's comma-separated "adminUins" value; rows whose
     * f_uin is in this list show the admin badge. It is only ever appended to.
     */
    private List<String> adminUins = new ArrayList<String>();
    /**
     * Every member loaded so far, in load order; the unfiltered source that filterMembers copies
     * from.
     */
    private List<Contact> allMembers = new ArrayList<Contact>();

    /**
     * 0 selects the online-members scene and the plain member title; any other value selects the
     * active-member scene, which also receives the value.
     */
    private int memberType;
    /**
     * 1-based page number for the paged server requests; set to 1 in loadIntentData and advanced
     * by the scroll listener before each further load.
     */
    private int pageIndex;
    private RoleFriendShip friendShip;
    /**
     * Set true after a non-empty page and false after an empty, missing or failed one, or when
     * members come from the local store; paging stops once it is false.
     */
    private boolean hasMore;

    /**
     * Read from the intent; while false no long-press handler is installed on any row.
     */
    private boolean canLongPress;
    /**
     * groupId is looked up in ContactManager to decide whether long press is offered; roleId is
     * the viewer's role, used as the actor of member actions and to skip the popup on its own row.
     */
    private long groupId;
    private long roleId;

    /**
     * Label of the long-press action, chosen by group type when a popup opens; the success toast
     * reads it later, so it holds the label of the most recently opened popup.
     */
    String actionLabel = null;

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener()
    {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            // Acts only once scrolling stops. The footer sits after all adapter rows, so its
            // position equals adapter.getCount(): with 20 members the footer is position 20, and
            // it being the last visible item means the bottom is reached.
            if (scrollState == SCROLL_STATE_IDLE) {
                if (view.getLastVisiblePosition() == adapter.getCount() && hasMore) {
                    if (!loading) {
                        footerView.setVisibility(View.VISIBLE);
                        // pageIndex is advanced before loadMembers because the scene reads it when
                        // it is built.
                        pageIndex++;
                        loadMembers();
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {

        }
    };

    private TextWatcher searchTextWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Any edit, including clearing the text, reruns the filter against allMembers.
            filterMembers();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_chat_members);
        // initViews must run first: loadMembers can reach filterMembers, which reads
        // searchEditText and the adapter.
        initViews();
        loadIntentData();
    }

    private void initViews()
    {
        ViewInjector.inject(this).injectViews();

        searchEditText.addTextChangedListener(searchTextWatcher);

        footerView = new LoadingFooterView(getApplicationContext());
        // Hidden until a further page is requested; the response handler hides it again.
        footerView.setVisibility(View.GONE);
        // Added as a footer so it occupies the position just past the adapter's rows, which the
        // scroll listener relies on.
        memberListView.addFooterView(footerView);
        memberListView.setOnScrollListener(scrollListener);
        memberListView.requestFocus();

        adapter = new ChatMembersAdapter();
        memberListView.setAdapter(adapter);
    }

    private void loadIntentData()
    {
        // Each open starts from the first page, and page 1 is the only page whose admin list is
        // read.
        pageIndex = 1;
        Intent intent = getIntent();
        friendShip = (RoleFriendShip) intent.getSerializableExtra("CHAT_ROLE_FRIEND_SHIP");
        memberType = intent.getIntExtra("CHAT_MEMBER_TYPE", 0);
        canLongPress = intent.getBooleanExtra("CAN_LONG_PRESS", false);
        // groupId and roleId are 0 when the extras are absent.
        groupId = getIntent().getLongExtra("groupId", 0);
        roleId = getIntent().getLongExtra("roleId", 0);
        if (memberType == 0) {
            setTitle(getString(R.string.group_mem));
        } else {
            setTitle(getString(R.string.group_active_mem));
        }
        loadMembers();
    }

    private void loadMembers()
    {
        // For relationship types 1, 7 and 8 members are read from the local store instead of the
        // paged server lists; hasMore is set false so the scroll listener never requests another
        // page.
        if (friendShip != null && (friendShip.f_type == 1 || friendShip.f_type == 7 || friendShip.f_type == 8)) {
            hasMore = false;
            // The store is read on a worker thread; each result is posted to the UI thread before
            // touching allMembers, so the lists and the adapter change only on the main thread.
            new Thread("loadData") {
                @Override
                public void run() {
                    final List<Contact> members = GroupMemberShipManager.getInstance().getGroupMemberByGroup(friendShip.f_roleId);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // allMembers is replaced, not appended to, so the stored list and the
                            // later refreshed list each give one complete list without duplicates.
                            allMembers.clear();
                            allMembers.addAll(members);
                            filterMembers();
                        }
                    });

                    // The refresh needs both the current role and the group's contact; if either
                    // is null only the stored members are shown.
                    final Role currentRole = AccountMgr.getInstance().getCurrentRole();
                    Contact contact = ContactManager.getInstance().getContact(friendShip.f_roleId);
                    if (currentRole != null && contact != null) {
                        GroupMembersScene scene = new GroupMembersScene(currentRole, contact);
                        scene.setOnNetEndListener(new OnNetEndListener() {
                            @Override
                            public void onNetEnd(int i, int i1, String errMsg, JSONObject jsonObject, Object o) {
                                // Whatever result codes the GroupMembersScene ends with, the store
                                // is read again and the displayed list replaced with it.
                                final List<Contact> members = GroupMemberShipManager.getInstance().getGroupMemberByGroup(friendShip.f_roleId);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        allMembers.clear();
                                        allMembers.addAll(members);
                                        filterMembers();
                                    }
                                });
                            }
                        });
                        NetSceneQueue.getInstance().addScene(scene);
                    }
                }
            }.start();
        } else {
            // Set before queuing so the scroll listener cannot queue an overlapping page.
            loading = true;
            BaseNetScene scene = null;
            if (memberType == 0) {
                scene = new GroupOnlinesScene(friendShip, pageIndex);
            } else {
                scene = new ActiveMemberListScene(friendShip, memberType, pageIndex);
            }

            scene.setOnNetEndListener(new OnNetEndListener() {
                @Override
                public void onNetEnd(final int code, final int subcode, final String errMsg, final JSONObject jsonResult, Object userData) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Cleared whatever the outcome so paging can resume.
                            loading = false;
                            footerView.setVisibility(View.GONE);
                            if (code == 0 && subcode == 0) {
                                JSONObject data = jsonResult.optJSONObject("data");
                                if (data != null) {
                                    if (pageIndex == 1) {
                                        String adminUinStr = data.optString("adminUins");
                                        if (!TextUtils.isEmpty(adminUinStr)) {
                                            // For example "101,202" adds the two entries "101" and
                                            // "202".
                                            adminUins.addAll(Arrays.asList(adminUinStr.split(",")));
                                        }
                                    }
                                    JSONArray arr = data.optJSONArray("list");
                                    // A page with items is appended to allMembers and keeps
                                    // hasMore true, so the next idle scroll onto the footer
                                    // fetches page pageIndex + 1; an empty page ends paging.
                                    if (arr != null && arr.length() > 0) {
                                        for (int i = 0; i < arr.length(); i++) {
                                            Contact contact = Contact.parseContact(arr.optJSONObject(i));
                                            allMembers.add(contact);
                                        }
                                        filterMembers();
                                        hasMore = true;
                                    } else {
                                        hasMore = false;
                                    }
                                } else {
                                    hasMore = false;
                                }
                            } else {
                                hasMore = false;
                                // Concatenating with "" turns a null message into the text "null"
                                // instead of passing null.
                                showToast("" + errMsg);
                            }
                        }
                    });
                }
            });
            NetSceneQueue.getInstance().addScene(scene);
        }
    }

    /**
     * 过滤显示成员列表
     */
    private void filterMembers()
    {
        // Rebuilt from scratch on every call. Matching is a case-sensitive substring test on the
        // user name or the role name; && binds tighter than ||, so each name is tested only when
        // non-empty. For example the search "ab" keeps a member named "xaby", and an empty search
        // keeps everyone.
        displayedMembers.clear();
        String condition = searchEditText.getText().toString();
        if (TextUtils.isEmpty(condition)) {
            displayedMembers.addAll(allMembers);
        } else {
            for (Contact contact : allMembers) {
                String userName = contact.f_userName;
                String roleName = contact.f_roleName;
                if (!TextUtils.isEmpty(userName) && userName.contains(condition)
                        || !TextUtils.isEmpty(roleName) && roleName.contains(condition)) {
                    displayedMembers.add(contact);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Renders displayedMembers: positions index that list directly and item ids are just the
     * positions.
     */
    class ChatMembersAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return displayedMembers.size();
        }

        @Override
        public Object getItem(int position)
        {
            return displayedMembers.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null) {
                // Rows are recycled, so every view below is set on every call to overwrite the
                // previous member's values.
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_chat_member, null);
            }

            ImageView avatar = (ImageView) ViewUtils.findView(convertView, R.id.avatar);
            ImageView sex = (ImageView) ViewUtils.findView(convertView, R.id.sex);
            TextView tv_user_name = (TextView) ViewUtils.findView(convertView, R.id.tv_user_name);
            TextView tv_role_name = (TextView) ViewUtils.findView(convertView, R.id.tv_role_name);
            TextView tv_job = (TextView) ViewUtils.findView(convertView, R.id.tv_job);
            TextView tv_level = (TextView) ViewUtils.findView(convertView, R.id.tv_level);
            TextView tv_admin = (TextView) ViewUtils.findView(convertView, R.id.tv_admin);
            ImageView avatarDecorate = (ImageView) ViewUtils.findView(convertView, R.id.chat_avatar_decorate);
            final Contact info = (Contact) getItem(position);
            // Falls back to the role name when the user name is empty.
            tv_user_name.setText(!TextUtils.isEmpty(info.f_userName) ? info.f_userName : info.f_roleName);
            tv_role_name.setText(info.f_roleName);
            String level = info.f_stringLevel;
            // A purely numeric level such as "35" is shown as "Lv 35"; any other text is shown
            // unchanged.
            if (!TextUtils.isEmpty(level) && TextUtils.isDigitsOnly(level)) {
                level = "Lv " + level;
            }
            tv_level.setText(level);
            tv_job.setText(info.f_roleJob);
            // 1 and 2 pick the male and female icons; any other value clears the icon so a
            // recycled row does not keep the old one.
            switch (info.f_userSex) {
                default:
                {
                    sex.setImageDrawable(null);
                    break;
                }
                case 1:
                {
                    sex.setImageResource(R.drawable.contact_male);
                    break;
                }
                case 2:
                {
                    sex.setImageResource(R.drawable.contact_female);
                    break;
                }
            }

            // Visibility is set in both cases because the row may be recycled from an admin's row.
            if (adminUins.contains(info.f_uin)) {
                tv_admin.setVisibility(View.VISIBLE);
            } else {
                tv_admin.setVisibility(View.GONE);
            }

            ImageLoader.getInstance().displayImage(info.f_roleIcon, avatar);
            ChatItemView.loadAvatarFrame(avatarDecorate, sex, info.f_border);

            // The role id is stored on the row so the one shared roleClickListener can read it on
            // tap.
            convertView.setTag(R.id.role_id, info.f_roleId);
            convertView.setOnClickListener(roleClickListener);
            if (canLongPress) {
                // Long press is offered only when the group contact has host type 2 and group type
                // 21000 or 30002.
                final Contact groupInfo = ContactManager.getInstance().getContact(groupId);
                if (groupInfo != null && groupInfo.f_hostType == 2 && (groupInfo.f_groupType == 21000 || groupInfo.f_groupType == 30002)) {
                    convertView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // The viewer's own row gets no popup, but the long press still returns
                            // true, so it is consumed either way.
                            if (roleId != info.f_roleId) {
                                LayoutInflater mLayoutInflater = LayoutInflater.from(ChatMembersActivity.this);
                                final View mView = mLayoutInflater.inflate(R.layout.chat_action_layout, null);
                                // A focusable popup sized to its content; with a non-null
                                // transparent background and outside touch enabled, touches
                                // outside it dismiss it.
                                final PopupWindow mPopupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                                mPopupWindow.setTouchable(true);
                                mPopupWindow.setOutsideTouchable(true);
                                mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
                                // Every entry of the shared action layout except funtion4 is
                                // hidden, together with the dividers and the triangle, leaving a
                                // single button.
                                mView.findViewById(R.id.funtion1).setVisibility(View.GONE);
                                mView.findViewById(R.id.divider1).setVisibility(View.GONE);
                                mView.findViewById(R.id.funtion2).setVisibility(View.GONE);
                                mView.findViewById(R.id.divider2).setVisibility(View.GONE);
                                mView.findViewById(R.id.funtion3).setVisibility(View.GONE);
                                mView.findViewById(R.id.divider3).setVisibility(View.GONE);
                                mView.findViewById(R.id.funtion5).setVisibility(View.GONE);
                                mView.findViewById(R.id.divider4).setVisibility(View.GONE);
                                mView.setBackgroundResource(R.drawable.chat_action_single_selector);
                                mView.findViewById(R.id.triangle).setVisibility(View.GONE);
                                TextView action = (TextView) mView.findViewById(R.id.funtion4);
                                // Padding of 10 dp horizontally and 5 dp vertically, converted to
                                // pixels.
                                int hSpace = ImageOptions.dpToPx(AppInitializer.getInstance().getContext(), 10);
                                int vSpace = ImageOptions.dpToPx(AppInitializer.getInstance().getContext(), 5);
                                action.setPadding(hSpace, vSpace, hSpace, vSpace);
                                action.setTextColor(Color.WHITE);
                                // The label depends on the group type; the long-press guard only
                                // admits these two types.
                                if (groupInfo.f_groupType == 21000) {
                                    actionLabel = "邀请上屏";
                                } else if (groupInfo.f_groupType == 30002) {
                                    actionLabel = "添加至贵宾席";
                                }
                                action.setText(actionLabel);
                                action.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The popup closes before the request is queued; the scene
                                        // receives the viewer's role, the group, the target
                                        // member's role and the value 1.
                                        mPopupWindow.dismiss();
                                        MemberActionScene scene = new MemberActionScene(roleId, groupId, info.f_roleId, 1);
                                        scene.setOnNetEndListener(new OnNetEndListener() {
                                            @Override
                                            public void onNetEnd(int errCode, int errSubCode, String errMsg, JSONObject jsonObject, Object o) {
                                                if (errCode == 0 && errSubCode == 0) {
                                                    // Reads the actionLabel field, so the toast reflects
                                                    // the most recently opened popup.
                                                    TGTToast.showToast(actionLabel + "成功");
                                                } else {
                                                    TGTToast.showToast("" + errMsg);
                                                }
                                            }
                                        });
                                        NetSceneQueue.getInstance().addScene(scene);
                                    }
                                });

                                // Measured with unbounded specs because its size is needed for the
                                // offset before it has been shown.
                                mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                                // showAsDropDown places the popup under the anchor's bottom-left
                                // corner; x centres it over the row and y lifts it by the row
                                // height plus its own height so it sits above the row. A 1080×200
                                // row and a 300×80 popup give x = 390 and y = -280.
                                mPopupWindow.showAsDropDown(v, (v.getWidth() - mView.getMeasuredWidth()) / 2, 0 - v.getHeight() - mView.getMeasuredHeight());
                            }
                            return true;
                        }
                    });
                }
            }

            return convertView;
        }

        /**
         * One listener shared by all rows; the role id comes from the tag set in getView, so it
         * needs no per-position state.
         */
        private View.OnClickListener roleClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ChatMsgHelper2.openRoleAttribute(getApplicationContext(), (Long) v.getTag(R.id.role_id), true);
            }
        };
    }
}
