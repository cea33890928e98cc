package com.tencent.gamehelper.utils;

import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.GroupMemberShipManager;
import com.tencent.gamehelper.model.Contact;

import java.util.List;

/**
 * Avatar pieces: the sex badge and a group's avatar composed of its members' icons.
 */
public class AvatarUtils {

    /** 1 is male, 2 is female; any other value clears the badge. */
    public static void setSexIcon(ImageView view, int sex) {
        if (sex == 1) {
            view.setImageResource(R.drawable.contact_male);
        } else if (sex == 2) {
            view.setImageResource(R.drawable.contact_female);
        } else {
            view.setImageDrawable(null);
        }
    }

    /**
     * Fills view (a ViewGroup) with the icons of the group's first nine stored members: one icon
     * alone, 2 to 4 in rows of two, 5 to 9 in rows of three. Item n-1 of the sizesRes array is the
     * icon size when n icons show. With no stored members the group's own icon shows alone.
     */
    public static void showGroupAvatar(Contact group, View view, int sizesRes) {
        if (group == null || !(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup box = (ViewGroup) view;
        box.removeAllViews();
        List<Contact> members = GroupMemberShipManager.getInstance().getGroupMemberByGroup(group.f_roleId);
        int count = members == null ? 0 : Math.min(members.size(), 9);
        TypedArray sizes = view.getResources().obtainTypedArray(sizesRes);
        int size = sizes.getDimensionPixelSize(Math.max(count, 1) - 1, 0);
        sizes.recycle();
        int columns = count <= 1 ? 1 : (count <= 4 ? 2 : 3);

        LinearLayout grid = new LinearLayout(view.getContext());
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.setGravity(Gravity.CENTER);
        LinearLayout row = null;
        for (int i = 0; i < Math.max(count, 1); i++) {
            if (i % columns == 0) {
                row = new LinearLayout(view.getContext());
                row.setGravity(Gravity.CENTER);
                grid.addView(row);
            }
            ImageView icon = new ImageView(view.getContext());
            icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(1, 1, 1, 1);
            row.addView(icon, params);
            ImageLoader.getInstance().displayImage(count == 0 ? group.f_roleIcon : members.get(i).f_roleIcon, icon);
        }
        box.addView(grid, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
