/*
 * Lists contacts and section titles for picking members of a chat group, tracking the picks in
 * selectedKeys. Contact and AppContact items become checkbox rows and any other object becomes a
 * title row. Tapping a row toggles its checkbox, and the checkbox's change listener records or
 * drops the pick under a "ROLE"+roleId or "USER"+userId key, reports it to the SelectionListener
 * and refreshes the list. Once the map holds maxMembers entries, new checks are refused and a
 * limit dialog is shown for two seconds. Roles already in the group given by invokeId, plus any
 * added later through addDisabledRoleIds, are shown disabled.
 */
package com.tencent.gamehelper.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 召集聊天成员适配类
 */
public class InvokeMemberAdapter extends BaseAdapter {

    private Context context;
    /**
     * Mixed list shared with the caller; Contact and AppContact entries become checkbox rows,
     * other objects are shown by their toString as titles.
     */
    private List<Object> items;
    private SelectionListener listener;
    private Dialog limitDialog;
    /**
     * Keyed by type prefix plus id, e.g. role 42 as "ROLE42" and user 42 as "USER42", so a role
     * and a user with the same number do not collide; the values are the contact objects.
     */
    private Map<String, Object> selectedKeys; // 当前选中的联系人
    /**
     * Used only to close the limit dialog after a delay.
     */
    private Handler handler;

    /**
     * Read once in the constructor and compared with selectedKeys.size() before any new check is
     * accepted.
     */
    private int maxMembers;// 最大群成员

    private final String userKeyPrefix = "USER";
    private final String roleKeyPrefix = "ROLE";

