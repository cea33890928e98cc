/*
 * Shows the settings screen for one chat, in one of several modes chosen in setUpViews from intent
 * extras and the cached relation: a private chat with one role, a common group, or a self-made
 * group, sub-hall or open-black team room. setUpViews binds views and reads local caches, and it
 * must run first because the ids, relation, contact and checkbox fields it sets are read by every
 * later handler. Network scenes queued on NetSceneQueue then fill in the notice, shield state and
 * member lists, and most of their callbacks post to the UI thread before touching views. User
 * actions arrive through onClick: pinning changes only local records, while the other toggles send
 * a scene and flip their checkbox back on failure. Quitting, inviting, blacklisting and renaming
 * report back to the launching screen through setResult or onActivityResult.
 */
package com.tencent.gamehelper.ui.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppFriendShipManager;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.ContactPropertiesManager;
import com.tencent.gamehelper.manager.GameManager;
import com.tencent.gamehelper.manager.GroupMemberShipManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.manager.SessionMgr;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.ContactProperties;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.model.Session;
import com.tencent.gamehelper.netscene.AddBlacklistScene;
import com.tencent.gamehelper.netscene.ActiveMemberListScene;
import com.tencent.gamehelper.netscene.BlacklistRemoveScene;
import com.tencent.gamehelper.netscene.ChatNoticeScene;
import com.tencent.gamehelper.netscene.GroupOnlinesScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.QuitGroupScene;
import com.tencent.gamehelper.netscene.SaveGroupScene;
import com.tencent.gamehelper.netscene.SetMessageSettingScene;
import com.tencent.gamehelper.netscene.ShieldStateScene;
import com.tencent.gamehelper.stats.StatReporter;
import com.tencent.gamehelper.storage.ContactPropertiesStorage;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;
import com.tencent.gamehelper.storage.SessionStorage;
import com.tencent.gamehelper.ui.chat.openblack.OpenBlackSettingActivity;
import com.tencent.gamehelper.ui.contact.ContactPageManager;
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.utils.JsonUtils;
import com.tencent.gamehelper.utils.NetworkUtil;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.CustomDialogFragment;
import com.tencent.gamehelper.view.TGTToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for most bound views itself; onClick dispatches on the view id, and
 * the paired ids of the two layout containers lead to the same action.
 */
