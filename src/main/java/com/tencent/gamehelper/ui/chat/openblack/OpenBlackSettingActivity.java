/*
 * Loads the settings of an open-black room from the server and shows them as a list of rows, each
 * either a picture strip or a text choice. It then sends the edited rows either to create a new
 * group or to save changes to an existing one. onCreate runs parseIntent, initViews and
 * loadSettings in that order. The load callback fills rooms, which feeds roomAdapter; each bound
 * picture row refills the shared chooseItems and selectedPicPosition that picAdapter draws from.
 * Edits from the picture strip, the slogan editor and the list picker are written back into rooms,
 * which is the exact list handed to CreateOpenBlackScene or ModifyOpenBlackScene when the button
 * is tapped.
 */
package com.tencent.gamehelper.ui.chat.openblack;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.netscene.CreateOpenBlackScene;
import com.tencent.gamehelper.netscene.LoadOpenBlackSettingScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.ModifyOpenBlackScene;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;
import com.tencent.gamehelper.storage.RoleStorage;
import com.tencent.gamehelper.ui.chat.OpenBlackChatFragment;
import com.tencent.gamehelper.ui.chat.ChatMsgHelper2;
import com.tencent.gamehelper.ui.information.PageStateController;
import com.tencent.gamehelper.utils.JsonUtils;
import com.tencent.gamehelper.utils.CommonUtils;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.CustomHorizontalListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so the back view and the create/save button share one
 * onClick switch.
 */
