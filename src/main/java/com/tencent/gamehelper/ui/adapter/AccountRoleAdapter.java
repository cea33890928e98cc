/*
 * Supplies list rows for choosing one of the current game's roles, with one extra "add account"
 * row always placed last. reloadRoles copies the roles that RoleManager holds for the current game
 * and appends a placeholder role whose id is -1. getItemViewType then sends positive ids to the
 * role layout and everything else to the add row. selectedRoleId, set by the constructor,
 * reloadRoles or setSelectedRoleId, decides which role row shows the selection mark. Every row
 * carries its Role as a tag under R.id.gift_role, so code handling a row can read the role back
 * from the view.
 */
package com.tencent.gamehelper.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号角色列表，末尾为添加账号项
 */

public class AccountRoleAdapter extends BaseAdapter{
    private Context context;
    /**
     * Game roles followed by the placeholder role; after any reload it has at least one entry, so
     * getCount is never zero.
     */
    private List<Role> roles;
    /**
     * Compared with each role's f_roleId while binding; an id that matches no role leaves every
     * selection mark hidden.
     */
    private long selectedRoleId;

    /**
     * The two values returned by getItemViewType; they must stay below getViewTypeCount, which is
     * 2.
     */
    private final int viewTypeRole = 0;
    private final int viewTypeAdd  = 1;

    public AccountRoleAdapter(Context ctx, long selectRoleId) {
        context = ctx;
        roles = new ArrayList<>();
        // Passes false because no list can be observing the adapter while it is still being
        // constructed.
        reloadRoles(selectRoleId, false);
    }

    public void reloadRoles(long selectedRoleId, boolean isNeedRefresh) {
        // Clearing first keeps repeated reloads from stacking roles and extra placeholders.
        roles.clear();
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        // With no current game the lookup uses game id 0; a null result leaves the list holding
        // only the placeholder.
        List<Role> userRoles = RoleManager.getInstance().getRolesByGameId(gameItem != null ? gameItem.f_gameId : 0);
        if(userRoles != null) {
            roles.addAll(userRoles);
        }
        this.selectedRoleId = selectedRoleId;
        // The placeholder is appended after all roles, so the add row is always the last row.
        Role r = new Role();
        r.f_roleId = -1;
        roles.add(r);
        if(isNeedRefresh){
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return roles.size();
    }

    @Override
    public Object getItem(int i) {
        return roles.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a role with id 1001 gets type 0, while the placeholder (-1), and any role with
        // id 0 or below, gets type 1.
        return (roles.get(position).f_roleId > 0) ? viewTypeRole : viewTypeAdd;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        int type = getItemViewType(i);
        Role role = roles.get(i);
        if(type == viewTypeRole){
            if(view == null){
                // Inflated only when there is no recycled view; a recycled view reaching this
                // branch is a role row, because the list recycles views per type.
                view = LayoutInflater.from(context).inflate(R.layout.item_gift_role, null);
            }
            ImageView vAvatar = (ImageView) ViewUtils.findView(view, R.id.iv_avatar);
            ImageView vVip= (ImageView) ViewUtils.findView(view, R.id.iv_vip);
            ImageView vSelected = (ImageView) ViewUtils.findView(view, R.id.iv_selected);
            TextView vRoleName = (TextView) ViewUtils.findView(view, R.id.tv_role_name);
            TextView vJob = (TextView) ViewUtils.findView(view, R.id.tv_job);
            TextView vLevel = (TextView) ViewUtils.findView(view, R.id.tv_level);
            TextView vArea = (TextView) ViewUtils.findView(view, R.id.tv_area);
            TextView vServer = (TextView) ViewUtils.findView(view, R.id.tv_server);

            vRoleName.setText(role.f_roleName);
            if(!TextUtils.isEmpty(role.f_roleJob)){
                vJob.setVisibility(View.VISIBLE);
                vJob.setText(role.f_roleJob);
            }else{
                vJob.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(role.f_areaName)){
                vArea.setVisibility(View.VISIBLE);
                vArea.setText(role.f_areaName);
            }else{
                vArea.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(role.f_serverName)){
                vServer.setVisibility(View.VISIBLE);
                vServer.setText(role.f_serverName);
            }else{
                vServer.setVisibility(View.GONE);
            }

            // 纯数字等级才加上"Lv."前缀
            if (!TextUtils.isEmpty(role.f_stringLevel) && TextUtils.isDigitsOnly(role.f_stringLevel)) {
                // Example: level "60" shows as "Lv.60", while "S1" or an empty level goes to the
                // else branch and is shown as it is.
                vLevel.setText("Lv." + role.f_stringLevel);
            } else {
                vLevel.setText(role.f_stringLevel);
            }
            if(role.f_roleId == selectedRoleId){
                vSelected.setVisibility(View.VISIBLE);
            }else{
                vSelected.setVisibility(View.GONE);
            }

            // The VIP badge is hidden on every role row, recycled ones included.
            vVip.setVisibility(View.GONE);

            ImageLoader.getInstance().displayImage(role.f_roleIcon, vAvatar);
        }else if(type == viewTypeAdd){
            // The add row is assembled in code on each call rather than inflated or taken from the
            // recycled view.
            TextView addTextview = new TextView(context);
            float textSize =context.getResources().getDimension(R.dimen.textsize_26px);
            int pading = ImageOptions.dip2px(context,5);
            addTextview.setText(context.getString(R.string.signin_add_account));
            addTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            addTextview.setTextColor(0xffffffff);
            addTextview.setGravity(Gravity.CENTER);
            Drawable imgLeftDrawable = context.getResources().getDrawable(R.drawable.foot_add);
            imgLeftDrawable.setBounds(0, 0, imgLeftDrawable.getMinimumWidth(), imgLeftDrawable.getMinimumHeight());
            addTextview.setCompoundDrawables(imgLeftDrawable, null, null, null);
            addTextview.setCompoundDrawablePadding(pading);
            LinearLayout linearLayout = new LinearLayout(context);
            // dip2px turns 60 dp into pixels for the row height; AbsListView.LayoutParams is the
            // params type a list row uses for its own size.
            int height = ImageOptions.dip2px(context,60);
            AbsListView.LayoutParams  layoutParams=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT);
            layoutParams.height=height;
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setBackgroundColor(context.getResources().getColor(R.color.c_b6d9ff));
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.addView(addTextview);
            view = linearLayout;
        }
        // Both row types carry their Role, so the add row's tag is the placeholder with id -1,
        // which lets a click handler tell it apart.
        view.setTag(R.id.gift_role, role);
        return view;
    }

    /**
     * Moves the selection mark without reloading roles; the notify rebinds the visible rows.
     */
    public void setSelectedRoleId(long selectedRoleId) {
        this.selectedRoleId = selectedRoleId;
        notifyDataSetChanged();
    }
}
