/*
 * Feeds a list that mixes Contact rows, AppContact rows and plain title rows, and tracks which
 * people are ticked for an invite. getView picks the row builder from getItemViewType. Each person
 * row binds its check box to its data object and to checkedListener, which adds or removes the
 * object in selectedMap under a key prefixed by its kind. When the map already holds maxMembers
 * entries, a new tick is undone and a limit dialog shows for two seconds. Every tick change calls
 * notifyDataSetChanged, so all rows are rebuilt and each check state is read back from
 * selectedMap.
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
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InviteMemberAdapter extends BaseAdapter {

    /**
     * Mixed row data: Contact and AppContact objects become person rows, and any other object
     * becomes a title row drawn from its toString().
     */
    private List<Object> items;
    private Context context;

    /** 记录选中的选项 */
    private Map<String, Object> selectedMap;
    
    /** 最大邀请成员数量 */
    private int maxMembers;

    private Dialog limitDialog;
    private Handler handler;
    
    /** disable role id */
    private List<Long> disabledRoleIds;

    /**
     * The prefixes keep two key spaces apart: a Contact with role id 5 is stored as "ROLE5" and an
     * AppContact with user id 5 as "USER5", so they never overwrite each other in selectedMap.
     */
    private final String userKeyPrefix = "USER";
    private final String roleKeyPrefix = "ROLE";

    public InviteMemberAdapter(Context context, List<Object> items) {
        super();
        this.context = context;
        this.items = items;
        limitDialog = new Dialog(this.context, R.style.transprarent_dialog);
        limitDialog.setContentView(R.layout.dialog_limit_alert);
        handler = AppInitializer.getInstance().getHandler();
        selectedMap = new HashMap<String, Object>();
        // The limit is read once, at construction; checkedListener compares the selection size
        // against it with ==.
        maxMembers = AppPrefs.getInstance().getInt("INVOKE_GROUP_MAX_MEMBERS");
        disabledRoleIds = new ArrayList<Long>();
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
    public int getItemViewType(int position) {
        Object data = getItem(position);
        // Type 0 is a person row and type 1 a title row; getViewTypeCount must stay at 2 to cover
        // both values.
        if (data instanceof Contact || data instanceof AppContact) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        switch (getItemViewType(position)) {
        case 0:
            view = getRoleView(convertView, position);
            break;
        case 1:
            view = getTitleView(convertView, position);
            break;
        }
        return view;
    }

    private View getRoleView(View view, int position) {
        // A fresh row is inflated on every call, so its check box has no listener yet when
        // setChecked runs further down, and restoring the state does not touch selectedMap.
        view = LayoutInflater.from(context).inflate(R.layout.item_invoke_chat_role, null, false);

        CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkBox);
        ImageView iv_icon = (ImageView) view.findViewById(R.id.avatar);
        ImageView iv_sex = (ImageView) view.findViewById(R.id.sex);
        TextView tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
        TextView tv_role_name = (TextView) view.findViewById(R.id.tv_role_name);
        TextView tv_job = (TextView) view.findViewById(R.id.tv_job);
        TextView tv_level = (TextView) view.findViewById(R.id.tv_level);
        ImageView iv_state = (ImageView) view.findViewById(R.id.iv_state);

        Object data = getItem(position);
        String roleIcon = "";
        String key = "";
        long roleId = 0;
        if (data instanceof Contact) {
            Contact contact = (Contact)data;
            String userName = contact.f_userName;
            // Falls back to the role name when the contact has no user name.
            tv_user_name.setText(!TextUtils.isEmpty(userName) ? userName : contact.f_roleName);
            tv_user_name.setBackgroundResource(0);

            String roleName = contact.f_roleName;
            tv_role_name.setText(roleName);

            // When a role description is present it replaces both level and job, and the job field
            // is blanked.
            if (!TextUtils.isEmpty(contact.f_roleDesc)) {
                tv_level.setText(contact.f_roleDesc);
                tv_job.setText("");
            } else {
                String level = contact.f_stringLevel;
                // Digit-only levels get a prefix, so "45" shows as "Lv 45", while a value such as
                // "45+" or an empty one is shown unchanged.
                level = (!TextUtils.isEmpty(level) && TextUtils.isDigitsOnly(level)) ? "Lv " + level : level;
                tv_level.setText(level);
                String job = contact.f_roleJob;
                tv_job.setText(job);
            }

            int state = contact.f_onlineStatus;
            int stateResourceId = 0;
            // Status values 1 to 4 each pick an online or activity icon; 0 and any unknown value
            // show the offline icon.
            switch (state) {
            case 1:
                stateResourceId = R.drawable.contact_moblie_online;
                break;
            case 2:
                stateResourceId = R.drawable.contact_chatting;
                break;
            case 3:
                stateResourceId = R.drawable.contact_game_online;
                break;
            case 4:
                stateResourceId = R.drawable.contact_gaming;
                break;

            case 0:
            default:
                stateResourceId = R.drawable.contact_offline;
                break;
            }
            iv_state.setImageResource(stateResourceId);

            int sex = contact.f_userSex;
            if (sex == 1) {
                iv_sex.setImageResource(R.drawable.contact_male);
            } else if (sex == 2) {
                iv_sex.setImageResource(R.drawable.contact_female);
            } else {
                iv_sex.setImageDrawable(null);
            }

            roleIcon = contact.f_roleIcon;
            // Contacts are keyed, and checked against the disabled list, by their role id.
            key = roleKeyPrefix + contact.f_roleId;
            roleId = contact.f_roleId;
        } else if(data instanceof AppContact){
            AppContact contact = (AppContact)data;
            String userName = contact.f_nickname;
            tv_user_name.setText(userName);

            String roleName = contact.f_mainRoleName;
            tv_role_name.setText(roleName);

            if (!TextUtils.isEmpty(contact.f_mainRoleDesc)) {
                tv_level.setText(contact.f_mainRoleDesc);
                tv_job.setText("");
            } else {
                String level = contact.f_mainRoleLevel;
                level = (!TextUtils.isEmpty(level) && TextUtils.isDigitsOnly(level)) ? "Lv " + level : level;
                tv_level.setText(level);
                String job = contact.f_mainRoleJob;
                tv_job.setText(job);
            }

            // Being online in the game outranks being online on the app; with neither flag set to
            // 1 the row shows offline.
            if (contact.f_gameOnline == 1) {
                iv_state.setImageResource(R.drawable.contact_game_online);
            }else if (contact.f_appOnline == 1){
                iv_state.setImageResource(R.drawable.contact_moblie_online);
            }else{
                iv_state.setImageResource(R.drawable.contact_offline);
            }

            int sex = contact.f_sex;
            if (sex == 1) {
                iv_sex.setImageResource(R.drawable.contact_male);
            } else if (sex == 2) {
                iv_sex.setImageResource(R.drawable.contact_female);
            } else {
                iv_sex.setImageDrawable(null);
            }

            // Uses the main role icon, or the user avatar when the contact has no role icon.
            roleIcon = !TextUtils.isEmpty(contact.f_mainRoleIcon) ? contact.f_mainRoleIcon : contact.f_avatar;
            // App contacts are keyed by user id but matched against the disabled list by their
            // main role id.
            key = userKeyPrefix + contact.f_userId;
            roleId = contact.f_mainRoleId;
        }

        // The check state is restored from selectedMap before the listener is attached at the end
        // of this method.
        if(selectedMap.containsKey(key)){
            checkbox.setChecked(true);
        }else{
            checkbox.setChecked(false);
        }

        // A disabled role gets a greyed row that takes no clicks; any other row stores its check
        // box under R.id.checkbox and takes itemClickListener.
        if(disabledRoleIds.contains(roleId)){
            checkbox.setEnabled(false);
            view.setEnabled(false);
            view.setOnClickListener(null);
        }else{
            checkbox.setEnabled(true);
            view.setEnabled(true);
            view.setTag(R.id.checkbox, checkbox);
            view.setOnClickListener(itemClickListener);
        }

        // The listener rebuilds the selectedMap key from this tag, so the tag must be the row's
        // data object.
        checkbox.setTag(data);
        checkbox.setOnCheckedChangeListener(checkedListener);

        ImageLoader.getInstance().displayImage(roleIcon, iv_icon);

        return view;
    }

    private View getTitleView(View view, int position) {
        view = LayoutInflater.from(context).inflate(R.layout.item_contact_title, null, false);
        Object data = getItem(position);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_tips = (TextView) view.findViewById(R.id.tv_tips);
        if (data != null) {
            String title = data.toString();
            tv_title.setText(title);

            // The tips line shows only for a String title equal to the game_friends string; every
            // other title hides it.
            if (context.getString(R.string.game_friends).equals(title) && data instanceof String){
                tv_tips.setVisibility(View.VISIBLE);
            }else{
                tv_tips.setVisibility(View.GONE);
            }
        }

        return view;
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // With maxMembers at 20 and 20 people already selected, a 21st tick is refused. The
            // setChecked(false) below calls this listener again with isChecked false, which takes
            // the else branch and removes a key that is not in the map, so the selection stays at
            // 20.
            if(selectedMap.size() == maxMembers && isChecked){
                limitDialog.show();
                buttonView.setChecked(false);
                // The dialog closes itself after 2000 ms through the handler taken from
                // AppInitializer.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        limitDialog.dismiss();
                    }
                }, 2000);
            }else{
                String key = "";
                Object tagInfo = buttonView.getTag();
                // Uses the same key scheme as getRoleView, so an untick removes exactly the entry
                // its tick added.
                if(tagInfo instanceof Contact){
                    key = roleKeyPrefix + ((Contact)tagInfo).f_roleId;
                }else if(tagInfo instanceof AppContact){
                    key = userKeyPrefix + ((AppContact)tagInfo).f_userId;
                }

                if(isChecked){
                    selectedMap.put(key, tagInfo);
                }else{
                    selectedMap.remove(key);
                }

                // Rebuilds every row so that each check box reflects selectedMap.
                notifyDataSetChanged();
            }
        }
    };
}
