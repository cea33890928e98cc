/*
 * A list adapter of roles plus one trailing account-management entry. setRoles and
 * setSelectedPosition only store values, and refresh must follow them to redraw.
 */
package com.tencent.gamehelper.ui.signin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.Role;

import java.util.ArrayList;
import java.util.List;

/**
 * The roles to switch between, the selected one marked, followed by one entry for managing
 * accounts (its position is getRoles().size()). The title names the list; the one list type
 * there is (3: chat roles) needs nothing of its own.
 */
public class RoleAdapter extends BaseAdapter {
    private Context context;
    private List<Role> roles = new ArrayList<Role>();
    private String title = "";
    /**
     * -1 matches no position, so nothing is marked until a selection is set.
     */
    private int selectedPosition = -1;

    /**
     * The type argument is ignored here and in setRoles.
     */
    public RoleAdapter(Context context, int type) {
        this.context = context;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public List<Role> getRoles() {
        return roles;
    }

    public void setRoles(List<Role> roles, int type) {
        // Null becomes an empty list. Otherwise the caller's list is kept as given, so the
        // caller's later edits appear on the next refresh.
        this.roles = roles == null ? new ArrayList<Role>() : roles;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    /** Redraws the list after its roles or selection changed. */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The +1 is the management entry: with 3 roles the count is 4, and position 3 is that
        // entry.
        return roles.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The management entry has no item and returns null.
        return position < roles.size() ? roles.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are safe because both branches set the name and the icon visibility, and
        // the selection state is reset for every row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.signin_role_item, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.signin_role_icon);
        TextView name = (TextView) convertView.findViewById(R.id.signin_role_name);
        if (position < roles.size()) {
            Role role = roles.get(position);
            name.setText(role.f_roleName);
            icon.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(role.f_roleIcon, icon);
        } else {
            name.setText(R.string.signin_add_account);
            icon.setVisibility(View.GONE);
        }
        // With selectedPosition equal to roles.size(), the management entry is the one marked.
        convertView.setSelected(position == selectedPosition);
        return convertView;
    }
}