public class OpenBlackSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Chat kind read from the launching intent; 0 when absent. saveOpenBlackMessage and
     * createOpenBlack treat 2 as an app-contact chat, and otherwise look up a Contact by
     * contactId.
     */
    private int chatType;
    /**
     * Primary key of the chat this screen was opened from; used to look up a Contact or
     * AppContact, and sent with the create request only when enterFrom is 1.
     */
    private long contactId;
    /**
     * Starts as the current role's id, but the dialog-arguments bundle overrides it when present.
     */
    private long roleId;

    /**
     * -1 when the extra is absent. After a successful create, 0 opens the new group's chat; any
     * other value stores an invite message and closes.
     */
    private int enterFrom;

    private ListView settingList;

    private PageStateController statusView;

    /**
     * One entry per setting row. The same list objects are sent to the create and modify scenes,
     * so every edit must land in this list and not only in a view.
     */
    private List<OpenBlackRoom> rooms = new ArrayList<>();
    /**
     * Backing data for picAdapter; cleared and refilled from a picture row's mChooseRange each
     * time roomAdapter binds that row.
     */
    private List<OpenBlackRoom.ChooseItem> chooseItems = new ArrayList<>();
    /**
     * Index into chooseItems of the highlighted picture; reset from the room every time a picture
     * row is bound.
     */
    private int selectedPicPosition = 0; // 当前选中的照片

    private int gameId;

    // 视图
    private Button createTeamButton;
    private TextView tipsText;

    /**
     * Greater than 0 means an existing group is being edited, 0 means a new one is created; this
     * picks the button label, the load request and which scene the button sends.
     */
    private long openBlackGroupId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_open_black_setting);
        // parseIntent must run before initViews because the button label reads openBlackGroupId;
        // loadSettings comes last because it needs statusView and gameId.
        parseIntent();
        initViews();
        loadSettings();
    }

    private void initViews() {
        setTitle("开黑房间设置");

        createTeamButton = (Button) findViewById(R.id.create_team_btn);
        // Edit mode gets the save label, create mode the launch label.
        if (openBlackGroupId > 0) {
            createTeamButton.setText("保存设置");
        } else {
            createTeamButton.setText("发起开黑");
        }
        findViewById(R.id.back).setOnClickListener(this);
        createTeamButton.setOnClickListener(this);

        settingList = (ListView) findViewById(R.id.setting_list);
        settingList.setAdapter(roomAdapter);
        settingList.setOnItemClickListener(roomClickListener);

        // The footer holds the server's tip text filled in by the load callback.
        View footer = LayoutInflater.from(this).inflate(R.layout.activity_open_black_setting_footer, null);
        tipsText = (TextView) footer.findViewById(R.id.tips);
        // Added as not selectable so taps on it never reach roomClickListener; with no header,
        // list positions equal indexes into rooms.
        settingList.addFooterView(footer, null, false);

        LinearLayout tipsLayout = (LinearLayout) findViewById(R.id.tips_view);
        View contentView = findViewById(R.id.content);
        // Switches between the loading, empty and error views in tipsLayout and the real content.
        statusView = new PageStateController(this, tipsLayout, contentView);
    }

    private void parseIntent() {
        Intent intent = getIntent();
        Role role = AccountMgr.getInstance().getCurrentRole();
        // Falls back to 0 when no role is selected.
        roleId = null != role ? role.f_roleId : 0;

        Bundle dialogArguments = intent.getBundleExtra("KEY_DIALOG_ARGUMENTS");
        // When this bundle is present, roleId comes from it and becomes 0 if its key is missing,
        // since Bundle.getLong defaults to 0.
        if (dialogArguments != null) {
            chatType = dialogArguments.getInt("KEY_CHAT_TYPE", 0);
            contactId = dialogArguments.getLong("KEY_CHAT_CONTACT_PRIMARY_KEY");
            roleId = dialogArguments.getLong("KEY_CHAT_ROLE_PRIMARY_KEY");
        }
        Bundle bundle = intent.getBundleExtra("KEY_OPEN_BLACK_SETTING_ARGUMENTS");
        // Read after the dialog bundle, so this chatType wins when both bundles are present.
        if (bundle != null) {
            openBlackGroupId = bundle.getLong("CHAT_OPEN_BLACK_GROUP_ID");
            chatType = bundle.getInt("KEY_CHAT_TYPE", 0);
        }

        enterFrom = getIntent().getIntExtra("KEY_ENTER", -1);

        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        // gameId stays 0 when there is no current game.
        if (null != gameItem) {
            gameId = gameItem.f_gameId;
        }
    }

    private void loadSettings() {
        statusView.showLoading();

        Role role = AccountMgr.getInstance().getCurrentRole();
        // Sends the current role's id, not the roleId field, together with the group id (0 when
        // creating).
        LoadOpenBlackSettingScene scene = new LoadOpenBlackSettingScene(gameId, null != role ? role.f_roleId : 0, openBlackGroupId);
        scene.setCallback(loadSettingCallback);
        NetSceneQueue.getInstance().add(scene);
    }

    private OnNetEndListener loadSettingCallback = new OnNetEndListener() {
        @Override
        public void onNetEnd(final int errCode, final int subcmd, final String errMsg, final JSONObject data, Object userdata) {
            // Network callbacks may arrive off the main thread, so all view work is posted to the
            // UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only errCode 0 together with subcmd 0 counts as success; anything else shows
                    // the error view with a retry.
                    if (errCode == 0 && subcmd == 0) {
                        // In edit mode the parser is asked to build rows for an existing group.
                        boolean isEdit = openBlackGroupId > 0 ? true : false;
                        if(data != null) {
                            JSONObject all = data.optJSONObject("data");
                            String tips = all.optString("desc");
                            tipsText.setText(tips);
                        }

                        // The parser receives the whole response object, not just its "data" part.
                        List<OpenBlackRoom> array = OpenBlackRoomParser.parse(data, gameId, isEdit);
                        // On an empty result the old rows stay in rooms and only the empty state
                        // is shown.
                        if (array != null && array.size() > 0) {
                            statusView.showContent();
                            rooms.clear();
                            rooms.addAll(array);
                            roomAdapter.notifyDataSetChanged();
                        } else {
                            statusView.showEmpty();
                        }
                    } else {
                        statusView.showError(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Retry simply reissues the same load request.
                                loadSettings();
                            }
                        });
                    }
                }
            });
        }
    };

    /**
     * Builds a local chat message for the invite just created and stores it, so the chat can show
     * it; called only when enterFrom is not 0. Does nothing if data is null or has no "data" key.
     */
    private void saveOpenBlackMessage(JSONObject data) {
        if(data == null)
            return;

        if(data.has("data")) {
            JSONObject dataObj = data.optJSONObject("data");

            MsgInfo msgInfo = null;
            AppContact appContact = AppContactManager.getInstance().getMySelfContact();

            // 消息关联的发送用户id,（发出去的消息此值为角色id）
            long fuid = 0;

            long tuid = 0;
            long raid = 0;

            // chatType 1 uses the Contact: a group contact (f_groupType > 0) becomes tuid,
            // otherwise raid, and the sender is roleId. chatType 2 sends to raid from the user's
            // own id. Any other value leaves all three ids at 0.
            switch (chatType) {
                case 1: {
                    Contact contact = ContactManager.getInstance().getContact(contactId);
                    if (contact != null) {
                        if (contact.f_groupType > 0) {
                            tuid = contactId;
                        } else {
                            raid = contactId;
                        }
                    }
                    fuid = roleId;

                    break;
                }
                case 2: {
                    raid = contactId;
                    fuid = appContact != null ? appContact.f_userId : 0;
                    break;
                }
                default:
                    break;
            }

            msgInfo = ChatMsgHelper2.createMsgInfo(fuid, raid, tuid, 17);
            // The server's message id, the links array kept as its JSON text, and the server's
            // timestamp are copied onto the message.
            msgInfo.f_svrId = JsonUtils.getLong(dataObj, "messageId");
            msgInfo.f_emojiLinks = dataObj.optJSONArray("links").toString();
            msgInfo.f_createTime = JsonUtils.getLong(dataObj, "time");

            Role sendRole = RoleManager.getInstance().getRoleByRoleId(roleId);
            // App-contact chats get message type 1 and the user's own profile; all other chats get
            // type 0 with the sending role's profile and only sex taken from the app contact.
            if (chatType == 2) {
                msgInfo.f_msgType = 1;
                if(appContact != null){
                    msgInfo.f_fromRoleIcon = appContact.f_avatar;
                    msgInfo.f_sex = appContact.f_sex;
                    msgInfo.f_fromRoleName = appContact.f_nickname;
                }

                AppContact to = AppContactManager.getInstance().getAppContact(contactId);
                if(to != null) {
                    msgInfo.f_toRoleIcon = to.f_avatar;
                }
            } else {
                msgInfo.f_msgType = 0;

                if (sendRole != null) {
                    msgInfo.f_fromRoleIcon = sendRole.f_roleIcon;
                    msgInfo.f_fromRoleJob = sendRole.f_roleJob;
                    msgInfo.f_fromRoleDesc = sendRole.f_roleDesc;
                    msgInfo.f_fromRoleName = sendRole.f_roleName;
                    msgInfo.f_stringFromRoleLevel = sendRole.f_stringLevel;
                }

                Contact contact = ContactManager.getInstance().getContact(contactId);
                if (contact != null) {
                    msgInfo.f_toRoleIcon = contact.f_roleIcon;
                }

                if (appContact != null) {
                    msgInfo.f_sex = appContact.f_sex;
                }
            }
            MsgStorage.getInstance().addOrUpdate(msgInfo);
        }
    }

    /**
     * Handles the create response; progress is hidden and the button re-enabled before anything
     * else, so every outcome leaves the button usable again.
     */
    private OnNetEndListener createCallback = new OnNetEndListener() {
        @Override
        public void onNetEnd(final int errCode, int subcmd, final String errMsg, final JSONObject data, Object userData) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    createTeamButton.setEnabled(true);
                    if (errCode == 0 && subcmd == 0) {
                        try {
                            long battleGroupId = 0;
                            int battleGroupType = 0;
                            if (data != null) {
                                JSONObject dataObj = data.optJSONObject("data");
                                if (dataObj != null) {
                                    // 打开自己创建的开黑群
                                    JSONArray links = dataObj.optJSONArray("links");
                                    if (links != null) {
                                        JSONArray linkArr = links.optJSONArray(0);
                                        String jsonStr = linkArr.optString(3);
                                        JSONObject jsonObject = new JSONObject(jsonStr);
                                        battleGroupId = JsonUtils.getLong(jsonObject, "battleGroupId");
                                        battleGroupType = jsonObject.optInt("battleGroupType");

                                        // A Contact stands for the new group, with its id stored
                                        // in f_roleId and its mode name as the display name.
                                        Contact contact = new Contact();
                                        contact.f_roleId = battleGroupId;
                                        contact.f_groupType = battleGroupType;
                                        contact.f_roleName = jsonObject.optString("modeName");

                                        Role role = RoleManager.getInstance().getRoleByRoleId(roleId);
                                        if (null != role) {
                                            contact.f_roleIcon = role.f_roleIcon;
                                            // Only a role without a group yet (id <= 0) gets this
                                            // group id recorded and saved.
                                            if (role.f_battleGroupId <= 0) {
                                                role.f_battleGroupId = battleGroupId;
                                                RoleStorage.getInstance().update(role);
                                            }
                                        }

                                        // Storing the contact plus a role-to-group friendship
                                        // record lets the group show up among the role's contacts.
                                        ContactStorage.getInstance().addOrUpdate(contact);
                                        RoleFriendShip groupShip = RoleFriendShip.getGroupShip(contact, roleId, false);
                                        RoleFriendShipStorage.getInstance().addOrUpdate(groupShip, true);

                                        // From entry 0 the group chat is opened, and this screen
                                        // closes only when the fragment reports success; otherwise
                                        // the invite message is stored and the screen closes at
                                        // once.
                                        if (enterFrom == 0) {
                                            OpenBlackChatFragment.launch(OpenBlackSettingActivity.this, roleId, battleGroupId, null, new OnNetEndListener() {
                                                @Override
                                                public void onNetEnd(int errCode, int errSubCode, String s, JSONObject jsonObject, Object o) {
                                                    if (errCode == 0 && errSubCode == 0) {
                                                        finish();
                                                    }
                                                }
                                            }, 0, 0L);
                                        } else {
                                            saveOpenBlackMessage(data);
                                            finish();
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            showToast(getString(R.string.battle_create_failed));
                        }
                    } else {
                        showToast(errMsg);
                    }
                }
            });
        }
    };

    /**
     * On a successful save the screen closes; on failure the server message is shown and the
     * button is usable again.
     */
    private OnNetEndListener modifyCallback = new OnNetEndListener() {
        @Override
        public void onNetEnd(final int errCode, int subcmd, final String errMsg, JSONObject data, Object userData) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    createTeamButton.setEnabled(true);
                    if(errCode == 0 && subcmd == 0) {
                        showToast("修改成功");
                        finish();
                    } else {
                        showToast(errMsg);
                    }
                }
            });
        }
    };

    /**
     * Rows of type 1 are picture strips edited in place through picClickListener, so tapping them
     * opens no editor.
     */
    private AdapterView.OnItemClickListener roomClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            OpenBlackRoom room = rooms.get(position);
            if(room.mType != 1) {
                openRoomEditor(room, position);
            }
        }
    };

    /**
     * Type 4 rows open the slogan editor (request 1); all other rows open a picker over the texts
     * of mChooseRange (request 2). item_position travels to the child and back so onActivityResult
     * knows which row to update.
     */
    private void openRoomEditor(OpenBlackRoom room, int pos) {
        if(room == null) {
            return;
        }

        if(room.mType == 4) {
            Intent intent = new Intent(this, OpenBlackSloganActivity.class);
            intent.putExtra("slogan", room.mChooseTxt);
            intent.putExtra("slogan_hint", room.mHintTxt);
            intent.putExtra("item_position", pos);
            startActivityForResult(intent, 1);
        } else {
            Intent intent = new Intent(this, AbilityRequestActivity.class);
            intent.putExtra("TITLE", room.mDesc);
            intent.putExtra("selected_txt", room.mChooseTxt);

            ArrayList<String> array = new ArrayList<>();
            for(OpenBlackRoom.ChooseItem item : room.mChooseRange) {
                array.add(item.text);
            }
            intent.putStringArrayListExtra("data_list", array);
            intent.putExtra("item_position", pos);
            startActivityForResult(intent, 2);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.create_team_btn:
            {
                createTeamButton.setEnabled(false);
                if (openBlackGroupId > 0) {
                    modifySetting();
                } else {
                    createOpenBlack();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Sends the whole current rooms list under the existing group id.
     */
    private void modifySetting() {
        Role role = AccountMgr.getInstance().getCurrentRole();
        ModifyOpenBlackScene scene = new ModifyOpenBlackScene(gameId, null != role ? role.f_roleId : 0, openBlackGroupId, rooms);
        scene.setCallback(modifyCallback);
        NetSceneQueue.getInstance().add(scene);
        showProgress(getString(R.string.modify_battle_setting));
    }

    /**
     * Maps this screen's chat kind to the create request's: 2 becomes 1; otherwise a group contact
     * gives 2, and a plain contact or no contact found gives 0. The local variable shadows the
     * field.
     */
    private void createOpenBlack() {
        int chatType = 0;
        if (this.chatType == 2) {
            chatType = 1;
        } else {
            Contact contact = ContactManager.getInstance().getContact(contactId);
            if (contact != null) {
                if (contact.f_groupType > 0) {
                    chatType = 2;
                } else {
                    chatType = 0;
                }
            }
        }

        CreateOpenBlackScene scene = new CreateOpenBlackScene(gameId, roleId,
                rooms, enterFrom == 1 ? contactId : 0, chatType);
        scene.setCallback(createCallback);
        NetSceneQueue.getInstance().add(scene);
        showProgress(getString(R.string.battle_invoking));
    }

    /**
     * Tapping a different picture records it as the choice of the picture row and then re-fills
     * the last type-3 row's choices from that picture's linkedRange. The row index comes from the
     * tag set in getView, and the work is done only while that row is on screen.
     */
    private AdapterView.OnItemClickListener picClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping the already highlighted picture does nothing.
            if (position != selectedPicPosition) {
                selectedPicPosition = position;

                int realPos = 0;
                Object tag = parent.getTag();
                if(tag instanceof Integer) {
                    realPos = (int)tag;
                }

                int firstVisible = settingList.getFirstVisiblePosition();
                int lastVisible = settingList.getLastVisiblePosition();
                if(realPos >= firstVisible && realPos <= lastVisible) {
                    View itemView = settingList.getChildAt(realPos - firstVisible);

                    // 更新ChoosePos
                    OpenBlackRoom.ChooseItem item = chooseItems.get(position);

                    // 首先更新图片选中状态
                    OpenBlackRoom potential = rooms.get(realPos);
                    String temp = item.text;
                    potential.mChooseTxt = temp;
                    rooms.set(realPos, potential);

                    // 更新主视图
                    TextView chooseTxt = (TextView) itemView.findViewById(R.id.team_room_choose);
                    chooseTxt.setText(item.text);

                    // 图片选中更新子视图的下拉框（取最后一个类型为3的项）
                    potential = null;
                    int index = -1;
                    for(int i = 0; i < rooms.size(); i++) {
                        OpenBlackRoom room = rooms.get(i);
                        if(room.mType == 3) {
                            potential = room;
                            index = i;
                        }
                    }

                    if(potential != null && index >= 0) {
                        // The dependent row's shown text is refreshed from its mChooseTxt after
                        // the range update, and only if that row is visible.
                        potential.updateChooseRange(item.linkedRange);
                        rooms.set(index, potential);
                        if(index >= firstVisible && index <= lastVisible) {
                            TextView txt = (TextView) settingList.getChildAt(index - firstVisible).findViewById(R.id.team_room_choose);
                            txt.setText(potential.mChooseTxt);
                        }
                    }

                    // Redraws the strip so the highlight moves to the new selectedPicPosition.
                    picAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Two view types keep recycled picture-strip views and text views from being swapped between
     * rows.
     */
    private BaseAdapter roomAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return rooms.size();
        }

        @Override
        public Object getItem(int i) {
            return rooms.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getItemViewType(int i) {
            Object obj = getItem(i);
            if(obj instanceof OpenBlackRoom) {
                OpenBlackRoom room = (OpenBlackRoom) obj;
                // Type 1 rooms use the picture layout; every other type uses the text layout.
                return room.mType == 1 ? 1 : 0;
            }
            return super.getItemViewType(i);
        }

        @Override
        public int getViewTypeCount() {
            return 2;   // 0 显示文本布局，1 显示图片选择布局
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // The layout is chosen only when inflating; reuse of the right kind of view relies on
            // getItemViewType and getViewTypeCount.
            int type = getItemViewType(i);
            if(view == null) {
                if(type == 1) {
                    view = LayoutInflater.from(OpenBlackSettingActivity.this).inflate(R.layout.open_black_setting_img_display_item, viewGroup, false);
                } else {
                    view = LayoutInflater.from(OpenBlackSettingActivity.this).inflate(R.layout.open_black_setting_txt_display_item, viewGroup, false);
                }
            }

            OpenBlackRoom room = (OpenBlackRoom) getItem(i);
            TextView txt = (TextView) ViewUtils.findView(view, R.id.team_room_desc);
            TextView select = (TextView) ViewUtils.findView(view, R.id.team_room_choose);

            if(type == 1) {
                // picAdapter and chooseItems are shared, so they always show the last picture row
                // bound here, and the highlight is reset from that room.
                selectedPicPosition = room.getSelectedPicPosition();

                // ui操作
                selectedPicPosition = room.getSelectedPicPosition();
                CustomHorizontalListView horizontalListView = (CustomHorizontalListView) ViewUtils.findView(view, R.id.team_room_list);

                chooseItems.clear();
                chooseItems.addAll(room.mChooseRange);
                horizontalListView.setAdapter(picAdapter);
                // The row index stored as tag is how picClickListener finds which room the tapped
                // strip belongs to.
                horizontalListView.setTag(i);
                horizontalListView.setParentView(settingList);
                horizontalListView.setOnItemClickListener(picClickListener);
            }

            // 描述
            txt.setText(room.mDesc);

            // 选择项
            select.setText(room.mChooseTxt);
            // Only slogan rows show a hint; the hint is cleared on others because views are
            // recycled.
            if(room.mType == 4) {
                select.setHint(room.mHintTxt);
            } else {
                select.setHint("");
            }

            return view;
        }
    };

    /**
     * Draws the pictures of chooseItems, marking the one at selectedPicPosition.
     */
    private BaseAdapter picAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return chooseItems.size();
        }

        @Override
        public Object getItem(int i) {
            return chooseItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if(view == null) {
                view = LayoutInflater.from(OpenBlackSettingActivity.this).inflate(R.layout.open_black_setting_img_item, viewGroup, false);
            }

            OpenBlackRoom.ChooseItem item = (OpenBlackRoom.ChooseItem) getItem(i);

            final ImageView picView = (ImageView) ViewUtils.findView(view, R.id.pic_view);
            final View selected = ViewUtils.findView(view, R.id.pic_selected_tag);
            // INVISIBLE rather than GONE keeps each item's size the same whether highlighted or
            // not.
            if(i == selectedPicPosition) {
                selected.setVisibility(View.VISIBLE);
            } else {
                selected.setVisibility(View.INVISIBLE);
            }

            // Items without a picture URL get no image request.
            if(TextUtils.isEmpty(item.picUrl)) {
                return view;
            }

            // 加载图片
            final WeakReference<View> ref = new WeakReference<View>(picView);

             // The cache key combines the URL with the game id.
             String key = item.picUrl+"_"+gameId;
             CommonUtils.displayImage(item.picUrl,key,null,ref,OpenBlackRoom.openSettingPicDefault, new ImageLoadingListener(){

                 @Override
                 public void onLoadingStarted(String imageUri, View view) {
                 }

                 @Override
                 public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                 }

                 @Override
                 public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                     if(loadedImage != null) {
                         int width = loadedImage.getWidth();
                         int height = loadedImage.getHeight();

                         ViewGroup.LayoutParams params = picView.getLayoutParams();
                         // Keeps the bitmap's aspect ratio at the layout's fixed height: a 200x100
                         // bitmap with height 60 gives width 120.
                         params.width = width * params.height / height;
                         picView.setLayoutParams(params);


                         ViewGroup.LayoutParams params2 = selected.getLayoutParams();
                         // The highlight frame is 6 pixels larger in each direction, so 120x60
                         // becomes 126x66.
                         params2.width = params.width + 6;
                         params2.height = params.height + 6;
                         selected.setLayoutParams(params2);
                     }
                 }

                 @Override
                 public void onLoadingCancelled(String imageUri, View view) {
                 }
             });

            return view;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1 returns the slogan and request 2 the picked text; a cancelled child leaves the
        // row unchanged.
        if(resultCode == RESULT_OK) {
            String txt = "";
            if(requestCode == 1) {
                txt = data.getStringExtra("slogan");
            } else if(requestCode == 2) {
                txt = data.getStringExtra("selected_txt");
            }

            int position = data.getIntExtra("item_position", 0);
            // A returned position outside rooms is ignored.
            if(rooms.size() > position) {
                OpenBlackRoom room = rooms.get(position);
                room.mChooseTxt = txt;
                rooms.set(position, room);

                int firstVisible = settingList.getFirstVisiblePosition();
                int lastVisible = settingList.getLastVisiblePosition();
                // The model is updated in place, and only a visible row's text view is changed
                // directly instead of rebinding the whole list.
                if(position >= firstVisible && position <= lastVisible) {
                    TextView select = (TextView) settingList.getChildAt(position - firstVisible).findViewById(R.id.team_room_choose);
                    select.setText(txt);
                }
            }
        }
    }
}
