/*
 * Shows the current game role as a header with a head icon and the role name, inflated into a
 * given container, and lets the user switch role from a full-screen list dialog. A tap on the
 * inflated root calls showRoleSwitchDialog, which fetches the roles for the current game id from
 * RoleManager, wraps each in a RoleItem and passes the list to showRoleListDialog. Picking a row
 * updates the shared role field, notifies the RoleSelectListener when the pick counts as a change,
 * then rebinds the header and closes the dialog. The dialog field holds at most one open dialog,
 * and the honorPics map is kept only to be passed back into bindRole.
 */
package com.tencent.gamehelper.ui.auxiliary;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.base.RoundedImage.AsyncRoundedImageView;
import com.tencent.base.dialog.CommonDialog;
import com.tencent.base.dialog.DialogHelper;
import com.tencent.base.annotation.view.LayoutId;
import com.tencent.base.ui.BaseListAdapter;
import com.tencent.base.ui.BaseViewHolder;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.utils.ViewId;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.honor_img.HonorPicInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HonorRoleInfoView {
    private static String TAG = "GameRoleInfoViewController";

    private Context context;
    private ViewGroup container;
    private View rootView;
    private TextView nameText;
    private TextView roleInfoText;
    private AsyncRoundedImageView headView;
    private ImageView areaSwitchIcon;
    private Role role;
    private RoleSelectListener listener;
    private CommonDialog dialog;
    private Map<String, Map<Integer, ArrayList<HonorPicInfo>>> honorPics;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showRoleSwitchDialog();
        }
    };

    /**
     * The callback receives the newly picked role, and this view's role field already points to it
     * by the time it runs.
     */
    interface RoleSelectListener {
        void onRoleSelected(Role role);
    }

    public HonorRoleInfoView(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
        initViews();
    }

    public void setRoleSelectListener(RoleSelectListener listener) {
        this.listener = listener;
    }

    private void initViews() {
        // Inflating with a non-null root attaches the layout to the container and returns the
        // container, so rootView is the container itself: the lookups search it and the click
        // listener is set on it.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_honor_role_info, container);
        headView = (AsyncRoundedImageView) rootView.findViewById(R.id.iv_head);
        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        roleInfoText = (TextView) rootView.findViewById(R.id.tv_role_info);
        areaSwitchIcon = (ImageView) rootView.findViewById(R.id.tv_change_area);

        rootView.setOnClickListener(clickListener);
    }

    // Passing true hides the area switch icons, false shows them.
    public void setAreaSwitchVisible(boolean visible) {
        if (visible) {
            areaSwitchIcon.setVisibility(View.GONE);
            rootView.findViewById(R.id.rightIcon).setVisibility(View.GONE);
        } else {
            areaSwitchIcon.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.rightIcon).setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null role only shows the placeholder name. The earlier role, honorPics and info text stay
     * as they were. Both text views get the role name.
     */
    public void bindRole(Map<String, Map<Integer, ArrayList<HonorPicInfo>>> honorPics, Role role) {
        if (role == null) {
            nameText.setText("尚未创建角色");
        } else {
            this.honorPics = honorPics;
            this.role = role;
            loadHeadIcon();
            nameText.setText(role.f_roleName);
            roleInfoText.setText(role.f_roleName);
        }
    }

    /**
     * Nulling the field makes a repeat call a no-op, and lets showRoleSwitchDialog close any
     * earlier dialog before it builds a new one.
     */
    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void showRoleSwitchDialog() {
        dismissDialog();
        List<Role> rolesBindEacho = RoleManager.getInstance().getRolesByGameId(AppInitializer.getInstance().getGameId());
        // A null or empty role list shows a toast instead of an empty dialog.
        if (rolesBindEacho != null && rolesBindEacho.size() > 0) {
            List<RoleItem> list = new ArrayList<>();
            for (int i = 0; i < rolesBindEacho.size(); i++) {
                RoleItem item = new RoleItem();
                item.role = rolesBindEacho.get(i);
                String openId = item.role.f_openId;
                list.add(item);
            }
            showRoleListDialog(list);
        } else {
            TGTToast.showToast(context, "你没有可切换的大区", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Precondition: this.role and its f_openId must be non-null, since equals is called on that
     * openId; the click handler checks both first. A different openId or roleId counts as a
     * change, for example the same openId with roleId 5 against 7 gives true.
     */
    private boolean isRoleChanged(Role role) {
        return !(HonorRoleInfoView.this.role.f_openId.equals(role.f_openId) && HonorRoleInfoView.this.role.f_roleId == role.f_roleId);
    }

    private void showRoleListDialog(List<RoleItem> list) {
        BaseListAdapter<RoleItemViewHolder, RoleItem> adapter = new RoleItemAdapter();
        adapter.setData(list);
        dialog = DialogHelper.createListDialog(context, "选择角色", new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Role role = ((RoleItem) adapterView.getAdapter().getItem(position)).role;
                // The listener fires when no role is bound yet, or for a different role when the
                // current role has an openId. bindRole still runs on every pick, even when the
                // same role is chosen again.
                if (null != listener && (null == HonorRoleInfoView.this.role || null != HonorRoleInfoView.this.role.f_openId)) {
                    if (null == HonorRoleInfoView.this.role || isRoleChanged(role)) {
                        HonorRoleInfoView.this.role = role;
                        listener.onRoleSelected(role);
                    }
                }
                bindRole(honorPics, role);
                dismissDialog();
            }
        }, adapter, true);
        // The casts require context to be an Activity. The height fills the screen below the top
        // of the visible frame, for example a 1920-px display with frame top 72 gives 1848, and
        // the width spans the whole screen.
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        DisplayMetrics metric = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metric);
        Rect frame = new Rect();
        ((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        layoutParams.height = metric.heightPixels - frame.top;
        layoutParams.width = metric.widthPixels;
        dialog.show();
    }

    /**
     * Does nothing until a role has been bound.
     */
    public void loadHeadIcon() {
        if (role != null) {
            headView.setImageUrl(role.f_roleIcon);
        }
    }

    /**
     * LayoutId names the row layout, and each ViewId ties a field to a view in that row.
     */
    @LayoutId(value = R.layout.layout_game_area_switch)
    public static class RoleItemViewHolder extends BaseViewHolder {
        @ViewId(value = R.id.iv_head)
        public ImageView headIcon;
        @ViewId(value = R.id.name_txt)
        public TextView nameText;
        @ViewId(value = R.id.area_txt)
        public TextView areaText;
        @ViewId(value = R.id.img_cnt)
        public TextView countText;
    }

    public static class RoleItem {
        public Role role;
        public int count;
    }

    /**
     * Fills one dialog row. The area text joins area and server names with no separator and then a
     * space and the role name, for example "A", "B", "C" gives "AB C". The count is shown with "张"
     * appended.
     */
    private class RoleItemAdapter extends BaseListAdapter<RoleItemViewHolder, RoleItem> {
        @Override
        public void bindView(RoleItemViewHolder holder, RoleItem data, int position) {
            holder.nameText.setText(data.role.f_roleName);
            holder.areaText.setText(data.role.f_areaName + data.role.f_serverName + " " + data.role.f_roleName);
            holder.countText.setText(data.count + "张");
            ImageLoader.getInstance().displayImage(data.role.f_roleIcon, holder.headIcon);
        }
    }
}