public class ChatSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Group contact id from the "chat_group_id" extra, -1 when absent. It is also the key for the
     * mRoleFriendShip lookup in private mode, and the target of the notice, quit, save and invite
     * requests.
     */
    private long mGroupId;
    /**
     * Backing list of the member grid. MemberAdapter keeps this same reference, so
     * loadGroupMembers can append to it and then only needs notifyDataSetChanged; reassigning the
     * field after an adapter exists would leave that adapter on the old list.
     */
    private List<Contact> mMemberList = new ArrayList<>();
    // 活跃成员列表
    private List<Contact> mActiveList = new ArrayList<>();
    private GridView mMemberGridView;
    private GridView mActiveGridView;
    private ActiveMemberAdapter mActiveAdapter;
    private CheckBox mCheckBoxTop;
    private CheckBox mCheckBoxRemind;
    private ImageView mHeadIconView;
    private CheckBox mCheckBoxOnlineAwake;
    /**
     * Game id of the current game, or -1 when there is none; passed to the notice, shield-state
     * and message-setting scenes.
     */
    private int mGamePartition;
    /**
     * Relation between the current role and mGroupId, looked up in both modes and possibly null.
     * The RoleFriendShip.isSelfGroup, isSubHall and isOpenBlackGroup checks on it choose the
     * layout, the checkbox ids and the quit action.
     */
    private RoleFriendShip mRoleFriendShip;
    /**
     * Cached contact for the group id in group mode, replaced by the target's contact in private
     * mode. It supplies the owner, name, member count and blacklist user id, and quitGroup deletes
     * it.
     */
    private Contact mContact;
    private View mAcnnounceView;
    private TextView mAnnounceTv;
    /**
     * Unread marker of the announcement row; loadNotice shows it only for non-managers when the
     * notice time is newer than the stored last click.
     */
    private View mNewMsgTip;
    private MemberAdapter mMemberAdapter;

    private ImageView mInviteIconView;

    private Button mAddBlacklistBtn;
    /**
     * Current blacklist state. setUpViews seeds it from the cache and only a successful add or
     * remove scene flips it; toggleBlacklist reads it to choose which dialog to show.
     */
    private boolean mInBlacklist;
    /**
     * Role id of the other party from the "chat_setting_role" extra, -1 when absent. When it
     * equals mMyRoleId the screen shows the user's own settings, and the toggles and blacklist
     * button are not bound.
     */
    private long mTargetUserId;
    /**
     * User id taken from the target contact, as distinct from its role id; the blacklist scenes
     * take this id, and a value of 0 or less hides the blacklist button.
     */
    private long mContactUserId;
    /**
     * Current account's user id, parsed from the platform account info; it stays 0 when that info
     * is unavailable.
     */
    private long myUserId;

    private boolean mIsGroupSetting;//是否是群聊设置

    private long mGroupOwner;//群主id
    private long mMyRoleId;//当前用户的roleId

    private CheckBox mCbSaveGroup;
    private Button mBtnQuitDissolve;
    private View mRlGroupName;
    private TextView mTvOwner;
    private TextView mTvGroupName;
    private TextView mTvGroupMemberCount;

    private int mMaxMemberCount;

    private int mGameLevel;
    /**
     * Result of the role function-limit check with argument 6; decides whether the blacklist
     * button starts visible.
     */
    private boolean mUserHasFunc;

    /**
     * Row that opens the team room settings; it is visible and clickable only for the owner of an
     * open-black group.
     */
    private View mRlTeamRoomSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_setting);
        setUpViews();
        //大厅转群不做屏蔽和免打扰的功能
        if (mTargetUserId != mMyRoleId && !RoleFriendShip.isSubHall(mRoleFriendShip)) {
            loadShieldState();
        }
        // One receiver is registered for two actions and either action finishes the screen; the
        // single unregisterReceiver call in onDestroy removes both registrations.
        LocalBroadcastManager.getInstance(ChatSettingActivity.this).registerReceiver(mFinishReceiver, new IntentFilter("com.tencent.gamehelper.destroy_parent_activity"));
        //销毁群设置界面的广播
        LocalBroadcastManager.getInstance(this).registerReceiver(mFinishReceiver, new IntentFilter("destory_chat_setting_activity"));
    }

    /**
     * Closes this screen when another screen broadcasts either action through
     * LocalBroadcastManager; both branches end in finish.
     */
    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("destory_chat_setting_activity")) {
                finish();
            } else if (intent.getAction().equals("com.tencent.gamehelper.destroy_parent_activity")) {
                finish();
            }
        }
    };

    /**
     * Reads the extras and the cached account, role, contact and relation data, then fills one of
     * two layout containers: selfGroupChatView for self groups, sub-halls and open-black rooms,
     * and commonGroupChatView for other groups and private chats. The block at the end binds the
     * top, remind and online-awake checkboxes and the blacklist button, unless the target is the
     * current role itself.
     */
    private void setUpViews() {
        Intent intent = getIntent();
        mIsGroupSetting = intent.getBooleanExtra("chat_type", false);
        mTargetUserId = intent.getLongExtra("chat_setting_role", -1);
        mGroupId = intent.getLongExtra("chat_group_id", -1);
        // Starts from the "is_owner" extra; the self-group branch below overrides it by comparing
        // the current role with the group owner.
        mIsOwner = intent.getBooleanExtra("is_owner", false);
        mGroupOwner = intent.getLongExtra("open_black_owner_id", -1);

        final GameItem gameInfo = AccountMgr.getInstance().getCurrentGameInfo();
        mGamePartition = gameInfo == null ? -1 : gameInfo.f_gameId;
        mGameLevel = GameManager.getInstance().getGameLevelLimit(gameInfo);

        Role role = AccountMgr.getInstance().getCurrentRole();
        mMyRoleId = role == null ? -1 : role.f_roleId;
        // mMyRoleId is -1 without a current role, which then never matches a real owner or target
        // id in the comparisons below.
        mUserHasFunc = RoleManager.getInstance().checkFunctionLimit(6, role);

        final AccountMgr.PlatformAccountInfo platformAccountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        // Without platform account info myUserId keeps its default 0, and the blacklist lookup
        // then runs with that value.
        if (platformAccountInfo != null) {
            myUserId = JsonUtils.toLong(platformAccountInfo.userId);
        }

        View commonGroupChatView = findViewById(R.id.common_group_setting_view);
        View selfGroupChatView = findViewById(R.id.self_group_setting_view);
        RelativeLayout memberView = (RelativeLayout)findViewById(R.id.tgt_chat_setting_member);
        RelativeLayout roleFriendView = (RelativeLayout)findViewById(R.id.role_friend_layout);

        // Both lookups use mGroupId even in private mode; the private branch replaces mContact
        // with the target's contact later.
        mContact = ContactManager.getInstance().getContact(mGroupId);
        mRoleFriendShip = RoleFriendShipManager.getInstance().getShipByRoleContact(mMyRoleId, mGroupId);

        if (mIsGroupSetting) {
            StatReporter.reportEnter(21405, 501);
            setTitle(getString(R.string.group_chat_setting));

            // Counts the members of the group contact, or of id 0 when the contact is not cached.
            int memberCount = GroupMemberShipManager.getInstance().getGroupMemberCount(mContact != null ? mContact.f_roleId : 0);

            // These three relation kinds share selfGroupChatView. mIsGroupGridView makes both
            // adapters show sex icons, and the member limit is read from preferences.
            if (RoleFriendShip.isSelfGroup(mRoleFriendShip) || RoleFriendShip.isSubHall(mRoleFriendShip) || RoleFriendShip.isOpenBlackGroup(mRoleFriendShip)) {

                mIsGroupGridView = true;
                mMaxMemberCount = AppPrefs.getInstance().getInt("INVOKE_GROUP_MAX_MEMBERS");

                commonGroupChatView.setVisibility(View.GONE);
                selfGroupChatView.setVisibility(View.VISIBLE);
                mAcnnounceView = findViewById(R.id.ll_announce);
                mRlGroupName = findViewById(R.id.rl_group_name);
                mCbSaveGroup = (CheckBox) findViewById(R.id.cb_save_group);
                mBtnQuitDissolve = (Button) findViewById(R.id.btn_quit);
                mNewMsgTip = findViewById(R.id.tv_announce_tip);
                mTvGroupName = (TextView) findViewById(R.id.tv_group_name);
                mMemberGridView = (GridView)findViewById(R.id.gv_self_group);
                mTvOwner = (TextView) findViewById(R.id.tv_owner);
                mTvGroupMemberCount = (TextView) findViewById(R.id.tv_member_count);
                mBtnQuitDissolve.setOnClickListener(this);

                mAnnounceTv = (TextView) selfGroupChatView.findViewById(R.id.tv_announce_content);


                // Each branch fills ownerName for the owner label; only the self-group branch uses
                // ownerId.
                String ownerName = "";
                long ownerId = 0;
                if (RoleFriendShip.isSelfGroup(mRoleFriendShip)) {
                    mCbSaveGroup.setOnClickListener(this);
                    mRlGroupName.setOnClickListener(this);
                    mTvGroupName.setText(mContact != null ? mContact.f_roleName : "");
                    ownerId = mContact != null ? mContact.f_owner : 0;
                    // For self groups, ownership is decided by comparing the current role with the
                    // contact's owner id. The owner gets a dissolve button and no save row;
                    // everyone else gets a quit button.
                    mIsOwner = (mMyRoleId == ownerId);
                    if (mIsOwner) {
                        if (role != null) {
                            ownerName = role.f_roleName;
                        }
                        mBtnQuitDissolve.setText(getString(R.string.group_dissolve));
                        findViewById(R.id.ll_save_group).setVisibility(View.GONE);
                    } else {
                        Contact owner = ContactManager.getInstance().getContact(ownerId);
                        if (owner != null) {
                            ownerName = owner.f_roleName;
                        }
                        mBtnQuitDissolve.setText(getString(R.string.group_quit));
                        // For non-owners the save checkbox mirrors the relation type: type 7
                        // checks it, type 8 clears it, and any other value leaves the layout
                        // default.
                        if (mRoleFriendShip.f_type == 7) {
                            mCbSaveGroup.setChecked(true);
                        } else if (mRoleFriendShip.f_type == 8) {
                            mCbSaveGroup.setChecked(false);
                        }
                    }
                    findViewById(R.id.rl_group_name).setOnClickListener(this);
                    mTvOwner.setText(getString(R.string.group_owner, ownerName));
                    mTvGroupMemberCount.setText(getString(R.string.group_members, memberCount));

                    if (mContact != null) {
                        // Takes the first 20 cached members with an empty filter. When fewer come
                        // back, one placeholder is appended: 12 members give 13 cells with the
                        // invite cell last, while 20 members give no invite cell.
                        mMemberList = ContactManager.getInstance().getGroupMembersById(mGroupId, "",0, 20);
                    }
                    if (mMemberList.size() < 20) {
                        // roleId 为 -1 的占位项显示为邀请按钮
                        Contact invite = new Contact();
                        invite.f_roleId = -1;
                        mMemberList.add(invite);
                    }
                } else if (RoleFriendShip.isOpenBlackGroup(mRoleFriendShip)) {
                    findViewById(R.id.ll_save_group).setVisibility(View.GONE);
                    findViewById(R.id.ll_disturb_view).setVisibility(View.GONE);
                    findViewById(R.id.disturb_view_divider).setVisibility(View.GONE);
                    findViewById(R.id.rl_group_name).setVisibility(View.GONE);
                    mBtnQuitDissolve.setVisibility(View.GONE);

                    mRlTeamRoomSetting = findViewById(R.id.rl_team_room_setting);
                    // Only the owner, as passed in the "is_owner" extra, sees the settings row;
                    // non-owners also lose the divider above it.
                    if (mIsOwner) {
                        mRlTeamRoomSetting.setVisibility(View.VISIBLE);
                        mRlTeamRoomSetting.setOnClickListener(this);
                    } else {
                        findViewById(R.id.rl_group_name_divider).setVisibility(View.GONE);
                        mRlTeamRoomSetting.setVisibility(View.GONE);
                    }

                    View makeTopView = selfGroupChatView.findViewById(R.id.ll_make_top);
                    // Adds 10dp to the make-top row's existing top margin. The cast is guarded, so
                    // params of another layout type are left untouched.
                    if (makeTopView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) makeTopView.getLayoutParams();
                        params.topMargin = params.topMargin + ImageOptions.dpToPx(getApplicationContext(),10);
                        makeTopView.setLayoutParams(params);
                    }

                    ownerName = getString(R.string.team_room_mem);
                    mTvOwner.setText(ownerName);
                    mTvGroupMemberCount.setText(getString(R.string.team_room_members, memberCount));

                    // setCompoundDrawables draws with the drawable's current bounds, so they are
                    // set to its minimum size first; without that the arrow would not be drawn at
                    // a usable size.
                    Drawable drawable = getResources().getDrawable(R.drawable.next);
                    drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                    mTvGroupMemberCount.setCompoundDrawables(null,null,drawable,null);
                    mTvGroupMemberCount.setCompoundDrawablePadding(ImageOptions.dpToPx(getApplicationContext(),5));

                    // Type 0 opens the full member list.
                    mTvGroupMemberCount.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openMembers(0);
                        }
                    });
                    loadGroupMembers();
                } else {
                    // Sub-hall mode: the count text comes straight from mContact, so this branch
                    // depends on the group contact being cached.
                    findViewById(R.id.ll_save_group).setVisibility(View.GONE);
                    findViewById(R.id.ll_disturb_view).setVisibility(View.GONE);
                    findViewById(R.id.iv_group_name).setVisibility(View.GONE);

                    View makeTopView = selfGroupChatView.findViewById(R.id.ll_make_top);
                    if (makeTopView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) makeTopView.getLayoutParams();
                        params.topMargin = params.topMargin + ImageOptions.dpToPx(getApplicationContext(),10);
                        makeTopView.setLayoutParams(params);
                    }

                    ownerName = getString(R.string.group_mem);
                    mTvOwner.setText(ownerName);
                    mTvGroupMemberCount.setText(mContact.f_friendGroupCountStr + "");

                    Drawable drawable = getResources().getDrawable(R.drawable.next);
                    drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                    mTvGroupMemberCount.setCompoundDrawables(null,null,drawable,null);
                    mTvGroupMemberCount.setCompoundDrawablePadding(ImageOptions.dpToPx(getApplicationContext(),5));

                    mTvGroupMemberCount.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openMembers(0);
                        }
                    });

                    mBtnQuitDissolve.setText(getString(R.string.group_quit));

                    // The hall name comes from the "CHAT_HALL_NAME" extra rather than from the
                    // contact.
                    mTvGroupName.setText(intent.getStringExtra("CHAT_HALL_NAME") + "");


                    loadGroupMembers();

                    // The active-member text stays empty until loadActiveMembers writes "N人在线";
                    // tapping it opens the member list with type 1.
                    findViewById(R.id.rl_active_member).setVisibility(View.VISIBLE);
                    TextView onLineCount = (TextView) findViewById(R.id.tv_active_member);
                    onLineCount.setText("");
                    Drawable drawable1 = getResources().getDrawable(R.drawable.next);
                    drawable1.setBounds(0,0,drawable1.getMinimumWidth(),drawable1.getMinimumHeight());
                    onLineCount.setCompoundDrawables(null,null,drawable1,null);
                    onLineCount.setCompoundDrawablePadding(ImageOptions.dpToPx(getApplicationContext(),5));

                    onLineCount.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openMembers(1);
                        }
                    });

                    mActiveGridView =  (GridView)findViewById(R.id.gv_active_group);

                    // The adapter is bound to mActiveList before loading starts, so the members
                    // the callback appends show after notifyDataSetChanged.
                    mActiveAdapter = new ActiveMemberAdapter(mActiveList);
                    mActiveGridView.setAdapter(mActiveAdapter);
                    loadActiveMembers();
                }
                // Whichever runs first, this line or the loadGroupMembers callback that may create
                // its own adapter, both adapters wrap the same mMemberList, so appended members
                // appear in the grid.
                mMemberAdapter = new MemberAdapter(mMemberList);
                mMemberGridView.setAdapter(mMemberAdapter);
            } else {
                // Common group mode: counts and the preview grid are filled only for relation
                // types 1, 2 and 3; other types keep an empty grid and the layout's default texts.
                commonGroupChatView.setVisibility(View.VISIBLE);
                selfGroupChatView.setVisibility(View.GONE);
                mAcnnounceView = findViewById(R.id.tgt_group_announce);
                mNewMsgTip = findViewById(R.id.new_msg_tip);
                mAnnounceTv = (TextView) commonGroupChatView.findViewById(R.id.tv_announce_content);
                memberView.setOnClickListener(this);
                memberView.setVisibility(View.VISIBLE);
                roleFriendView.setVisibility(View.GONE);
                mMemberGridView = (GridView)findViewById(R.id.tgt_user_icon_gridview);
                TextView onLineCount = (TextView) memberView.findViewById(R.id.tgt_chat_tv_total_online);
                TextView totalCount = (TextView) memberView.findViewById(R.id.tgt_chat_tv_total);

                findViewById(R.id.tgt_chat_setting_friend_awake_view).setVisibility(View.GONE);
                findViewById(R.id.add_blacklist_btn).setVisibility(View.GONE);
                if (mContact != null && mRoleFriendShip != null) {
                    if (mRoleFriendShip.f_type == 1 || mRoleFriendShip.f_type == 2 || mRoleFriendShip.f_type == 3) {
                        // 在线人数
                        int onLineNum = GroupMemberShipManager.getInstance().getGroupMemberOnlineCount(mContact.f_roleId);
                        String onLineString = getString(R.string.total_online, onLineNum);
                        onLineCount.setText(onLineString);
                        String totalString = getString(R.string.total_number, memberCount);
                        totalCount.setText(totalString);
                        // Replaces mMemberList with the preview subset, which the grid adapter on
                        // the next line then wraps.
                        mMemberList = getPreviewMembers(mContact,mRoleFriendShip);
                    }
                }
                mMemberGridView.setAdapter(new MemberAdapter(mMemberList));
                // Tapping any grid cell opens the full member list, but only when the relation is
                // known.
                mMemberGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (mRoleFriendShip != null) {
                            openMembers(0);
                        }
                    }
                });
            }
            // Every group mode shows the announcement row; loadNotice later fills it and makes it
            // clickable.
            mAcnnounceView.setVisibility(View.VISIBLE);
            loadNotice();
        } else {
            commonGroupChatView.setVisibility(View.VISIBLE);
            selfGroupChatView.setVisibility(View.GONE);

            // The user's own settings, or a launch from the settings button, hide the toggle view
            // and report a different enter statistic. onDestroy repeats this test to report the
            // matching exit id.
            if (intent.getBooleanExtra("KEY_FROM_SETTING_BUTTON", false) || mTargetUserId == mMyRoleId) {
                StatReporter.reportEnter(21407, 501);
                findViewById(R.id.tgt_chat_setting_toggle_view).setVisibility(View.GONE);
            } else {
                StatReporter.reportEnter(21404, 501);
            }

            // Private mode switches mContact to the target's contact; the blacklist block below
            // reads its f_userId.
            mContact = ContactManager.getInstance().getContact(mTargetUserId);

            memberView.setVisibility(View.GONE);
            roleFriendView.setVisibility(View.VISIBLE);
            mHeadIconView = (ImageView)roleFriendView.findViewById(R.id.headicon_view);
            mHeadIconView.setOnClickListener(this);

            mInviteIconView = (ImageView) roleFriendView.findViewById(R.id.iv_invoke_group);
            mInviteIconView.setOnClickListener(this);

            RoleFriendShip rfs = RoleFriendShipManager.getInstance().getShipByRoleContact(mMyRoleId, mTargetUserId);
            // The invite-to-group icon shows unless the relation type is 4 or 5; INVISIBLE keeps
            // its space in the row.
            if (rfs == null || (rfs.f_type != 4 && rfs.f_type != 5)) {
                mInviteIconView.setVisibility(View.VISIBLE);
            } else {
                mInviteIconView.setVisibility(View.INVISIBLE);
            }

            mAcnnounceView = findViewById(R.id.tgt_group_announce);
            mAcnnounceView.setVisibility(View.GONE);

            // The friend-awake row is kept only when the current role has a friends category and
            // the target appears among its relations; the scan stops at the first match.
            boolean hasInFriendShip = false;
            Role currentRole = AccountMgr.getInstance().getCurrentRole();
            if (currentRole != null) {
                List<RoleFriendShip> friendShipList = RoleFriendShipManager.getInstance().getFriendShipByRole(currentRole.f_roleId);
                for (RoleFriendShip roleFriendShip : friendShipList) {
                    if (roleFriendShip.f_roleId == mTargetUserId) {
                        hasInFriendShip = true;
                        break;
                    }
                }
            }
            if (!ContactPageManager.hasFriendsCategory(currentRole) || !hasInFriendShip) {
                findViewById(R.id.tgt_chat_setting_friend_awake_view).setVisibility(View.GONE);
            }
            setTitle(getString(R.string.single_chat_setting));

            loadHeadIcon();
        }

        // The checkboxes and the blacklist button are bound only when the target is not the
        // current role. Otherwise mCheckBoxTop, mCheckBoxRemind and mCheckBoxOnlineAwake stay
        // null, and loadShieldState and the toggle handlers are reached only through this path.
        if (mTargetUserId != mMyRoleId) {
            if (RoleFriendShip.isSelfGroup(mRoleFriendShip) || RoleFriendShip.isSubHall(mRoleFriendShip) || RoleFriendShip.isOpenBlackGroup(mRoleFriendShip)) {
                // The self and common containers use separate checkbox ids, and onClick maps both
                // pairs to the same handlers.
                mCheckBoxTop = (CheckBox) findViewById(R.id.cb_make_top);
                mCheckBoxRemind = (CheckBox) findViewById(R.id.cb_mute);
            } else {
                mCheckBoxTop = (CheckBox) findViewById(R.id.tgt_chat_setting_cb_make_top);
                mCheckBoxRemind = (CheckBox) findViewById(R.id.tgt_chat_setting_cb_tips);
            }
            mCheckBoxTop.setOnClickListener(this);
            mCheckBoxRemind.setOnClickListener(this);

            // The online-awake checkbox always comes from the common layout id, whatever the mode.
            mCheckBoxOnlineAwake = (CheckBox) findViewById(R.id.tgt_chat_setting_cb_online_awake);
            mCheckBoxOnlineAwake.setOnClickListener(this);

            // ------------------------------- 是否加入黑名单 --------------------------------- //
            mAddBlacklistBtn = (Button) findViewById(R.id.add_blacklist_btn);
            mAddBlacklistBtn.setOnClickListener(this);

            // Visibility starts from the function-limit check; the block below can hide the button
            // again when the contact has no positive user id.
            if (mUserHasFunc) {
                mAddBlacklistBtn.setVisibility(View.VISIBLE);
            } else {
                mAddBlacklistBtn.setVisibility(View.GONE);
            }

            // Without a cached contact, mInBlacklist stays false and the button keeps its layout
            // text.
            if (mContact != null) {
                mContactUserId = mContact.f_userId;
                if (mContactUserId > 0) {
                    mInBlacklist = AppFriendShipManager.getInstance().isAppBlacklist(mContactUserId, myUserId);
                    if (mInBlacklist) {
                        mAddBlacklistBtn.setText("取消黑名单");
                    } else {
                        mAddBlacklistBtn.setText("加入黑名单");
                    }
                } else {
                    findViewById(R.id.add_blacklist_btn).setVisibility(View.GONE);
                }
            }

            // 置顶和提示的处理. 子大厅用父大厅的角色Id, 普通的群聊用群Id, 私聊用对方的roleId
            long toRoleId;
            // The same target-id rule appears in toggleTop: a sub-hall uses the parent role id
            // from the extra, or 0 when it is missing.
            if (RoleFriendShip.isSubHall(mRoleFriendShip)) {
                toRoleId = getIntent().getLongExtra("CHAT_HALL_PARENT_ROLE_ID", 0);
            } else if (mIsGroupSetting) {
                toRoleId = mGroupId;
            } else {
                toRoleId = mTargetUserId;
            }
            // Reads the property record of type 0. A non-zero pin time, notify state 1 and
            // online-awake 1 each tick their box; a missing record leaves every box at its layout
            // default.
            ContactProperties properties = ContactPropertiesManager.getInstance().getContactProperties(toRoleId, mMyRoleId, 0);
            if (properties != null) {
                if (properties.f_pushTopTime != 0) {
                    mCheckBoxTop.setChecked(true);
                }
                if (properties.f_notifyState == 1) {
                    mCheckBoxRemind.setChecked(true);
                }
                if (properties.f_olineAwake == 1) {
                    mCheckBoxOnlineAwake.setChecked(true);
                }
            }
        }
    }

    /**
     * Set only for self groups, sub-halls and open-black rooms; both adapters read it to decide
     * whether to show the sex icon.
     */
    private boolean mIsGroupGridView;

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mIsGroupSetting) {
            loadNotice();
        }
    }

    /**
     * Shows the target's avatar through ImageLoader; nothing is loaded when the contact is not
     * cached.
     */
    private void loadHeadIcon() {
        Contact contact = ContactManager.getInstance().getContact(mTargetUserId);
        if (contact != null) {
            ImageLoader.getInstance().displayImage(contact.f_roleIcon, mHeadIconView);
        }
    }

    //群聊公告
    private String mNoticeData;
    /**
     * True when the current role owns the group. It chooses the dissolve or quit wording in
     * confirmQuit and quitGroup, and shows the team room settings row.
     */
    private boolean mIsOwner;
    /**
     * Queues a ChatNoticeScene. On success the raw "data" object is kept in mNoticeData for
     * openAnnounce, and on the UI thread the row becomes clickable, the unread marker is set and a
     * non-empty notice is shown. Failures are ignored, so the row stays unclickable.
     */
    private void loadNotice() {
        ChatNoticeScene chatNoticeScene = new ChatNoticeScene(mGamePartition, mMyRoleId, mGroupId);
        chatNoticeScene.setOnNetEndListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int errCode, int subCode, String errMsg, final JSONObject data, Object extra) {
                if (errCode == 0 && subCode == 0) {
                    JSONObject object = null;
                    try {
                        object = data.getJSONObject("data");
                        mNoticeData = object.toString();
                        final JSONObject finalObject = object;
                        final boolean isManager = object.optBoolean("isManager");
                        // optInt returns 0 when "noticeTime" is missing, which never beats a
                        // stored click time. For example, with a stored click of 500 and a notice
                        // time of 800, a non-manager sees the marker; after openAnnounce stores
                        // the current seconds, the onRestart reload hides it.
                        final long annouceTime = object.optInt("noticeTime");
                        final long lastClickTime = AppPrefs.getInstance().getLong("KEY_CHAT_CLICK_NOTICE_CONFIG");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAcnnounceView.setOnClickListener(ChatSettingActivity.this);
                                //非管理员且有新公告时显示未读标识
                                if (!isManager && annouceTime > lastClickTime) {
                                    mNewMsgTip.setVisibility(View.VISIBLE);
                                } else {
                                    mNewMsgTip.setVisibility(View.GONE);
                                }
                                String notice = finalObject.optString("notice");
                                // An empty notice leaves the text view as the layout had it.
                                if (!TextUtils.isEmpty(notice)) {
                                    mAnnounceTv.setVisibility(View.VISIBLE);
                                    mAnnounceTv.setText(notice);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        NetSceneQueue.getInstance().add(chatNoticeScene);
    }

    /**
     * Queries the remind and online-awake state for a friend or a group. On success it copies both
     * into the checkboxes and saves them locally; on error the cached values from setUpViews stay.
     */
    private void loadShieldState() {
        String targetType = "friend";
        long targetId = mTargetUserId;
        if (mIsGroupSetting) {
            targetId = mGroupId;
            targetType = "group";
        }

        ShieldStateScene shieldStateScene = new ShieldStateScene(mGamePartition, mMyRoleId, targetId, targetType);
        shieldStateScene.setOnNetEndListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int errCode, final int subCode, String errMsg, final JSONObject data, Object extra) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (errCode == 0 && subCode == 0) {
                            if (data != null) {
                                JSONObject json = data.optJSONObject("data");
                                // "shield" drives the remind box and "notify" drives the
                                // online-awake box; any value other than 1 unchecks them.
                                boolean remind = json.optInt("shield") == 1 ? true : false;
                                boolean onlineAwake = json.optInt("notify") == 1 ? true : false;
                                // mute 状态暂不处理
                                boolean mute = json.optInt("mute") == 1  ? true : false;
                                mCheckBoxRemind.setChecked(remind);
                                mCheckBoxOnlineAwake.setChecked(onlineAwake);
                                //更新本地
                                saveNotifyProperties();
                            }
                        }
                    }
                });
            }
        });
        NetSceneQueue.getInstance().add(shieldStateScene);
    }


    @Override
    protected void onDestroy() {
        // The exit statistic repeats the branch test used for the enter statistic in setUpViews.
        if (mIsGroupSetting) {
            StatReporter.reportExit(21405);
        } else if (getIntent().getBooleanExtra("KEY_FROM_SETTING_BUTTON", false) || mTargetUserId == mMyRoleId) {
            StatReporter.reportExit(21407);
        } else {
            StatReporter.reportExit(21404);
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFinishReceiver);
        super.onDestroy();

    }

    /**
     * A CheckBox toggles itself before its click listener runs, so isChecked already holds the
     * requested state. Being offline or getting a server error flips it back. The request sends
     * shield in the first setting slot and -1 in the other two.
     */
    private void toggleNotify() {
        if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            mCheckBoxRemind.setChecked(!mCheckBoxRemind.isChecked());
            showToast("设置失败，请检查网络");
            return;
        }
        int shield = mCheckBoxRemind.isChecked() ? 1 : 0;
        long targetId = mTargetUserId;
        String targetType = "friend";
        if (mIsGroupSetting) {
            targetId = mGroupId;
            targetType = "group";
        }

        SetMessageSettingScene msgScene = new SetMessageSettingScene(mGamePartition, mMyRoleId, targetId, shield, -1, -1, targetType);
        msgScene.setOnNetEndListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int errCode, final int subCode, final String errMsg, JSONObject data, Object extra) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (errCode == 0 && subCode == 0) {
                            saveNotifyProperties();
                            if (mCheckBoxRemind.isChecked()) {
                                StatReporter.reportClick(21414, 501);
                            } else {
                                StatReporter.reportClick(21415, 501);
                            }
                        } else {
                            mCheckBoxRemind.setChecked(!mCheckBoxRemind.isChecked());
                            showToast("" + errMsg);
                        }
                    }
                });
            }
        });
        NetSceneQueue.getInstance().add(msgScene);
    }

    /**
     * Changes only local data and sends no request. The pin time is stored in seconds and 0 means
     * unpinned; for example 5,000,123 ms becomes 5000.
     */
    private void toggleTop() {
        boolean top = mCheckBoxTop.isChecked();
        long toRoleId;
        if (RoleFriendShip.isSubHall(mRoleFriendShip)) {
            toRoleId = getIntent().getLongExtra("CHAT_HALL_PARENT_ROLE_ID", 0);
        } else {
            toRoleId = mIsGroupSetting ? mGroupId : mTargetUserId;
        }
        ContactProperties properties = ContactPropertiesManager.getInstance().getContactProperties(toRoleId, mMyRoleId, 0);
        if (properties != null) {
            if (top) {
                properties.f_pushTopTime = System.currentTimeMillis()/1000;
                StatReporter.reportClick(21418, 501);
            } else {
                properties.f_pushTopTime = 0;
                StatReporter.reportClick(21419, 501);
            }
        } else {
            // With no record, one is created with property type 0, owned by the current role, for
            // this target, so the next lookup with the same three keys finds it.
            properties = new ContactProperties();
            properties.f_properType = 0;
            properties.f_belongToRoleId = mMyRoleId;
            properties.f_roleId = toRoleId;
            if (top) {
                properties.f_pushTopTime = System.currentTimeMillis()/1000;
                StatReporter.reportClick(21418, 501);
            } else {
                properties.f_pushTopTime = 0;
                StatReporter.reportClick(21419, 501);
            }
        }

        ContactPropertiesStorage.getInstance().addOrUpdate(properties, false);

        // The session's pin time is kept in step with the property record, but only when a session
        // for this target exists.
        Session session = SessionMgr.getInstance().getSession(0, toRoleId, mMyRoleId);
        if (session != null) {
            session.f_pushTopTime = properties.f_pushTopTime;
            SessionStorage.getInstance().update(session);
        }
    }



    /**
     * Works like toggleNotify, but always targets mTargetUserId with type "friend" and sends the
     * notify flag in the second slot, with -1 in the others.
     */
    private void toggleOnlineAwake() {
        if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            mCheckBoxOnlineAwake.setChecked(!mCheckBoxOnlineAwake.isChecked());
            showToast("设置失败，请检查网络");
            return;
        }
        int notify = mCheckBoxOnlineAwake.isChecked() ? 1 : 0;
        SetMessageSettingScene msgScene = new SetMessageSettingScene(mGamePartition, mMyRoleId, mTargetUserId, -1, notify, -1, "friend");
        msgScene.setOnNetEndListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int errCode, final int subCode, final String errMsg, JSONObject data, Object extra) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (errCode == 0 && subCode == 0) {
                            saveNotifyProperties();
                            if (mCheckBoxOnlineAwake.isChecked()) {
                                StatReporter.reportClick(21420, 501);
                            } else {
                                StatReporter.reportClick(21421, 501);
                            }
                        } else {
                            mCheckBoxOnlineAwake.setChecked(!mCheckBoxOnlineAwake.isChecked());
                            showToast("" + errMsg);
                        }
                    }
                });
            }
        });
        NetSceneQueue.getInstance().add(msgScene);
    }

    /**
     * Writes both checkbox states into the local record, creating it if needed. The target is the
     * group id in group mode and the target role id otherwise. Callers run it only after the
     * server confirmed or reported the state.
     */
    private void saveNotifyProperties() {
        long toRoleId = mIsGroupSetting ? mGroupId : mTargetUserId;
        ContactProperties properties = ContactPropertiesManager.getInstance().getContactProperties(toRoleId, mMyRoleId, 0);
        if (properties == null) {
            properties = new ContactProperties();
            properties.f_properType = 0;
            properties.f_belongToRoleId = mMyRoleId;
            properties.f_roleId = toRoleId;
        }
        if (mCheckBoxRemind.isChecked()) {
            properties.f_notifyState = 1;
        } else {
            properties.f_notifyState = 0;
        }
        if (mCheckBoxOnlineAwake.isChecked()) {
            properties.f_olineAwake = 1;
        } else {
            properties.f_olineAwake = 0;
        }
        ContactPropertiesStorage.getInstance().addOrUpdate(properties, false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id) {
            case R.id.headicon_view:
                openRoleAttribute();
                break;
            case R.id.iv_invoke_group:
                invokeGroupChat();
                break;
            case R.id.tgt_chat_setting_member:
                if (mRoleFriendShip != null) {
                    openMembers(0);
                }
                break;
            case R.id.tgt_group_announce:
            case R.id.ll_announce:
                openAnnounce();
                break;
            case R.id.tgt_chat_setting_cb_tips:
            case R.id.cb_mute:
                toggleNotify();
                break;
            case R.id.tgt_chat_setting_cb_make_top:
            case R.id.cb_make_top:
                toggleTop();
                break;
            case R.id.tgt_chat_setting_cb_online_awake:
                toggleOnlineAwake();
                break;
            case R.id.add_blacklist_btn:
                toggleBlacklist();
                break;
            case R.id.rl_group_name:
                modifyGroupName();
                break;
            case R.id.rl_team_room_setting:
                openTeamRoomSetting();
                break;
            case R.id.cb_save_group:
                toggleSaveGroup();
                break;
            case R.id.btn_quit:
                if (RoleFriendShip.isSelfGroup(mRoleFriendShip)) {
                    confirmQuit();
                } else if (RoleFriendShip.isSubHall(mRoleFriendShip)) {
                    exitSubHall();
                }
                break;
        }
    }

    /**
     * Passes the group id and chat type 1 inside a bundle under the arguments key, plus an enter
     * value of 2.
     */
    private void openTeamRoomSetting() {
        Intent intent = new Intent(ChatSettingActivity.this, OpenBlackSettingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("CHAT_OPEN_BLACK_GROUP_ID", mGroupId);
        bundle.putInt("KEY_CHAT_TYPE", 1);
        intent.putExtra("KEY_OPEN_BLACK_SETTING_ARGUMENTS", bundle);
        intent.putExtra("KEY_ENTER", 2);
        startActivity(intent);
    }

    /**
     * The dialog's text and action depend on mInBlacklist. Confirming queues an add or remove
     * scene with mContactUserId. On success the state flips, the button text changes, and the
     * result code tells the caller the new state: OK after adding, CANCELED after removing. On
     * failure the server message is shown and the state is kept.
     */
    private void toggleBlacklist() {
        final CustomDialogFragment dialog = new CustomDialogFragment();
        dialog.setRightTextColor(R.color.r_btn_black_orange);
        View.OnClickListener listener;
        if (!mInBlacklist) {
            dialog.setTitleText("加入黑名单");
            dialog.setMessageText(getResources().getText(R.string.add_blacklist_content));
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    showProgress("加入黑名单");
                    AddBlacklistScene scene = new AddBlacklistScene(mContactUserId);
                    scene.setOnNetEndListener(new OnNetEndListener() {
                        @Override
                        public void onNetEnd(final int errCode, final int subCode, String errMsg, final JSONObject data, Object extra) {
                            hideProgress();
                            if (errCode == 0 && subCode == 0) {
                                mInBlacklist = true;
                                setBlacklistButtonText(mAddBlacklistBtn, "取消黑名单");
                                setResult(Activity.RESULT_OK, getIntent());
                            } else {
                                Toast.makeText(ChatSettingActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    NetSceneQueue.getInstance().add(scene);
                }
            };
        } else {
            dialog.setTitleText("取消黑名单");
            dialog.setMessageText(getResources().getText(R.string.cancel_blacklist_content));
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    showProgress("取消黑名单");
                    BlacklistRemoveScene scene = new BlacklistRemoveScene(mContactUserId);
                    scene.setOnNetEndListener(new OnNetEndListener() {
                        @Override
                        public void onNetEnd(final int errCode, final int subCode, String errMsg, final JSONObject data, Object extra) {
                            hideProgress();
                            if (errCode == 0 && subCode == 0) {
                                mInBlacklist = false;
                                setBlacklistButtonText(mAddBlacklistBtn, "加入黑名单");
                                setResult(Activity.RESULT_CANCELED, getIntent());
                            } else {
                                Toast.makeText(ChatSettingActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    NetSceneQueue.getInstance().add(scene);
                }
            };
        }
        dialog.setRightClickListener(listener);
        dialog.show(getSupportFragmentManager(),"add_or_del_blacklist");
    }

    /**
     * Posts to the UI thread because it is called from scene callbacks; a null button or text is
     * skipped.
     */
    private void setBlacklistButtonText(final Button button, final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (button != null && text != null) {
                    button.setText(text);
                }
            }
        });
    }

    /**
     * Passes the cached notice JSON, which is set by then because the row becomes clickable only
     * after a successful load. Storing the current seconds as the last click time clears the
     * unread marker on the next loadNotice.
     */
    private void openAnnounce() {
        Intent intent = new Intent(ChatSettingActivity.this, AnnounceBoardActivity.class);
        intent.putExtra("data", mNoticeData);
        intent.putExtra("groupId", mGroupId);
        startActivity(intent);
        long time = System.currentTimeMillis()/1000;
        AppPrefs.getInstance().putLong("KEY_CHAT_CLICK_NOTICE_CONFIG", time);
    }

    private void openRoleAttribute() {
        RoleAttributeActivity.launch(this, mTargetUserId);
    }

    /**
     * Grid cells for members plus the invite placeholder; the position serves as the item id.
     */
    private class MemberAdapter extends BaseAdapter {
        private List<Contact> items = new ArrayList<>();
        public MemberAdapter(List<Contact> list) {
            items = list;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.chat_user_icon_grid, null, false);
            }
            final Contact contact = (Contact) getItem(position);
            ImageView userHeadView = (ImageView) ViewUtils.findView(convertView, R.id.tgt_chat_setting_userIcon);
            View owner_tag = ViewUtils.findView(convertView, R.id.owner_tag);
            ImageView ivSex = (ImageView) ViewUtils.findView(convertView, R.id.iv_sex);
            String roleIcon;
            // A positive role id marks a real member, whose avatar opens their profile; any other
            // id, as with the -1 placeholder, draws the add icon and opens inviteMember.
            if (contact.f_roleId > 0) {
                if (mIsGroupGridView) {
                    roleIcon = contact.f_roleIcon;
                    ivSex.setVisibility(View.VISIBLE);
                    // The sex icon is set only for contacts with f_vest 0: 1 shows male, 2 female,
                    // and other values clear the image.
                    if (contact.f_vest == 0) {
                        if (contact.f_userSex == 1) {
                            ivSex.setImageResource(R.drawable.contact_male);
                        } else if (contact.f_userSex == 2) {
                            ivSex.setImageResource(R.drawable.contact_female);
                        } else {
                            ivSex.setImageResource(0);
                        }
                    }
                } else {
                    roleIcon = contact.f_roleIcon;
                    ivSex.setVisibility(View.GONE);
                }

                // The owner tag is set only in open-black rooms, by comparing each member with
                // mGroupOwner from the extras.
                if (RoleFriendShip.isOpenBlackGroup(mRoleFriendShip)) {
                    if (contact.f_roleId == mGroupOwner) {
                        owner_tag.setVisibility(View.VISIBLE);
                    } else {
                        owner_tag.setVisibility(View.GONE);
                    }
                }

                userHeadView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChatMsgHelper2.openRoleAttribute(getApplicationContext(), contact.f_roleId, true);
                    }
                });
                ImageLoader.getInstance().displayImage(roleIcon, userHeadView, ImageOptions.displayOptions);
            } else {

                userHeadView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inviteMember();
                    }
                });
                userHeadView.setImageResource(R.drawable.member_add);
                ivSex.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    // 预览头像: 关系所属角色对应的成员 + 最多4个随机在线成员
    private List<Contact> getPreviewMembers(Contact contact, RoleFriendShip roleFriendShip) {
        List<Contact> previewMembers = new ArrayList<>();
        Contact host = null;
        List<Contact> onlineMembers = new ArrayList<>();
        if (contact != null) {
            List<Contact> members = GroupMemberShipManager.getInstance().getGroupMemberByGroup(contact.f_roleId);
            if (members != null && members.size() != 0) {
                for (Contact c : members) {
                    // Members whose role id equals the relation's owning role are added during the
                    // scan, so they come before the random ones; every other member is a candidate
                    // only when its online status is non-zero.
                    if (c.f_roleId == roleFriendShip.f_belongToRoleId) {
                        host = c;
                        previewMembers.add(host);
                    } else {
                        if (c.f_onlineStatus != 0) {
                            onlineMembers.add(c);
                        }
                    }
                }

                // Draws random indices and rejects repeats until iconNums distinct ones are held.
                // For example, 6 online members give 4 distinct indices from 0 to 5, and 3 online
                // members give all three in random order.
                if (onlineMembers.size() > 0) {
                    int iconNums = 4;
                    if (onlineMembers.size() <= iconNums) {
                        iconNums = onlineMembers.size();
                    }
                    ArrayList<Integer> selectedIndex = new ArrayList<>();
                    Random random = new Random();
                    while (selectedIndex.size() < iconNums) {
                        int index = random.nextInt(onlineMembers.size());
                        if (!selectedIndex.contains(index)) {
                            selectedIndex.add(index);
                        }
                    }
                    for (Integer index : selectedIndex) {
                        previewMembers.add(onlineMembers.get(index));
                    }
                }
            }
        }
        return previewMembers;
    }

    /**
     * Kept in a field so the dialog's own button listener can dismiss it before starting the quit.
     */
    private CustomDialogFragment mDialogFragment;

    /**
     * Passes the relation and a list type: 0 from the member rows and grid, 1 from the
     * active-member row.
     */
    private void openMembers(int type) {
        Intent intent = new Intent(ChatSettingActivity.this, ChatMembersActivity.class);
        intent.putExtra("CHAT_ROLE_FRIEND_SHIP", mRoleFriendShip);
        intent.putExtra("CHAT_MEMBER_TYPE", type);
        startActivity(intent);
    }

    /**
     * Sends no request; it returns OK with the dissolve flag and closes, leaving the launching
     * screen to act on it.
     */
    private void exitSubHall() {
        Intent intent = new Intent();
        intent.putExtra("EXIT_BY_DISSOLVE_SELF_GROUP", true);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Returns early while a progress indicator is showing, so a second tap during a pending quit
     * opens no new dialog.
     */
    private void confirmQuit() {
        if (isShowingProgress()){
            return;
        }
        mDialogFragment = new CustomDialogFragment();
        mDialogFragment.setTitleLayoutVisibility(View.GONE);
        mDialogFragment.setRightText("确认");
        mDialogFragment.setRightTextColor(R.color.r_btn_orange_orange);
        String hint = "";
        if (mIsOwner) {
            hint = "是否解散群组？如确认，该群组永久无效并删除!";
        } else {
            hint = "是否退出群组？如确认，该群组永久无效并删除!";
        }
        mDialogFragment.setMessageText(hint);
        mDialogFragment.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogFragment.dismiss();
                quitGroup();
            }
        });
        mDialogFragment.show(getSupportFragmentManager(),"dialogFragment");
    }

    /**
     * On success it clears local data in this order: messages (found through the session), the
     * session, the relation and the contact. It then returns the dissolve flag and closes. A toast
     * reports the outcome either way.
     */
    private void quitGroup() {
        if (mIsOwner) {
            showProgress("解散中...");
        } else {
            showProgress("正在退出...");
        }
        QuitGroupScene scene = new QuitGroupScene(mMyRoleId, mGroupId);
        scene.setOnNetEndListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int errCode, final int subCode, final String errMsg, JSONObject object, Object extra) {
                hideProgress();
                String tips;
                if (errCode == 0 && subCode == 0) {
                    if (mIsOwner) {
                        tips = "已解散群聊";
                    } else {
                        tips = "已退出群聊";
                    }
                    Session session = SessionMgr.getInstance().getSession(0, mGroupId, mMyRoleId);
                    if (session != null) {
                        MsgStorage.getInstance().delMsgBySession(session);
                        SessionStorage.getInstance().del(session);
                    }

                    if (mRoleFriendShip != null) {
                        RoleFriendShipStorage.getInstance().del(mRoleFriendShip);
                    }

                    if (mContact != null) {
                        List<Contact> list = new ArrayList<>();
                        list.add(mContact);
                        ContactStorage.getInstance().delList(list);
                    }

                    Intent intent = new Intent();
                    intent.putExtra("EXIT_BY_DISSOLVE_SELF_GROUP", true);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    tips = "" + errMsg;
                }
                TGTToast.showToast(tips);
            }
        });
        NetSceneQueue.getInstance().add(scene);
    }

    /**
     * Sends the new checked state. On failure the box flips back and the server message is shown;
     * on success the toast names the new state.
     */
    private void toggleSaveGroup() {
        SaveGroupScene scene = new SaveGroupScene(mMyRoleId, mGroupId, mCbSaveGroup.isChecked());
        scene.setOnNetEndListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int errCode, final int subCode, final String errMsg, JSONObject object, Object extra) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String tips;
                        if (errCode == 0 && subCode == 0) {
                            tips = mCbSaveGroup.isChecked() ? "保存成功" : "取消成功";
                        } else {
                            tips = "" + errMsg;
                            mCbSaveGroup.setChecked(!mCbSaveGroup.isChecked());
                        }
                        showToast(tips);
                    }
                });
            }
        });
        NetSceneQueue.getInstance().add(scene);
    }

    /**
     * Request code 4 is handled in onActivityResult, which closes this screen after a successful
     * invite.
     */
    private void inviteMember() {
        Intent intent = new Intent(ChatSettingActivity.this, InvokeGroupChatActivity.class);
        intent.putExtra("REQUEST_ADD_MEMBER", true);
        intent.putExtra("KEY_CHATTING_FRINED_ROLE_ID", mGroupId);
        startActivityForResult(intent, 4);
    }

    /**
     * Request code 5 is handled in onActivityResult, which updates the shown name.
     */
    private void modifyGroupName() {
        Intent i = new Intent(ChatSettingActivity.this, ModifyGroupNameActivity.class);
        i.putExtra("MODIFIED_GROUP_ID", mGroupId);
        i.putExtra("MODIFIED_ROLE_ID", mMyRoleId);
        i.putExtra("MODIFIED_GROUP_NAME", mContact != null ? mContact.f_roleName : "");
        startActivityForResult(i, 5);
    }

    /**
     * Opens the group-invite screen seeded with the private chat's target role.
     */
    private void invokeGroupChat() {
        Intent intent = new Intent(getApplicationContext(), InvokeGroupChatActivity.class);
        intent.putExtra("REQUEST_INVOKE_GROUP_WITH_GAME_FRIEND", mTargetUserId);
        startActivity(intent);
    }

    /**
     * Queues a GroupOnlinesScene for the relation. On success in an open-black room the count text
     * becomes the online count, and at most 5 parsed contacts are appended to mMemberList: 8
     * entries add 5, 3 entries add 3. On failure a retry toast is shown.
     */
    private void loadGroupMembers() {
        GroupOnlinesScene groupOnlinesScene = new GroupOnlinesScene(mRoleFriendShip, 1);
        groupOnlinesScene.setOnNetEndListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int errCode, final int subCode, String errMsg, final JSONObject data, Object extra) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (errCode == 0 && subCode == 0) {
                            if (data != null) {
                                JSONObject temp = data.optJSONObject("data");
                                if (temp != null) {
                                    if (RoleFriendShip.isOpenBlackGroup(mRoleFriendShip)) {
                                        int onlineNum = temp.optInt("onlineNum");
                                        mTvGroupMemberCount.setText(onlineNum + "人");
                                    }

                                    JSONArray jsonArray = temp.optJSONArray("list");
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        // The loop bound caps the appended members at five,
                                        // whatever the list length.
                                        for (int i=0; i<5 && i<jsonArray.length(); i++) {
                                            JSONObject json = jsonArray.optJSONObject(i);
                                            Contact c = Contact.parseContact(json);
                                            mMemberList.add(c);
                                        }

                                        if (mMemberAdapter == null) {
                                            mMemberAdapter = new MemberAdapter(mMemberList);
                                        }
                                        mMemberAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        } else {
                            showToast("群成员加载失败，请稍候再试");
                        }
                    }
                });
            }
        });
        NetSceneQueue.getInstance().add(groupOnlinesScene);
    }

    /**
     * Same flow as loadGroupMembers, but it fills mActiveList and writes the online count into the
     * active-member row.
     */
    private void loadActiveMembers() {
        ActiveMemberListScene scene = new ActiveMemberListScene(mRoleFriendShip, 1, 1);
        scene.setOnNetEndListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int errCode, final int subCode, String errMsg, final JSONObject data, Object extra) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (errCode == 0 && subCode == 0) {
                            if (data != null) {
                                JSONObject temp = data.optJSONObject("data");
                                if (temp != null) {
                                    int onlineNum = temp.optInt("onlineNum");
                                    ((TextView)findViewById(R.id.tv_active_member)).setText(onlineNum + "人在线");

                                    JSONArray jsonArray = temp.optJSONArray("list");
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        for (int i=0; i<5 && i<jsonArray.length(); i++) {
                                            JSONObject json = jsonArray.optJSONObject(i);
                                            Contact c = Contact.parseContact(json);
                                            mActiveList.add(c);
                                        }

                                        if (mActiveAdapter == null) {
                                            mActiveAdapter = new ActiveMemberAdapter(mActiveList);
                                        }
                                        mActiveAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        } else {
                            showToast("群成员加载失败，请稍候再试");
                        }
                    }
                });
            }
        });
        NetSceneQueue.getInstance().add(scene);
    }

    /**
     * Same cell logic as MemberAdapter, with a different layout: it also loads the avatar frame
     * from f_border and has no owner tag.
     */
    private class ActiveMemberAdapter extends BaseAdapter {

        private List<Contact> items = new ArrayList<>();

        public ActiveMemberAdapter(List<Contact> list) {
            items = list;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.chat_active_icon_grid, null, false);
            }
            final Contact contact = (Contact) getItem(position);
            ImageView userHeadView = (ImageView) ViewUtils.findView(convertView, R.id.tgt_chat_setting_userIcon);
            ImageView ivSex = (ImageView) ViewUtils.findView(convertView, R.id.iv_sex);
            //头像框
            ImageView decorateView = (ImageView) ViewUtils.findView(convertView, R.id.chat_avatar_decorate);
            String roleIcon;
            if (contact.f_roleId > 0) {
                if (mIsGroupGridView) {
                    roleIcon = contact.f_roleIcon;
                    ivSex.setVisibility(View.VISIBLE);
                    if (contact.f_vest == 0) {
                        if (contact.f_userSex == 1) {
                            ivSex.setImageResource(R.drawable.contact_male);
                        } else if (contact.f_userSex == 2) {
                            ivSex.setImageResource(R.drawable.contact_female);
                        } else {
                            ivSex.setImageResource(0);
                        }
                    }
                } else {
                    roleIcon = contact.f_roleIcon;
                    ivSex.setVisibility(View.GONE);
                }
                userHeadView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChatMsgHelper2.openRoleAttribute(getApplicationContext(), contact.f_roleId, true);
                    }
                });
                ImageLoader.getInstance().displayImage(roleIcon, userHeadView, ImageOptions.displayOptions);
                ChatItemView.loadAvatarFrame(decorateView,ivSex, contact.f_border);
            } else {
                userHeadView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inviteMember();
                    }
                });
                userHeadView.setImageResource(R.drawable.member_add);
                ivSex.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 4) {
                if (data == null) {
                    data = new Intent();
                }
                data.putExtra("ADD_SELF_GROUP_MEMBER_SUCCESS", true);
                setResult(Activity.RESULT_OK, data);
                finish();
            } else if (requestCode == 5) {
                String groupName = data.getStringExtra("MODIFIED_GROUP_NAME");
                mTvGroupName.setText(groupName);
                if (mContact != null) {
                    mContact.f_roleName = groupName;
                }
            }
        }
    }
}