    /**
     * Matched against a Contact's f_roleId or an AppContact's f_mainRoleId when a row is bound.
     */
    private List<Long> disabledRoleIds;//不可选的roleid（已经在群里面的roleid集合）
    // 选中状态改变时候的回调
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton v, boolean isChecked) {

            // When the map is full and this is a new check, the box is reverted; setChecked(false)
            // calls this listener again with isChecked false, which takes the else branch, removes
            // a key that is not present and reports an unchecked change.
            if (selectedKeys.size() == maxMembers && isChecked) { //已经达到最大数量,并且是要勾选，不让
                limitDialog.show();
                v.setChecked(false);
                // The shared handler closes the dialog 2000 ms after it opened.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        limitDialog.dismiss();
                    }
                }, 2000);
            } else {
                // The tag is the row's contact set in buildContactView, so this key matches the
                // one buildContactView uses to restore the check; an object of neither type gives
                // an empty key.
                String key = "";
                Object objTag = v.getTag();
                if (objTag instanceof Contact) {
                    key = roleKeyPrefix + ((Contact) objTag).f_roleId;
                } else if (objTag instanceof AppContact) {
                    key = userKeyPrefix + ((AppContact) objTag).f_userId;
                }

                if (isChecked) {
                    selectedKeys.put(key, objTag);
                } else {
                    selectedKeys.remove(key);
                }

                if (listener != null) {
                    // adapterTrigger is true here because the change came from a row;
                    // removeSelection passes false.
                    listener.onSelectionChanged(objTag, isChecked, true);
                }

                // Rebinding makes every row re-read selectedKeys, so all checkboxes reflect the
                // map.
                notifyDataSetChanged();
            }
        }
    };

    // 每一项点击事件的监听器
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // buildContactView stores the row's checkbox under R.id.checkbox and attaches this
            // listener only to enabled rows, so the tag is present whenever this runs.
            CheckBox cb = (CheckBox) v.getTag(R.id.checkbox);
            if (selectedKeys.size() == maxMembers && !cb.isChecked()) { // 如果已经选满了，而且这个item还没有选上,不让选了
                // The isShowing check keeps repeated taps on a full list from queuing extra
                // dismiss callbacks.
                if (!limitDialog.isShowing()) {
                    limitDialog.show();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            limitDialog.dismiss();
                        }
                    }, 2000);
                }
            } else { // 没有选满
                // Toggling the box hands the work to checkedListener, which updates the map,
                // notifies the listener and refreshes.
                cb.setChecked(!cb.isChecked()); // 变反
            }
        }
    };

    /**
     * 创建一个召集成员的适配器
     *
     * @param context 上下文
     * @param items   所有需要显示的联系人
     */
    public InvokeMemberAdapter(Context context, List<Object> items, long invokeId) {
        this.context = context;
        this.items = items;

        // The limit dialog is built once here and reused for every refused check.
        limitDialog = new Dialog(this.context, R.style.transprarent_dialog);
        limitDialog.setContentView(R.layout.dialog_limit_alert);

        handler = AppInitializer.getInstance().getHandler();
        selectedKeys = new HashMap<String, Object>();

        // Read only once, so later changes to this pref do not reach an existing adapter.
        maxMembers = AppPrefs.getInstance().getInt("INVOKE_GROUP_MAX_MEMBERS");

        disabledRoleIds = new ArrayList<>();
        // Everyone already in group invokeId is disabled so they cannot be picked again; a null or
        // empty result disables no role.
        List<Contact> memberList = ContactManager.getInstance().getAllMembersByGroupId(invokeId);
        if (memberList != null && memberList.size() > 0) {
            for (Contact person : memberList) {
                disabledRoleIds.add(person.f_roleId);
            }
        }
    }

    /**
     * 获取所有能看的联系人数量
     */
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        int result = 1;
        Object obj = getItem(position);
        // Both contact kinds share view type 0; any other object, such as a title string, is type
        // 1.
        if (obj instanceof Contact || obj instanceof AppContact) {
            result = 0;
        } else {
            result = 1;
        }
        return result;
    }

    @Override
    public int getViewTypeCount() {
        // 只有role 或者title两种
        return 2;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        int itemType = getItemViewType(position);
        switch (itemType) {
            case 0:
                contentView = buildContactView(contentView, position);
                break;
            case 1:
                contentView = buildTitleView(contentView, position);
                break;
        }
        return contentView;
    }

    private View buildContactView(View contentView, int position) {
        // A new row is inflated on every call, so the view passed in is never reused.
        contentView = LayoutInflater.from(context).inflate(R.layout.item_invoke_chat_role, null, false);

        CheckBox checkbox = (CheckBox) contentView.findViewById(R.id.checkBox);

        ImageView avatar = ((ImageView) contentView.findViewById(R.id.avatar)); // 头像视图
        ImageView iv_sex = ((ImageView) contentView.findViewById(R.id.sex)); // 性别视图
        TextView userNameTV = ((TextView) contentView.findViewById(R.id.tv_user_name));
        TextView roleNameTV = ((TextView) contentView.findViewById(R.id.tv_role_name));
        TextView jobTV = ((TextView) contentView.findViewById(R.id.tv_job));
        TextView lvTV = ((TextView) contentView.findViewById(R.id.tv_level));
        ImageView onlineIV = ((ImageView) contentView.findViewById(R.id.iv_state));


        String key = "";
        Object o = getItem(position);

        String iconUrl = "";
        long roleid = 0l;

        if (o instanceof Contact) {
            Contact roleFriend = (Contact) o;
            //如果是小号，需要添加一个"小号"标识
            if (roleFriend.f_vest == 0) {
                // A non-vest contact shows its user name, falling back to the role name when the
                // user name is empty.
                userNameTV.setText(!TextUtils.isEmpty(roleFriend.f_userName) ? roleFriend.f_userName : roleFriend.f_roleName);
                userNameTV.setBackgroundResource(0);
            } else {
                userNameTV.setText(context.getString(R.string.vest_account));
                userNameTV.setBackgroundResource(R.drawable.vest_bg);
            }
            roleNameTV.setText(roleFriend.f_roleName);
            // A role description, when present, takes the level slot and clears the job; otherwise
            // a digits-only level gets "Lv " in front, e.g. "60" becomes "Lv 60", and other levels
            // show as they are.
            if (!TextUtils.isEmpty(roleFriend.f_roleDesc)) {
                lvTV.setText(roleFriend.f_roleDesc);
                jobTV.setText("");
            } else {
                String value =  roleFriend.f_stringLevel;
                if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
                    value = "Lv " + value;
                }
                lvTV.setText(value);
                jobTV.setText(roleFriend.f_roleJob);
            }

            int res = R.drawable.contact_offline;
            // Status values 1 to 4 each map to their own drawable; any other value keeps
            // contact_offline.
            switch (roleFriend.f_onlineStatus) {
                case 1:
                    res = R.drawable.contact_moblie_online;
                    break;
                case 3:
                    res = R.drawable.contact_game_online;
                    break;
                case 2:
                    res = R.drawable.contact_chatting;
                    break;
                case 4:
                    res = R.drawable.contact_gaming;
                    break;
            }
            onlineIV.setImageResource(res);

            if (roleFriend.f_userSex == 1) {
                iv_sex.setImageResource(R.drawable.contact_male);
            } else if (roleFriend.f_userSex == 2) {
                iv_sex.setImageResource(R.drawable.contact_female);
            } else {
                iv_sex.setImageDrawable(null);
            }

            iconUrl = roleFriend.f_roleIcon;
            key = roleKeyPrefix + roleFriend.f_roleId;
            roleid = roleFriend.f_roleId;

        } else if (o instanceof AppContact) {
            AppContact appFriend = (AppContact) o;

            userNameTV.setText(appFriend.f_nickname);
            roleNameTV.setText(appFriend.f_mainRoleName);
            if (!TextUtils.isEmpty(appFriend.f_mainRoleDesc)) {
                lvTV.setText(appFriend.f_mainRoleDesc);
                jobTV.setText("");
            } else {
                String value = appFriend.f_mainRoleLevel;
                if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
                    value = "Lv " + value;
                }
                lvTV.setText(value);
                jobTV.setText(appFriend.f_mainRoleJob);
            }

            // Game presence wins over app presence when both flags are 1.
            if (appFriend.f_gameOnline == 1) {
                onlineIV.setImageResource(R.drawable.contact_game_online);
            } else if (appFriend.f_appOnline == 1) {
                onlineIV.setImageResource(R.drawable.contact_moblie_online);
            } else {
                onlineIV.setImageResource(R.drawable.contact_offline);
            }

            if (appFriend.f_sex == 1) {
                iv_sex.setImageResource(R.drawable.contact_male);
            } else if (appFriend.f_sex == 2) {
                iv_sex.setImageResource(R.drawable.contact_female);
            } else {
                iv_sex.setImageDrawable(null);
            }

            // The main role's icon is preferred, with the user's avatar used when that icon is
            // empty.
            iconUrl = !TextUtils.isEmpty(appFriend.f_mainRoleIcon) ? appFriend.f_mainRoleIcon : appFriend.f_avatar;
            key = userKeyPrefix + appFriend.f_userId;
            // For an app friend, the main role id is what gets checked against disabledRoleIds.
            roleid = appFriend.f_mainRoleId;
        }

        // The checked state is set before the change listener is attached below, so restoring it
        // does not run the selection logic.
        if (selectedKeys.containsKey(key)) {
            checkbox.setChecked(true);
        } else {
            checkbox.setChecked(false);
        }

        // roleid is boxed to a Long for contains, which matches the Long values in the list;
        // disabled rows lose their click listener and checkbox input.
        if (disabledRoleIds.contains(roleid)) {//不可选
            checkbox.setEnabled(false);
            contentView.setEnabled(false);
            contentView.setOnClickListener(null);
        } else {
            checkbox.setEnabled(true);
            contentView.setEnabled(true);
            contentView.setTag(R.id.checkbox, checkbox);
            contentView.setOnClickListener(clickListener);
        }
        // The checkbox's tag is the contact itself, which checkedListener reads to build the key.
        checkbox.setTag(o);
        checkbox.setOnCheckedChangeListener(checkedListener);
        ImageLoader.getInstance().displayImage(iconUrl, avatar);

        return contentView;
    }

    private View buildTitleView(View contentView, int position) {
        contentView = LayoutInflater.from(context).inflate(R.layout.item_contact_title, null, false);
        Object o = getItem(position);
        TextView title = ((TextView) contentView.findViewById(R.id.tv_title));
        TextView tips = ((TextView) contentView.findViewById(R.id.tv_tips));
        if (o != null) {
            String str = o.toString();
            title.setText(str);
            // The tips line appears only for a String title equal to the game_friends text.
            if (context.getString(R.string.game_friends).equals(str) && o instanceof String) {
                tips.setVisibility(View.VISIBLE);
            } else {
                tips.setVisibility(View.GONE);
            }
        }

        return contentView;
    }

    /**
     * 移除某个已经选择的联系人
     *
     * @param contact 需要移除的联系人
     */
    public void removeSelection(Object contact) {
        // An object of neither contact type leaves the key empty, so nothing is reported, removed
        // or refreshed.
        String key = "";
        if (contact instanceof Contact) {
            key = roleKeyPrefix + ((Contact) contact).f_roleId;
        } else if (contact instanceof AppContact) {
            key = userKeyPrefix + ((AppContact) contact).f_userId;
        }
        if (!TextUtils.isEmpty(key)) {
            // 告诉这个联系人自己在hashMap中被移除了
            if (listener != null) {
                // The listener is told before the key is removed, with adapterTrigger false to
                // mark a call made from code.
                listener.onSelectionChanged(contact, false, false);
            }

            // 然后移除这个联系人
            selectedKeys.remove(key);

            // 最后通知刷新一下这个适配器
            notifyDataSetChanged();
        }
    }

    /**
     * Null or empty lists are ignored; no refresh is made, so new ids apply only once rows are
     * next bound.
     */
    public void addDisabledRoleIds(List<Long> roleids) {
        if (roleids == null || roleids.size() == 0) {
            return;
        }

        this.disabledRoleIds.addAll(roleids);
    }

    /**
     * 设置选中状态回调监听器
     *
     * @param listener 监听器
     */
    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * 选中/未选中状态回调监听器
     */
    public interface SelectionListener {
        /**
         * 选中/未选中状态回调方法
         *
         * @param person         哪个联系人状态改变了
         * @param checked        这个联系人是否被选中
         * @param adapterTrigger 是通过适配器触发的，还是手动调用方法触发的
         */
        void onSelectionChanged(Object person, boolean checked, boolean adapterTrigger);
    }

}
